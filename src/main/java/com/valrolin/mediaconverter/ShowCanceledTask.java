/*
 * Resets progress and disables the controls only when the message is exactly "Canceled"; any other
 * message, including null, is ignored.
 */
package com.valrolin.mediaconverter;

import mp3.video.converter.free.R;

class ShowCanceledTask implements Runnable {

	final MainActivity activity;
	final String message;
	
	ShowCanceledTask(MainActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}
	
	public void run() {

		if ("Canceled".equals(message)) {
			activity.progressText.setText(R.string.w_canceled);
			activity.progressBar.setProgress(0);
			activity.setUiState(false, false);
		}
	}
}
