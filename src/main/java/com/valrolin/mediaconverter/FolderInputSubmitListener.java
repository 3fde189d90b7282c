/*
 * Commits the folder field as the output folder, stores it under "l_folder" (a name
 * ConfigFetchThread never overwrites), hides the keyboard, and clears and hides the overlay. An
 * exception stops the remaining steps.
 */
package com.valrolin.mediaconverter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FolderInputSubmitListener implements View.OnClickListener {
	final MainActivity activity;

	FolderInputSubmitListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			activity.outputFolder = activity.folderText.getText().toString();
			activity.pref.edit().putString("l_folder", activity.outputFolder).commit();
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.folderText.getWindowToken(), 0);
			activity.overlayLayout.removeAllViews();
			activity.overlayLayout.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
}
