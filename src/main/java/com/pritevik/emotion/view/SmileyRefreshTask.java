/*
 * Timer task that asks the view to start its mouth animation each time it runs.
 */
package com.pritevik.emotion.view;

import java.util.TimerTask;

class SmileyRefreshTask extends TimerTask {
	
	final EmotionSmileyView view;
		
	SmileyRefreshTask(EmotionSmileyView view) {
		super();
		this.view = view;
	}

	@Override
	public void run() {
		view.startMouthAnimation();
	}
	
}
