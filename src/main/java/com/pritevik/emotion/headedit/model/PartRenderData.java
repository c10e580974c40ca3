/*
 * One drawable layer: a bitmap, its x, y offset, and the part it came from.
 */
package com.pritevik.emotion.headedit.model;

import android.graphics.Bitmap;

public class PartRenderData {

	private static final String TAG = "EmotionPartOwnBitmap";

	public HeadPart part;
	public int x;
	public int y;
	public Bitmap bitmap;

}
