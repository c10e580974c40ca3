/*
 * Uses the full body rendering as the preview. getPreview asks getBodyPreview for a bitmap and
 * also keeps it in headBitmap for later reuse.
 */
package com.pritevik.emotion.compound.head;

import android.content.Context;
import android.graphics.Bitmap;

public class LargeHeadCompound extends EmotionCompoundHead{
	protected static final float LARGE_WIDTH = 864;
	protected static final float LARGE_HEIGHT = 864;
	
	public LargeHeadCompound(float width, float height, Context context) {
		super(width, height, context);
	}
	
	@Override
	public Bitmap getPreview(){
		headBitmap = getBodyPreview();
		return headBitmap;
	}
}
