package com.pritevik.emotion.view;

import android.view.MotionEvent;

/**
 * Receives raw touch-down, touch-up and scroll events with distances.
 */
public interface GestureListener {

	void onTouchDown(MotionEvent motionEvent);
	void onTouchUp(MotionEvent motionEvent);
	void onScroll(MotionEvent motionEvent, MotionEvent motionEvent2,
			float distanceX, float distanceY);
	
}
