/*
 * UI-thread task that reports a conversion error and returns the screen to idle.
 */
package com.valrolin.mediaconverter;

import mp3.video.converter.free.R;

class ShowErrorTask implements Runnable {
	final MainActivity activity;
	final int errorCode;
	
	ShowErrorTask(MainActivity activity, int errorCode) {
		this.activity = activity;
		this.errorCode = errorCode;
	}

	public void run() {
		int msgId;
		// The code is compared as a character. For example 'M' shows error_memory, while any
		// unlisted code shows error_general.
		switch (errorCode) {
		case 'C':
			msgId = R.string.error_encode;
			break;
		case 'D':
			msgId = R.string.error_decode;
			break;
		case 'I':
			msgId = R.string.error_input;
			break;
		case 'M':
			msgId = R.string.error_memory;
			break;
		case 'O':
			msgId = R.string.error_output;
			break;
		case 'P':
			msgId = R.string.error_param;
			break;
		default:
			msgId = R.string.error_general;
		}
		activity.showMessage(msgId, null);
		activity.inputDetailText.setText("");
		activity.progressBar.setProgress(0);
		activity.progressText.setText("");
		activity.setUiState(false, false);
	}

}
