/*
 * OK handler for the external storage warning; the click only dismisses the dialog.
 */
package com.valrolin.mediaconverter;

import android.content.DialogInterface;

class StorageWarningOkListener implements DialogInterface.OnClickListener {
	final StorageWarningRunnable warning;
	
	StorageWarningOkListener(StorageWarningRunnable warning) {
		this.warning = warning;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
