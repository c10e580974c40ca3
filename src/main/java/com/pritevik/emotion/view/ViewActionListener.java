package com.pritevik.emotion.view;

/**
 * Callbacks for a tap on the head, a tap elsewhere on the view, and a reset after a failed load.
 */
public interface ViewActionListener {

	void onHeadClick();
	void onOutsideClick();
	void onReset();
}
