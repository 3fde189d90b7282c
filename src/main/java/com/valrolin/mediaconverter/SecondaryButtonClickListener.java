/*
 * On click, opens the main activity's folder picker, as MainButtonClickListener also does.
 */
package com.valrolin.mediaconverter;

import android.view.View;

class SecondaryButtonClickListener implements View.OnClickListener {
	final MainActivity activity;

	SecondaryButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showFolderPicker();
	}
}
