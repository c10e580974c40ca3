/*
 * Timer step on the Timer's thread: bumps mouthShakeFrame and posts frames up to 7 to
 * mouthHandler; after that it resets the frame to -1 and cancels mouthFrameTimer.
 */
package com.pritevik.emotion.view;

import android.util.Log;

import java.util.TimerTask;

class MouthShakeTask extends TimerTask {
	
	final EmotionSmileyView view;
		
	MouthShakeTask(EmotionSmileyView view) {
		super();
		this.view = view;
	}

	@Override
	public void run() {
		view.mouthShakeFrame++;
		Log.v("EmotionSmileyView", 
				"showMouthShakeAnimation mMouthShakeCount:" + view.mouthShakeFrame);
		if(view.mouthShakeFrame <= 7) {
			view.mouthHandler.sendEmptyMessage(view.mouthShakeFrame);
		} else {
			view.mouthShakeFrame = -1;
			view.mouthFrameTimer.cancel();
		}
	}
	
}
