package com.valrolin.mediaconverter;

import android.content.DialogInterface;

/**
 * Closes the alert; a fatal one also ends the activity.
 */
class WarningOkListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final boolean fatal;

	WarningOkListener(MainActivity activity, boolean fatal) {
		this.activity = activity;
		this.fatal = fatal;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		dlg.dismiss();
		if (fatal)
			activity.finish();
	}
}
