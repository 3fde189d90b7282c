/*
 * Click handler for the welcome page's close button; each click calls hideWelcome on the main
 * activity, which does the hiding.
 */
package com.valrolin.mediaconverter;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

/**
 * Hides the welcome page and its close button.
 */
class WelcomeCloseListener implements View.OnClickListener {
	final MainActivity activity;

	WelcomeCloseListener(MainActivity activity, WebView webView, Button button) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideWelcome();
	}
}
