/*
 * Dialog built from the text_input_dialog layout and stretched to the full window width, with an
 * optional title and description. Submit calls the stored dismiss listener before closing, while
 * cancel only closes.
 */
package com.valrolin.mediaconverter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import mp3.video.converter.free.R;

public class TextInputDialog extends Dialog {
	
	/**
	 * A value of 0 means no resource was given and the title or description is left unset.
	 */
	private int titleRes = 0;
	private int descriptionRes = 0;
	DialogInterface.OnDismissListener dismissListener;

	public TextInputDialog(Context context, int titleRes) {
		super(context);
		this.titleRes = titleRes;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_input_dialog);
	
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		// The current attributes are copied first so that only the width changes.
		lp.copyFrom(window.getAttributes());
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		if (titleRes != 0)
			setTitle(titleRes);
		
		if (descriptionRes != 0) {
			TextView tv = (TextView)findViewById(R.id.tv_desc);
			tv.setText(descriptionRes);
		}

		((Button) findViewById(R.id.w_submit)).setOnClickListener(new SubmitClickListener(this));
		((Button) findViewById(R.id.w_cancel)).setOnClickListener(new CancelClickListener(this));
	}
	
	/**
	 * The listener is stored rather than registered with Dialog, so a plain dismiss or cancel
	 * never calls it; only SubmitClickListener does.
	 */
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
	}
}
