/*
 * UI-thread task that shows the probed stream details for the current item and, for main launches
 * or extract items, sets up the conversion controls.
 */
package com.valrolin.mediaconverter;

import android.annotation.SuppressLint;

import mp3.video.converter.free.R;

class RefreshInfoTask implements Runnable {
	final MainActivity activity;
	
	RefreshInfoTask(MainActivity activity) {
		this.activity = activity;
	}
	
	@SuppressLint("DefaultLocale")
	public void run() {
		// Returns without changes until an item with both paths and probed stream info is
		// available.
		if (activity.currentItem == null || activity.streamInfo == null
				|| activity.currentItem.outputPath == null || activity.currentItem.inputPaths == null)
			return;

		activity.inputDetailText.setText(String.format(
				"Duration: %s\nAudio: %s, %d Hz, %d kb/s, %s",
				activity.durationText, 
				activity.streamInfo.codec, activity.streamInfo.sampleRate,
				activity.streamInfo.bitrate, activity.streamInfo.channels));
		
		// Other actions show only the stream details.
		if (!(activity.mainLaunch || activity.currentItem.action == -1))
			return;
		
		if (activity.converting) {
			activity.codecButton.setText(String.format("Copy(%s)",
					activity.streamInfo.codec.toUpperCase()));
			activity.outputInfoText.setText(activity.currentItem.outputPath);
			activity.bitrateButton.setText(activity.streamInfo.bitrate + " kb/s");
			// Converting into the first input's own path is not allowed, so identical paths
			// disable both convert and codec.
			boolean enabled = !activity.currentItem.outputPath
					.equals(activity.currentItem.inputPaths[0]);
			activity.encodeButton.setEnabled(enabled);
			activity.encodeButton.setText(R.string.w_convert);
			activity.codecButton.setEnabled(enabled);
			activity.progressBar.setProgress(0);
			activity.progressText.setText(R.string.w_ready);
		} else {
			// Otherwise the encode button turns into a cancel button.
			activity.encodeButton.setEnabled(true);
			activity.encodeButton.setText(R.string.w_cancel);
		}
	}
}
