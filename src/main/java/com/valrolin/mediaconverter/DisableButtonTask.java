/*
 * UI-thread task that disables the input button while the current item's command is being set up
 * and run.
 */
package com.valrolin.mediaconverter;

class DisableButtonTask implements Runnable {
	final ConvertThread thread;
	DisableButtonTask(ConvertThread thread) {
		this.thread = thread;
	}
	
	public void run() {
		thread.activity.inputButton.setEnabled(false);
	}
}
