package com.pritevik.emotion.view;

/**
 * Callbacks for when a view action starts, stops and resets.
 */
public interface ViewActionListener {

	void onHeadClick();
	void onStop2();
	void onReset();
}
