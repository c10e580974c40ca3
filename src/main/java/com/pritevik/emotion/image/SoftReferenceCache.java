/*
 * Second-level store that LruMemoryCache fills with evicted bitmaps wrapped in SoftReference. Keys
 * are held weakly, so an entry also disappears once its path string is no longer strongly
 * reachable elsewhere.
 */
package com.pritevik.emotion.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

/**
 * 
 * 软引用缓存.图片内存缓存达到上限后，放入软引用缓存，空间不足时可被回收。
 *
 */
class SoftReferenceCache extends WeakHashMap<String, SoftReference<Bitmap>> {
    
    final ImageLoader loader;

    /**
     * 构造方法
     */
    SoftReferenceCache(ImageLoader loader, int initialCapacity) {
        super(initialCapacity);
        this.loader = loader;
    }
}
