package com.pritevik.emotion.image;

import android.graphics.Bitmap;

/**
 * Cache for {@link Bitmap bitmaps}.
 *
 */
public interface BitmapCache {

    /**
     * Puts value into cache by key
     *
     * @param path   Key for caching bitmap
     * @param bitmap {@link Bitmap} which will be put into cache
     */
    void put(String path, Bitmap bitmap);

    /**
     * Returns value by key. If there is no value for key then null will be returned.
     *
     * @param path Key for obtaining bitmap
     * @return {@link Bitmap} for key
     */
    Bitmap get(String path);

    /**
     * Removes item by path.
     *
     * @param path Key for bitmap deleted
     */
    void remove(String path);

    /**
     * Loads the bitmap for path and reports to listener; when cache is true the result is also
     * meant to be stored under path.
     */
    void load(String path, LoadListener listener, LocalLoadStrategy strategy, boolean cache);
}
