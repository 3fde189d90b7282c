/*
 * Passes the chosen index to the activity's applyOutputMode and shows the matching label on the
 * codec button; options has to follow the same order as the modes.
 */
package com.valrolin.mediaconverter;

import android.content.DialogInterface;

class OptionChoiceListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final String[] options;

	OptionChoiceListener(MainActivity activity, String[] options) {
		this.activity = activity;
		this.options = options;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		activity.applyOutputMode(which);
		activity.codecButton.setText(options[which]);
	}
}
