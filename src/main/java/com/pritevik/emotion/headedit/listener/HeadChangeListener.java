/*
 * Callback with no arguments, used to signal that a head has changed.
 */
package com.pritevik.emotion.headedit.listener;

public interface HeadChangeListener {
	void onChanged();
}
