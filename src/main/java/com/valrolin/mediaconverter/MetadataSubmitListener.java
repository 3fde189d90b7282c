/*
 * Writes the title, album and artist fields into the current item's options as pipe-separated
 * tokens, e.g. "|-metadata|title=A|-metadata|album=B|-metadata|artist=C", replacing any earlier
 * options. It then hides the keyboard and clears the overlay. The activity must have a current
 * item.
 */
package com.valrolin.mediaconverter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class MetadataSubmitListener implements View.OnClickListener {
	final MainActivity activity;
	final EditText albumField;
	final EditText titleField;
	final EditText artistField;

	MetadataSubmitListener(MainActivity activity, EditText titleField, EditText albumField, EditText artistField) {
		this.activity = activity;
		this.titleField = titleField;
		this.albumField = albumField;
		this.artistField = artistField;
	}

	@Override
	public void onClick(View view) {
		activity.currentItem.options = String.format("|-metadata|title=%s|-metadata|album=%s|-metadata|artist=%s",
				titleField.getText().toString(),
				albumField.getText().toString(),
				artistField.getText().toString());
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(artistField.getWindowToken(), 0);
		activity.overlayLayout.removeAllViews();
		activity.overlayLayout.setVisibility(View.GONE);
	}
}
