/*
 * Copies the current item's progress and status to the progress views; currentItem must be set.
 */
package com.valrolin.mediaconverter;

class ProgressUpdateTask implements Runnable {
	
	final MainActivity activity;
	
	ProgressUpdateTask(MainActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		activity.progressBar.setProgress(activity.currentItem.progress);
		activity.progressText.setText(activity.currentItem.statusMessage);
	}
}
