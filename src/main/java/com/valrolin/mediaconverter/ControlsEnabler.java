package com.valrolin.mediaconverter;

import mp3.video.converter.free.R;

/**
 * Applies enabled state to the controls on the UI thread.
 */
class ControlsEnabler implements Runnable {
	
	final MainActivity activity;
	final boolean enabled;
	final boolean hasTrack;
	ControlsEnabler(MainActivity activity, boolean enabled, boolean hasTrack) {
		this.activity = activity;
		this.enabled = enabled;
		this.hasTrack = hasTrack;
	}
	
	public void run() {
		// The output button text changes only when enabling; disabling keeps the current label.
		if (enabled)
			activity.outputButton.setText(R.string.w_change);
		activity.outputButton.setEnabled(enabled);
		activity.codecButton.setEnabled(enabled);
		// Bitrate stays disabled unless a track is present.
		activity.bitrateButton.setEnabled(enabled && hasTrack);
		activity.infoButton.setEnabled(enabled);
		activity.encodeButton.setEnabled(enabled);
	}
}
