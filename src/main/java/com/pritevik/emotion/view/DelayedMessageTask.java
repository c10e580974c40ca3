/*
 * Timer task that stamps its index into a prepared message's obj and sends that message to the
 * view's moodHandler when the timer fires.
 */
package com.pritevik.emotion.view;

import android.os.Message;

import java.util.TimerTask;

class DelayedMessageTask extends TimerTask {
	
	final EmotionSmileyView view;
	final Message message;
	final int index;
		
	DelayedMessageTask(EmotionSmileyView view, Message message, int index) {
		super();
		this.view = view;
		this.message = message;
		this.index = index;
	}

	@Override
	public void run() {
		message.obj = index;
		view.moodHandler.sendMessage(message);
	}
	
}
