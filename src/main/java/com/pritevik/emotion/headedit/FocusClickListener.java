/*
 * Reacts to a tap on the nickname field by showing its cursor, clearing the hint and opening the
 * keyboard. The activity's onTouchEvent undoes the cursor and hint changes.
 */
package com.pritevik.emotion.headedit;

import android.view.View;
import android.widget.EditText;

class FocusClickListener implements View.OnClickListener {

	final EmotionHeadEditActivity activity;
	
	FocusClickListener(EmotionHeadEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		handleFocus(v);
	}
	
	private void handleFocus(View v) {
		EditText et = (EditText)v;
		activity.cursorVisible = true;
		et.setCursorVisible(activity.cursorVisible);
		et.setHint("");
		activity.showKeyboard(activity.nickName);
	}
	
}
