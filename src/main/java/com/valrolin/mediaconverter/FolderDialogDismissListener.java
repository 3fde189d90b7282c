/*
 * When the folder chooser closes, copies its selected path into the activity's folder field; a
 * null path from cancel leaves the field unchanged, and any exception is ignored.
 */
package com.valrolin.mediaconverter;

import android.content.DialogInterface;

class FolderDialogDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;
	final FolderChooserDialog folderChooser;

	FolderDialogDismissListener(MainActivity activity, FolderChooserDialog folderChooser) {
		this.activity = activity;
		this.folderChooser = folderChooser;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			String selectedPath = folderChooser.getSelectedPath();
			if (selectedPath != null) {
				activity.folderText.setText(selectedPath);
			}
		} catch (Exception e) {
		}
	}
}
