/*
 * Applies the choice from an audio quality dialog to the current conversion item: the first three
 * choices set a quality value and later ones set a bitrate, and the button shows the chosen label.
 */
package com.valrolin.mediaconverter;

import android.content.DialogInterface;

class AudioQualityListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final int[] audioQualityValues, bitrates;
	final String[] labels;
	AudioQualityListener(MainActivity activity, int[] audioQualityValues, int[] bitrates, String[] labels) {
		this.activity = activity;
		this.audioQualityValues = audioQualityValues;
		this.bitrates = bitrates;
		this.labels = labels;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		// With no current item, the click only resets the UI state and re-enables the input
		// button.
		if (activity.currentItem == null) {
			activity.setUiState(false, false);
			activity.inputButton.setEnabled(true);
		} else {
			// Choices 0–2 index audioQualityValues. From 3 on, bitrates is read three places
			// lower, e.g. which 4 gives "|-b:a|" + bitrates[1] + "k". labels is indexed by which
			// directly.
			if (which < 3) {
				activity.currentItem.prefixOptions = "|-q:a|" + audioQualityValues[which];
			} else {
				activity.currentItem.prefixOptions = "|-b:a|" + bitrates[which - 3] + "k";
			}
			activity.bitrateButton.setText(labels[which]);
		}
	}
}
