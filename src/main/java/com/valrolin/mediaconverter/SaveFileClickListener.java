/*
 * Confirms an output file name: the name is cleaned and shown back, joined to the folder field and
 * created on disk. On success the path goes onto the current item and the output label, and the
 * keyboard and overlay close; on an IOException an alert is shown and both fields revert to the
 * original file so the user can retry.
 */
package com.valrolin.mediaconverter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;

import app.files.FileUtils;
import mp3.video.converter.free.R;

class SaveFileClickListener implements View.OnClickListener {
	final MainActivity activity;
	final EditText nameField;
	final File originalFile;

	SaveFileClickListener(MainActivity activity, EditText nameField, File originalFile) {
		this.activity = activity;
		this.nameField = nameField;
		this.originalFile = originalFile;
	}

	@Override
	public void onClick(View view) {
		String fileName = activity.sanitizeFileName(nameField.getText().toString());
		nameField.setText(fileName);
		// E.g. folder "/sdcard/Music" and name "song.mp3" give "/sdcard/Music/song.mp3".
		String filePath = String.format("%s/%s", activity.folderText.getText().toString(), fileName);
		try {
			FileUtils.createFile(filePath);

			// Reached only after the file was created, so outputPath changes only for a path that
			// could be written.
			activity.currentItem.outputPath = filePath;
			activity.outputInfoText.setText(activity.currentItem.outputPath);
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.folderText.getWindowToken(), 0);
			activity.overlayLayout.removeAllViews();
			activity.overlayLayout.setVisibility(View.GONE);
		} catch (IOException e) {
			activity.showAlert(activity.getString(R.string.s_cannot_write), false);
			nameField.setText(originalFile.getName());
			activity.folderText.setText(originalFile.getParent());
		}
	}
}
