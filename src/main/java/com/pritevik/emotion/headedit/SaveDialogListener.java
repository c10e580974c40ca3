/*
 * Handles the exit dialog's confirm button by running the full save. Only if the nickname passes
 * does it finish with backSave; otherwise the screen stays open.
 */
package com.pritevik.emotion.headedit;

import android.content.DialogInterface;

class SaveDialogListener implements DialogInterface.OnClickListener {

	final EmotionHeadEditActivity activity;
	
	SaveDialogListener(EmotionHeadEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (activity.saveHead()) {
			activity.fromWhere = "backSave";
			activity.reportFinish();
			activity.finish();
			activity.playExitAnim();
		}
	}
	
}
