/*
 * Handles the exit dialog's cancel button. The edits are dropped, the exit is recorded as
 * backNotSave, and the activity returns the nickname with save flag 1 before finishing.
 */
package com.pritevik.emotion.headedit;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final EmotionHeadEditActivity activity;
	final String nickName;

	CancelDialogListener(EmotionHeadEditActivity activity, String nickName) {
		this.activity = activity;
		this.nickName = nickName;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.fromWhere = "backNotSave";
		dialog.dismiss();
		activity.setResultData(nickName, 1);
		activity.reportFinish();
		activity.finish();
		activity.playExitAnim();
	}
	
}
