/*
 * Turns a finished download's reporter into a LoadListener call. A bitmap leads to an optional
 * loader.put and then onLoadSuccess; no bitmap leads to an UNKNOWN LoadError with no throwable.
 * This is the same rule as the local branch of ImageLoadRunnable.
 */
package com.pritevik.emotion.image;

import android.graphics.Bitmap;

import com.pritevik.emotion.model.ImageItem;

/**
 * 
 * 图片加载结果回调方法。
 *
 */
class LoadResultHandler implements ResultCallback {
    
    final ImageLoader loader;
    
    final LoadListener callback;

    final boolean cacheResult;
    
    LoadResultHandler(ImageLoader loader, LoadListener callback, boolean cacheResult) {
        this.loader = loader;
        this.callback = callback;
        this.cacheResult = cacheResult;
    }

    public void onResult(Object reporter) {
        handleResult(reporter);
    }
    
    /**
     * 处理下载结果。
     */
    private void handleResult(Object reporterObj) {
        // The reporter must be an ImageItem, which DownloadManager always supplies; anything else
        // throws ClassCastException.
        ImageItem reporter = (ImageItem)reporterObj;
        String path = reporter.getPath();
        Bitmap bitmap = reporter.getBitmap();
        if (bitmap == null) {
            LoadError error = new LoadError(LoadError.ErrorType.UNKNOWN, null);
            callback.onLoadFailed(path, error);
        } else {
            if (cacheResult) {
                loader.put(path, bitmap);
            }
            callback.onLoadSuccess(path, bitmap);
        }
    }
}
