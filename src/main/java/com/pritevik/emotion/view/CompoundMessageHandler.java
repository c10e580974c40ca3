/*
 * Handles LoadResult messages on the view's handler thread, calling dispatchLoadStarted for code
 * 2, dispatchLoadComplete for 1 and dispatchLoadFailed for 0, and ignoring other codes.
 */
package com.pritevik.emotion.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritevik.emotion.image.LoadError;

class CompoundMessageHandler extends Handler {
	
	final ImageViewForHeadCompound compound;
		
	CompoundMessageHandler(ImageViewForHeadCompound compound) {
		super();
		this.compound = compound;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		// The getters run before the switch, so every message, whatever its code, must carry a
		// LoadResult.
		ImageViewForHeadCompound.LoadResult result = (ImageViewForHeadCompound.LoadResult) msg.obj;
		String url = result.getUrl();
		Bitmap bitmap = result.getBitmap();
		LoadError error = result.getError();
		switch (what) {
		case 2:
			ImageViewForHeadCompound.dispatchLoadStarted(compound, url);
			break;
		case 1:
			Log.v("ImageViewForHeadCompound", "handleMessage this.hashCode():" + this.hashCode());
			ImageViewForHeadCompound.dispatchLoadComplete(compound, url, bitmap);
			break;
		case 0:
			ImageViewForHeadCompound.dispatchLoadFailed(compound, url, error);
			break;
		default:
			break;
		}
		
		// Clearing the fields drops the result's references once dispatch is done.
		result.setBitmap(null);
		result.setError(null);
		result.setUrl(null);
		
	}
	
}
