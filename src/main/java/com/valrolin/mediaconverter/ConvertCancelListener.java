/*
 * When the dialog is cancelled, reports an open event through the activity's tracker, and does
 * nothing if no tracker exists yet.
 */
package com.valrolin.mediaconverter;

import android.content.DialogInterface;

class ConvertCancelListener implements DialogInterface.OnCancelListener {

	final MainActivity activity;
	
	ConvertCancelListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public void onCancel(DialogInterface dialog) {
		if (activity.logger == null)
			return;

		activity.logger.trackOpen();
	}
}
