/*
 * Callbacks through which an image load reports its start, progress, success with a bitmap, or
 * failure.
 */
package com.pritevik.emotion.image;

import android.graphics.Bitmap;

public interface LoadListener {

	public void onLoadSuccess(String url, Bitmap loadedBitmap);

	public void onLoadStart(String url);

	public void onLoadProgress(String url);

	public void onLoadFailed(String oldUrl, LoadError error);

}
