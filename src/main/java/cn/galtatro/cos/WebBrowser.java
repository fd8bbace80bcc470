/*
 * Shows a web page in a full-size dialog with no title bar. The URL and an optional WebViewClient
 * are stored at construction, and onCreate builds a FrameLayout, fills it through setUpWebView and
 * adds it as the dialog content. The WebView has JavaScript enabled and a bridge object named
 * js2and, through which page script can close the dialog or ask for the platform name.
 */
package cn.galtatro.cos;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class WebBrowser  extends Dialog
{
	private String url;
	private WebView webView;
	private WebViewClient webViewClient;
	/**
	 * One shared fill-parent params instance, set on both the content FrameLayout and the WebView.
	 */
	private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	private FrameLayout mContent;
   
	public WebBrowser(Context context,String url, WebViewClient webViewClient) {
     super(context);
     this.url = url;
     this.webViewClient = webViewClient;
	}
	
	/**
	 * Leaves webViewClient null; call setWebViewClient before the dialog is first shown, because
	 * setUpWebView reads the field only once, in onCreate.
	 */
	public WebBrowser(Context context,String url) {
	     super(context);
	     this.url = url;
	}
   
	public void setWebViewClient(WebViewClient webViewClient){
     this.webViewClient = webViewClient;
	}
   
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);   
    	// Window features must be requested before any content view is added, so this comes before
    	// addContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFormat(PixelFormat.TRANSLUCENT);
    	
    	mContent = new FrameLayout(getContext());
        // Runs after mContent is created, since setUpWebView adds its container to mContent.
        setUpWebView();
    	mContent.setLayoutParams(FILL);
    	getContext().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen); //设置主题样式
    	addContentView(mContent,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
   
	private void setUpWebView() 
	{
		FrameLayout webViewContainer = new FrameLayout(getContext());
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
	    webView.setLayoutParams(FILL);
	    webView.setVisibility(View.VISIBLE); 
       
	    webView.getSettings().setSavePassword(false);
	    webView.setWebChromeClient(new WebChromeClient());
	    webView.setWebViewClient(webViewClient);
	    webView.requestFocus();
	    webView.loadUrl(url);
		   
		WebSettings webSettings = webView.getSettings();  
		webSettings.setAllowFileAccess(true); 
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setBuiltInZoomControls(false);

	    // 供页面JS调用的接口
	    webView.addJavascriptInterface(new Object(){
             // Page script calls this as js2and.j4Close(); it goes through onBackPressed, which on
             // a Dialog cancels it by default when the dialog is cancelable.
             @JavascriptInterface
             public void j4Close(){
            	 onBackPressed();                 
             }
             
             @JavascriptInterface
             public String j4GetOs(){
            	 return "android";                 
             }
                       
	    }, "js2and");
	    //将webview添加到容器中
	    webViewContainer.addView(webView);
		
		
	    webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    mContent.addView(webViewContainer);
		
	}
	
	/**
	 * 返回键事件
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
}
