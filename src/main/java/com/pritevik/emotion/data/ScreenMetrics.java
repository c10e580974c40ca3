package com.pritevik.emotion.data;

import com.pritevik.emotion.EmotionApplication;

/**
 * Lazily caches display-derived sizes for the life of the process. Zero means "not computed yet",
 * and every getter returns 0 until setApplication has been called.
 */
public class ScreenMetrics {
	private static final int ZERO = 0;
	private static final int DESIGN_WIDTH = 1080;
	private static final float SCENE_HEIGHT_RATIO = 0.7f;
	private static final float KEYBOARD_RATIO = 0.55f;
	private static final float TOP_RATIO = 0.56f;
	private static final float LEFT_RATIO = 0.25f;
	private static final float ITEM_RATIO = 0.78f;
	private static EmotionApplication application = null;

	public static EmotionApplication getApplication() {
		return application;
	}

	public static void setApplication(EmotionApplication application) {
		ScreenMetrics.application = application;
	}

	private static float density = ZERO;
	private static int screenWidth = ZERO;
	private static int screenHeight = ZERO;
	
	private static int spare = ZERO;

	/**
	 * Get the display density
	 * 
	 * @return the value for display density
	 */
	public static float getDensity() {
		// If the computed value is itself 0, nothing is cached and the next call reads the metrics
		// again.
		if (density == ZERO && application != null) {
			density = application.getResources().getDisplayMetrics().density;
		}
		return density;
	}

	/**
	 * get the width of the device
	 * 
	 * @return the width of screen in pixels
	 */
	public static float getScreenWidth() {
		if (screenWidth == ZERO && application != null) {
			screenWidth = application.getResources().getDisplayMetrics().widthPixels;
		}
		return screenWidth;
	}

	/**
	 * get the height of the device
	 * 
	 * @return the height of screen in pixels
	 */
	public static int getScreenHeight() {
		if (screenHeight == ZERO && application != null) {
			screenHeight = application.getResources().getDisplayMetrics().heightPixels;
		}
		return screenHeight;
	}

	private static int panelHeight = ZERO;
	private static int topHeight = ZERO;
	private static int bottomHeight = ZERO;
	private static int leftWidth = ZERO;
	private static int itemWidth = ZERO;
	private static float scaleRatio = ZERO;

	/**
	 * get the panel height as a share of the screen height
	 * 
	 * @return the panel height in pixels
	 */
	public static int getPanelHeight() {
		if (panelHeight == ZERO && application != null) {
			panelHeight = (int) (getScreenHeight() * SCENE_HEIGHT_RATIO);
		}
		return panelHeight;
	}

	/**
	 * get the height of the bottom panel
	 * 
	 * @return the height of bottom panel
	 */
	public static int getBottomHeight() {
		if (bottomHeight == ZERO && application != null) {
			bottomHeight = (int) (getScreenHeight() * KEYBOARD_RATIO);
		}
		return bottomHeight;
	}

	/**
	 * get the height of the top panel as a share of the bottom panel height
	 * 
	 * @return the height of top panel
	 */
	public static int getTopHeight() {
		if (topHeight == ZERO && application != null) {
			// Derived from the bottom height, not the screen height: a 1920-pixel screen gives
			// 1056 for the bottom, then 591 here.
			topHeight = (int) (getBottomHeight() * TOP_RATIO);
		}
		return topHeight;
	}

	/**
	 * get the width of the left panel as a share of the screen width
	 * 
	 * @return the width of left panel
	 */
	public static int getLeftWidth() {
		if (leftWidth == ZERO && application != null) {
			leftWidth = (int) (getScreenWidth() * LEFT_RATIO);
		}
		return leftWidth;
	}

	/**
	 * get the width of an item as a share of the left panel width
	 * 
	 * @return the width of an item
	 */
	public static int getItemWidth() {
		if (itemWidth == ZERO && application != null) {
			// Chains two truncations: a 1080-pixel width gives 270 for the left panel, then 210
			// here.
			itemWidth = (int) (getLeftWidth() * ITEM_RATIO);
		}
		return itemWidth;
	}

	/**
	 * get the ratio between the device and the design size
	 * 
	 * @return the ratio for scaling
	 */
	public static float getScaleRatio() {
		if (scaleRatio == ZERO && application != null) {
			// getScreenWidth returns float, so this divides in floating point: a 720-pixel-wide
			// screen gives 720 / 1080 = 0.667 rather than 0.
			scaleRatio = getScreenWidth() / DESIGN_WIDTH;
		}
		return scaleRatio;
	}

}
