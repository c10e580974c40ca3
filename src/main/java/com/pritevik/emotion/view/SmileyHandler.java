/*
 * Handler that routes each message to the view's color dispatch while input is locked, or its mood
 * dispatch otherwise, then always calls finishMoodSelect.
 */
package com.pritevik.emotion.view;

import android.os.Handler;
import android.os.Message;

class SmileyHandler extends Handler {
	
	final EmotionSmileyView view;
		
	SmileyHandler(EmotionSmileyView view) {
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(view.inputLocked) {
			EmotionSmileyView.dispatchColorMessage(view,msg);
		} else {
			EmotionSmileyView.dispatchMoodMessage(view,msg);
		}
		view.finishMoodSelect();
	}
	
}
