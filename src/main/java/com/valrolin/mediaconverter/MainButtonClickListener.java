/*
 * On click, opens the main activity's folder picker, as SecondaryButtonClickListener also does.
 */
package com.valrolin.mediaconverter;

import android.view.View;

class MainButtonClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		activity.showFolderPicker();
	}
}
