/*
 * Timer step: bumps dragStep, posts steps up to 3 to showHandler, then re-enables touch, resets
 * the step to -1 and cancels dragStepTimer.
 */
package com.pritevik.emotion.view;

import java.util.TimerTask;

class BlinkTask extends TimerTask {
	
	final EmotionSmileyView view;
		
	BlinkTask(EmotionSmileyView view) {
		super();
		this.view = view;
	}

	@Override
	public void run() {
		view.dragStep++;
		if(view.dragStep <= 3) {
			view.showHandler.sendEmptyMessage(view.dragStep);
		} else {
			view.touchEnabled = true;
			view.dragStep = -1;
			view.dragStepTimer.cancel();
		}
	}
	
}
