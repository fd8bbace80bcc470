/*
 * Runs a single HTTP GET and keeps the response body. connect builds a new client and request from
 * the stored URL string, decodes the body as UTF-8 into resultMessage and returns the status code.
 * getResponseString then reads that body.
 */
package cn.galtatro.util;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HTTPConnection {
	private static final String SAFE_PROTOCOL  = "https";
	private static final String DEFAULT_PROTOCOL = "http";	
	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int CONNECT_TIMEOUT_FEILIU = 18 * 1000;
	private static final int READ_TIMEOUT    = 30 * 1000;
	public  static final int HTTP_SUCCESS   = 200;
	private String ip = "";
	private String urladdr = "";
	private int port = 0;
	private DefaultHttpClient client = null;
	private HttpGet get = null;
	private HttpPost post = null;
	String resultMessage = "";
	private List <String> lists = new LinkedList <String> ();
	private byte[] responseData = null;
	private Map <String, String> results = new HashMap<String, String> ();
	
	public HTTPConnection(String url, int port)
	{
		urladdr = url;
		this.port = port;
	}
	
	public HTTPConnection(String ip, int port, String url)
	{
		this.urladdr = url;
		this.ip = ip;
		this.port = port;
	}
	
	/**
	 * Any network or decoding failure propagates as an exception and leaves resultMessage as it
	 * was, either empty or from the previous call.
	 */
	public int connect() throws Exception 
	{	
		client = new DefaultHttpClient();
			
		get = new HttpGet(urladdr);
		
		HttpResponse res = client.execute(get);
		
		resultMessage = EntityUtils.toString(res.getEntity(), "utf-8"); 
		
		Log.i("client", "resCode = " + res.getStatusLine().getStatusCode()); 
		Log.i("client", "result = " + resultMessage);

		// The status is returned even when it is not 200; compare it with HTTP_SUCCESS to detect
		// success.
		return res.getStatusLine().getStatusCode();
	}
	
	/**
	 * Empty until connect has succeeded once.
	 */
	public String getResponseString() { return resultMessage; }
}
