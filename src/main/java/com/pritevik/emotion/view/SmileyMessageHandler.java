/*
 * Handler that passes every message to EmotionSmileyView.dispatchSmallMessage and then calls
 * finishMoodSelect on the same view, in that order.
 */
package com.pritevik.emotion.view;

import android.os.Handler;
import android.os.Message;

class SmileyMessageHandler extends Handler {
	
	final EmotionSmileyView view;
		
	SmileyMessageHandler(EmotionSmileyView view) {
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		EmotionSmileyView.dispatchSmallMessage(view,msg);
		view.finishMoodSelect();
	}
	
}
