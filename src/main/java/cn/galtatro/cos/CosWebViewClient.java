package cn.galtatro.cos;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links a page opens in the same web view, and closes the WebBrowser dialog when a page
 * fails to load.
 */
public class CosWebViewClient extends WebViewClient {
	private WebBrowser dialog;

	public CosWebViewClient(WebBrowser dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true marks the link as handled here, so it loads in this view and no other app
		// is asked to open it.
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Any page error closes the whole dialog.
		dialog.dismiss();
	}
}
