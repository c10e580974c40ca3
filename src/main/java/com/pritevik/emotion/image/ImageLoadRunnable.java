/*
 * When the strategy finds the image locally, this runnable delivers the result itself. It caches
 * the bitmap when cacheResult is set and calls onLoadSuccess, or it reports an UNKNOWN failure
 * when no bitmap came back. When the strategy finds nothing, it hands the same path, callback,
 * strategy and flag to loader.loadFromNetwork and reports nothing itself.
 */
package com.pritevik.emotion.image;

import android.graphics.Bitmap;

import com.pritevik.emotion.model.ImageItem;

/**
 * Runnable responsible for loading an image: first locally through the given
 * strategy, otherwise from network through the loader.
 */
class ImageLoadRunnable implements Runnable {

    final ImageLoader loader;

    final String path;

    final LocalLoadStrategy strategy;

    final LoadListener callback;

    final boolean cacheResult;

    ImageLoadRunnable(ImageLoader loader, String path, LocalLoadStrategy strategy, LoadListener callback, boolean cacheResult) {
        this.loader = loader;
        this.path = path;
        this.strategy = strategy;
        this.callback = callback;
        this.cacheResult = cacheResult;
    }

    public void run() {
        // 先尝试本地加载，失败时从网络加载
        ImageItem reporter = new ImageItem();
        reporter.setPath(path);
        // strategy must not be null; a false result means there is no local copy, and the request
        // passes on unchanged.
        if (!strategy.tryLoadLocal(reporter)) {
            loader.loadFromNetwork(path, callback, strategy, cacheResult);
        } else {
            Bitmap bitmap = reporter.getBitmap();
            // A strategy may return true yet leave no bitmap, as LocalBitmapLoader does when
            // composing the head yields null; that becomes an UNKNOWN failure with no throwable.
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
}
