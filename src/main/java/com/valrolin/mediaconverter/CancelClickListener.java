/*
 * Dismisses the dialog without calling its stored dismiss listener, so cancelling reports no
 * result.
 */
package com.valrolin.mediaconverter;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final TextInputDialog dialog;
	CancelClickListener(TextInputDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
		dialog.dismiss();
	}
}
