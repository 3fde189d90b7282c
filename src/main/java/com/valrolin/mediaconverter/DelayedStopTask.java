package com.valrolin.mediaconverter;

class DelayedStopTask implements Runnable {

	final MainActivity activity;

	DelayedStopTask(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {

		// Acts only while welcomeLoadsLeft is positive, then sets it to 2 and hides the welcome view.
		if (activity.welcomeLoadsLeft <= 0)
			return;
		activity.welcomeLoadsLeft = 2;
		activity.hideWelcome();
	}
}
