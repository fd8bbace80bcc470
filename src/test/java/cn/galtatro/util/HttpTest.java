/*
 * Runs a JDK HttpServer on the loopback address and checks that HTTPConnection returns the status
 * and body of a GET. It also checks that ResultParseUtil splits that body into key/value lines.
 */
package cn.galtatro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HTTP GET against a server on this machine, and the key/value lines of its answer. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

	@Test
	public void getReturnsStatusAndBodyWhoseLinesAreParsed() throws Exception {
		// Port 0 lets the system pick a free port, read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				boolean found = ex.getRequestURI().getPath().equals("/version");
				// Only /version gets 200 and three lines; any other path gets 404 with the body
				// "gone".
				byte[] body = (found ? "result=1\nurl=http://h/a=b\nnoise\n" : "gone").getBytes("utf-8");
				ex.sendResponseHeaders(found ? 200 : 404, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			int port = server.getAddress().getPort();
			HTTPConnection conn = new HTTPConnection("http://127.0.0.1:" + port + "/version", port);
			assertEquals(HTTPConnection.HTTP_SUCCESS, conn.connect());
			ResultParseUtil parsed = new ResultParseUtil(conn.getResponseString(), "=");
			assertEquals("1", parsed.GetValue("result"));
			// The value keeps everything after the first "=", and a line with no separator gives
			// no key.
			assertEquals("http://h/a=b", parsed.GetValue("url"));
			assertNull(parsed.GetValue("noise"));

			HTTPConnection missing = new HTTPConnection("http://127.0.0.1:" + port + "/old", port);
			assertEquals(404, missing.connect());
			assertEquals("gone", missing.getResponseString());
		} finally {
			// Stopping in finally, with no wait, frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void textWithoutALineBreakIsNotParsed() {
		// Text with no line break yields no keys at all, even for a well-formed pair.
		assertNull(new ResultParseUtil("result=1", "=").GetValue("result"));
	}
}
