package com.pritevik.emotion.view;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that reads an Integer position from each message's obj and passes it to
 * EmotionSmileyView.dispatchMoodHeld; obj must be a non-null Integer.
 */
class IntMessageHandler extends Handler {
	
	final EmotionSmileyView view;
		
	IntMessageHandler(EmotionSmileyView view) {
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int position = (Integer) msg.obj;
		EmotionSmileyView.dispatchMoodHeld(view,position);
	}
	
}
