/*
 * Opens a single-choice list of the folder chooser's storage labels with selectedStorageIndex
 * checked; StorageChoiceListener handles the pick. The button, and so this listener, appears only
 * when there is more than one storage path.
 */
package com.valrolin.mediaconverter;

import android.app.AlertDialog;
import android.view.View;

import mp3.video.converter.free.R;

class StorageButtonListener implements View.OnClickListener {
	final FolderChooserDialog dialog;

	StorageButtonListener(FolderChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(dialog.context);
		builder.setIcon(R.drawable.mc_icon);
		builder.setTitle(R.string.w_storage);
		builder.setSingleChoiceItems(dialog.storageLabels, dialog.selectedStorageIndex, new StorageChoiceListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
}
