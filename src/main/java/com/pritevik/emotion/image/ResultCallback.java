/*
 * Single-method callback that DownloadThread.notifyObservers invokes with the result object.
 */
package com.pritevik.emotion.image;

public interface ResultCallback {
	public void onResult(Object object);
}
