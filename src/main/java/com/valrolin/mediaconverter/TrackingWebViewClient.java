/*
 * WebView client that counts page starts to decide when to show the welcome page and its close
 * button. A start on the URL prefix checked below resets welcomeLoadsLeft to 1, and any other
 * start lowers it. When it reaches exactly 0, PageLoadRunnable is posted for 1000 ms later, so the
 * first other page after a prefixed one reveals the views.
 */
package com.valrolin.mediaconverter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

class TrackingWebViewClient extends WebViewClient {
	final MainActivity activity;
	final Button closeButton;
	final WebView webView;

	TrackingWebViewClient(MainActivity activity, Button closeButton, WebView webView) {
		this.activity = activity;
		this.closeButton = closeButton;
		this.webView = webView;
	}
	
	@Override
	public void onPageStarted(WebView view, String urlString, Bitmap favicon) {
		if (urlString.startsWith("http://m.mediahub")) {
			activity.welcomeLoadsLeft = 1;
		} else if (--activity.welcomeLoadsLeft == 0){
			new Handler().postDelayed(new PageLoadRunnable(this), 1000);
		}
		super.onPageStarted(view, urlString, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true means the WebView never handles a link itself: http and https links are
		// loaded again in the same view, and links with other schemes are dropped.
		if (url != null && url.startsWith("http")) {
			view.loadUrl(url);
		}
		return true;
	}
}
