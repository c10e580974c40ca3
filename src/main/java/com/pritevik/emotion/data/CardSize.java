/*
 * Static helpers that read the card's sizes from dimension resources, through the application
 * ScreenMetrics holds, and take the stack height from the panel height.
 */
package com.pritevik.emotion.data;

import com.pritevik.emotion.EmotionApplication;
import com.pritevik.emotion.R;

/**
 * Pixel sizes of a scene card and of the card stack. The card takes the sence_view_image
 * dimensions, which the cards also rotate around, and the stack fills the scene list's height.
 * Like ScreenMetrics, every getter returns 0 until ScreenMetrics.setApplication has been called.
 */
public class CardSize {

	public static int getCardWidth() {
		return getDimension(R.dimen.sence_view_image_width);
	}

	public static int getCardHeight() {
		return getDimension(R.dimen.sence_view_image_height);
	}

	/**
	 * The scene list forces its height to the panel height, so the stack takes the same.
	 */
	public static int getStackHeight() {
		return ScreenMetrics.getPanelHeight();
	}

	private static int getDimension(int resId) {
		EmotionApplication application = ScreenMetrics.getApplication();
		// getDimensionPixelSize rounds to whole pixels and gives a non-zero dimension at least 1
		// px.
		return application == null ? 0 : application.getResources().getDimensionPixelSize(resId);
	}
}
