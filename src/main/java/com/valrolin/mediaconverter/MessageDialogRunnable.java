/*
 * Shows a warning alert on the activity unless the activity is closing. The message is the
 * resource text alone when detail is null; otherwise the resource text, a line break, ": " and the
 * detail, e.g. "Failed\n: disk full".
 */
package com.valrolin.mediaconverter;

import android.app.AlertDialog;

import mp3.video.converter.free.R;

class MessageDialogRunnable implements Runnable {
	final MainActivity activity;
	final String detail;
	final int messageResId;

	MessageDialogRunnable(MainActivity activity, String detail, int messageResId) {
		this.activity = activity;
		this.detail = detail;
		this.messageResId = messageResId;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.w_warning).setPositiveButton(android.R.string.ok, new MessageOkListener(this));
		    if (detail == null) builder.setMessage(messageResId);
		    else builder.setMessage(String.format("%s\n: %s", activity.getString(messageResId), detail));
		    builder.show();
		}
	}
}
