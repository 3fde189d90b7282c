/*
 * UI-thread task that labels the output as MP3 with a VBR bitrate taken from the probed stream.
 */
package com.valrolin.mediaconverter;

class ShowMp3InfoTask implements Runnable {
	
	final ConvertThread thread;
	ShowMp3InfoTask(ConvertThread thread) {
		this.thread = thread;
	}
	
	public void run() {
		thread.activity.codecButton.setText("MP3");
		thread.activity.bitrateButton.setText(thread.activity.streamInfo.bitrate + " kb/s (VBR)");
	}
}
