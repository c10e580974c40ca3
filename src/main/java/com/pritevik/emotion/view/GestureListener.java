package com.pritevik.emotion.view;

import android.view.MotionEvent;

/**
 * Receives the taps, downs and flings that EmotionHeadBaseView detects.
 */
public interface GestureListener {

	void onSingleTapUp(MotionEvent motionEvent);
	void onDown(MotionEvent motionEvent);
	void onFling(MotionEvent motionEvent, MotionEvent motionEvent2,
			float velocityX, float velocityY);
	
}
