/*
 * Calls the dialog's stored dismiss listener and then dismisses the dialog, so that listener runs
 * only on submit.
 */
package com.valrolin.mediaconverter;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

	final TextInputDialog dialog;
	SubmitClickListener(TextInputDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
		if (dialog.dismissListener != null)
			dialog.dismissListener.onDismiss(dialog);
		dialog.dismiss();
	}
}
