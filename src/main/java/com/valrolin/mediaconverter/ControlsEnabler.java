/*
 * UI-thread task that enables or disables the conversion controls together, with a separate switch
 * for the bitrate control.
 */
package com.valrolin.mediaconverter;

import mp3.video.converter.free.R;

class ControlsEnabler implements Runnable {
	
	final MainActivity activity;
	final boolean enabled;
	final boolean encodeEnabled;
	ControlsEnabler(MainActivity activity, boolean enabled, boolean encodeEnabled) {
		this.activity = activity;
		this.enabled = enabled;
		this.encodeEnabled = encodeEnabled;
	}
	
	public void run() {
		// The output button gets the change label only when enabling; disabling leaves its current
		// text, such as the play label, in place.
		if (enabled)
			activity.outputButton.setText(R.string.w_change);
		activity.outputButton.setEnabled(enabled);
		activity.codecButton.setEnabled(enabled);
		// Bitrate is enabled only when the audio is encoded (MP3), not copied.
		activity.bitrateButton.setEnabled(enabled && encodeEnabled);
		activity.infoButton.setEnabled(enabled);
		activity.encodeButton.setEnabled(enabled);
	}
}
