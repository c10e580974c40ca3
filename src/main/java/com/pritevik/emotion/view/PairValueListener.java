/*
 * Callback interface that receives a new width and height as two ints.
 */
package com.pritevik.emotion.view;

public interface PairValueListener {

	void onSizeChanged(int width, int height);
}
