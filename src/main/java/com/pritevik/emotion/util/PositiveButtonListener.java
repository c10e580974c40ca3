/*
 * Forwards a click on the positive button view to the builder's positiveListener with the dialog
 * and BUTTON_POSITIVE, reading the listener at click time.
 */
package com.pritevik.emotion.util;

import android.content.DialogInterface;
import android.view.View;

class PositiveButtonListener implements View.OnClickListener {
	final EmotionDialog.Builder builder;
	final EmotionDialog dialog;

	PositiveButtonListener(EmotionDialog.Builder builder, EmotionDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
