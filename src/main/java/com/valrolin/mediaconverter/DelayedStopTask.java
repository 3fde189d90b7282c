package com.valrolin.mediaconverter;

class DelayedStopTask implements Runnable {

	final MainActivity activity;

	DelayedStopTask(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {

		// Acts only while threadCount is positive, then sets it to 2 and hides the welcome view.
		if (activity.threadCount <= 0)
			return;
		activity.threadCount = 2;
		activity.hideWelcome();
	}
}
