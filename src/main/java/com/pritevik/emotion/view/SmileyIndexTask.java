/*
 * Timer task that reports its fixed index to the view's listener as a released mood when run.
 */
package com.pritevik.emotion.view;

import java.util.TimerTask;

class SmileyIndexTask extends TimerTask {
	
	final EmotionSmileyView view;
	final int index;
		
	SmileyIndexTask(EmotionSmileyView view, int index) {
		super();
		this.view = view;
		this.index = index;
	}

	@Override
	public void run() {
		view.listener.onMoodReleased(index);
	}
	
}
