/*
 * Handles a storage pick: the index is used for storagePaths in the same order as the labels. The
 * chooser moves to that volume's start folder, shows the storage warning for any volume but the
 * first unless showParentEntry is set, and the list closes.
 */
package com.valrolin.mediaconverter;

import android.content.DialogInterface;

class StorageChoiceListener implements DialogInterface.OnClickListener {
	final StorageButtonListener owner;

	StorageChoiceListener(StorageButtonListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		owner.dialog.selectedStorageIndex = which;
		owner.dialog.navigateTo(owner.dialog.storagePaths[which]);
		if (which > 0 && !owner.dialog.showParentEntry) {
			owner.dialog.showStorageWarning();
		}
		dlg.dismiss();
	}
}
