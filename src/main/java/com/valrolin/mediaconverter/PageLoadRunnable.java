/*
 * Delayed step posted by TrackingWebViewClient: shows the web view and its close button only if no
 * welcome loads remain when it runs, so a load that resets the counter in the meantime keeps them
 * hidden.
 */
package com.valrolin.mediaconverter;

import android.view.View;

class PageLoadRunnable implements Runnable {
	final TrackingWebViewClient client;

	PageLoadRunnable(TrackingWebViewClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		if (client.activity.welcomeLoadsLeft <= 0) {
			client.closeButton.setVisibility(View.VISIBLE);
			client.webView.setVisibility(View.VISIBLE);
		}
	}
}
