/*
 * OK handler for the alert built by MessageDialogRunnable; the click only dismisses the dialog.
 */
package com.valrolin.mediaconverter;

import android.content.DialogInterface;

class MessageOkListener implements DialogInterface.OnClickListener {
	final MessageDialogRunnable runnable;
	MessageOkListener(MessageDialogRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		dlg.dismiss();
	}
}
