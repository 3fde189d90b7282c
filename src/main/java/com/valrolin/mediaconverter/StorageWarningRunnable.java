/*
 * Builds and shows the external storage warning in the folder chooser's context. The second string
 * resource is a format that receives ".../Android/data/" plus the package name, the folder it
 * warns about.
 */
package com.valrolin.mediaconverter;

import android.app.AlertDialog;

import mp3.video.converter.free.R;

class StorageWarningRunnable implements Runnable {
	final FolderChooserDialog folderChooser;

	StorageWarningRunnable(FolderChooserDialog folderChooser) {
		this.folderChooser = folderChooser;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(folderChooser.context)
				.setTitle(R.string.w_warning_cap)
				.setMessage(folderChooser.context.getString(R.string.com_warn_save_to_ext) + "\n" +
						String.format(folderChooser.context.getString(R.string.com_warn_will_be_deleted), ".../Android/data/" + folderChooser.context.getPackageName()))
				.setPositiveButton(android.R.string.ok, new StorageWarningOkListener(this))
				.show();
	}
}
