/*
 * Forwards image-loader callbacks to the view's handler: each wraps the URI, plus bitmap or error,
 * in a LoadResult and sends it as code 2 for start, 1 for success or 0 for failure. Success and
 * failure set mLoadState on the calling thread before the message is handled, so tap-to-retry and
 * addImage2Cache see the new state at once.
 */
package com.pritevik.emotion.view;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.pritevik.emotion.image.LoadError;
import com.pritevik.emotion.image.LoadListener;

class CompoundLoadingListener implements LoadListener {
	final ImageViewForHeadCompound compound;

	CompoundLoadingListener(ImageViewForHeadCompound compound) {
		super();
		this.compound = compound;
	}
	
	@Override
    public void onLoadStart(String imageUri) {
    	Log.v("ImageViewForHeadCompound",
				"loadImageBitmap onLoadingStarted");
    	// LoadResult is an inner class, so it needs the compound as its outer instance.
    	ImageViewForHeadCompound.LoadResult result = compound.new LoadResult();
    	result.setUrl(imageUri);
    	Message msg = compound.handler.obtainMessage(2);
    	msg.obj = result;
    	msg.sendToTarget();
    }

	@Override
    public void onLoadFailed(String imageUri, LoadError failReason) {
    	compound.mLoadState = ImageViewForHeadCompound.LoadState.FAILED;
    	Log.v("ImageViewForHeadCompound",
				"loadImageBitmap onLoadingFailed");
    	ImageViewForHeadCompound.LoadResult result = compound.new LoadResult();
    	result.setUrl(imageUri);
    	result.setError(failReason);
    	Message msg = compound.handler.obtainMessage(0);
    	msg.obj = result;
    	
    	msg.sendToTarget();
    }

	@Override
    public void onLoadSuccess(String imageUri, Bitmap loadedImage) {
    	compound.mLoadState = ImageViewForHeadCompound.LoadState.LOADED;
    	Log.v("ImageViewForHeadCompound",
				"loadImageBitmap onLoadingComplete imageUri:" + imageUri);

    	Log.v("ImageViewForHeadCompound", 
    			"onLoadingComplete loadedImage:" + loadedImage);
    	ImageViewForHeadCompound.LoadResult result = compound.new LoadResult();
    	result.setUrl(imageUri);
    	result.setBitmap(loadedImage);
    	Message msg = compound.handler.obtainMessage(1);
    	msg.obj = result;
    	
    	msg.sendToTarget();
    }

	@Override
	public void onLoadProgress(String imageUri) {
		// Sends no message, and a tap retries only in FAILED, so from here the view waits for a
		// later success or failure callback.
		compound.mLoadState = ImageViewForHeadCompound.LoadState.CANCELLED;
	}
	
}
