/*
 * Timer task that calls the view's resetState each time the timer fires it.
 */
package com.pritevik.emotion.view;

import java.util.TimerTask;

class SmileyUpdateTask extends TimerTask {
	
	final EmotionSmileyView view;
		
	SmileyUpdateTask(EmotionSmileyView view) {
		super();
		this.view = view;
	}

	@Override
	public void run() {
		view.resetState();
	}
	
}
