package com.valrolin.mediaconverter;

class SetStatusTask implements Runnable {
	final ConvertThread thread;
	final String status;
	
	SetStatusTask(ConvertThread thread, String status) {
		this.thread = thread;
		this.status = status;
	}
	
	/**
	 * Reads currentItem.outputPath when it runs, not when it was posted.
	 */
	public void run() {
		thread.activity.inputInfoText.setText(status);
		thread.activity.outputInfoText.setText(thread.activity.currentItem.outputPath);
	}
}
