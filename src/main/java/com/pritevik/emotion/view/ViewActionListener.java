package com.pritevik.emotion.view;

/**
 * Callbacks for when a view action starts, stops and resets.
 */
public interface ViewActionListener {

	void onHeadClick();
	void onOtherAreaClick();
	void onReset();
}
