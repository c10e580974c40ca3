/*
 * Holds bitmaps in LinkedHashMap order; with accessOrder true, the eldest entry is the least
 * recently used one. After each insertion, LinkedHashMap asks removeEldestEntry; once the size
 * exceeds loader.memoryCacheSize, the eldest bitmap moves into loader.softCache and is dropped
 * here. With a memoryCacheSize of 20, the 21st put moves the least recently used entry out and
 * keeps 20.
 */
package com.pritevik.emotion.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * LinkedHashMap实现Lru最近最少使用缓存.
 * 
 */
class LruMemoryCache extends LinkedHashMap<String, Bitmap> {

    private static final long serialVersionUID = 1L;
    
    final ImageLoader loader;
    
    /**
     * Constructor.
     */
    LruMemoryCache(ImageLoader loader, int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.loader = loader;
    }

    /**
     * 重新该方法以实现Lru算法，当内存缓存数量超过设定值时，
     * 把最少使用的图片放入软引用，当软引用内存不足时将会被回收。
     * @param eldest LinkedHashMap定义的最久的图片引用
     * @return 超过设定值时返回true，删除最久的元素。
     */
    @Override
    protected boolean removeEldestEntry(final Map.Entry<String, Bitmap> eldest) {
        boolean result = false;
        // Checked once per insertion, so at most one entry leaves per put.
        if (size() > loader.memoryCacheSize) {
            // 放入软引用中，当内存不足时可以回收
            loader.softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
            result = true; // 返回true，系统会默认删除eldest所指向的图片
        }
        return result;
    }
}
