/*
 * Button handler of the new-version dialog: it opens AppConfig.marketUrl with a view intent
 * started from the main activity.
 */
package com.valrolin.mediaconverter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page.
 */
class NewVersionOkListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	NewVersionOkListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		// An exception from starting the intent is dropped.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.marketUrl)));
		} catch (Exception e) {
		}
	}
}
