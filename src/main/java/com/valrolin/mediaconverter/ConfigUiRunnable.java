package com.valrolin.mediaconverter;

/**
 * Shows the new-version dialog on the UI thread once the settings say so.
 */
class ConfigUiRunnable implements Runnable {
	final ConfigFetchThread thread;

	ConfigUiRunnable(ConfigFetchThread thread) {
		this.thread = thread;
	}

	public void run() {
		thread.activity.showNewVersionDialog();
	}
}
