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
		// Unlisted codes fall back to the general error message.
		switch (errorCode) {
		case 67:
			msgId = R.string.error_encode;
			break;
		case 68:
			msgId = R.string.error_decode;
			break;
		case 73:
			msgId = R.string.error_input;
			break;
		case 77:
			msgId = R.string.error_memory;
			break;
		case 79:
			msgId = R.string.error_output;
			break;
		case 80:
			msgId = R.string.error_param;
			break;
		default:
			msgId = R.string.error_general;
		}
		// After the message, details and progress are cleared and the controls are disabled.
		activity.showMessage(msgId, null);
		activity.inputDetailText.setText("");
		activity.progressBar.setProgress(0);
		activity.progressText.setText("");
		activity.setUiState(false, false);
	}

}
