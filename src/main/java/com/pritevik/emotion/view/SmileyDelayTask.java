/*
 * Timer task that starts the view's drag timer, then reports mood 4 to the view's listener.
 */
package com.pritevik.emotion.view;

import java.util.TimerTask;

class SmileyDelayTask extends TimerTask {
	
	final EmotionSmileyView view;
		
	SmileyDelayTask(EmotionSmileyView view) {
		super();
		this.view = view;
	}

	@Override
	public void run() {
		view.startDragTimer();
		view.listener.onMoodSelected(4);
	}
	
}
