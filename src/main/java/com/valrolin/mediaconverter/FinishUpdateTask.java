/*
 * UI-thread task that shows the final state of a finished item: convert is disabled and reset,
 * input is enabled again, and progress is set to 100 with the item's status.
 */
package com.valrolin.mediaconverter;

import mp3.video.converter.free.R;

import com.valrolin.mediaconverter.model.MediaItem;

class FinishUpdateTask implements Runnable {
	final ConvertThread thread;
	final MediaItem item;
	
	FinishUpdateTask(ConvertThread thread, MediaItem item) {
		this.thread = thread;
		this.item = item;
	}
	
	public void run() {
		thread.activity.encodeButton.setEnabled(false);
		thread.activity.encodeButton.setText(R.string.w_convert);
		thread.activity.inputButton.setEnabled(true);
		thread.activity.progressBar.setProgress(100);
		thread.activity.progressText.setText(item.statusMessage);
		// Playing is offered only after a successful result.
		if (item.resultCode == 0) {
			thread.activity.outputButton.setText(R.string.w_play);
			thread.activity.outputButton.setEnabled(true);
		}
	}
}
