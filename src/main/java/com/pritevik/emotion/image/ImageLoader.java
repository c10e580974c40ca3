/*
 * load answers from an in-memory map of bitmaps keyed by URL. On a miss it posts an
 * ImageLoadRunnable to one shared background HandlerThread. loadFromNetwork hands a URL to
 * DownloadManager together with a LoadResultHandler that wraps the listener. Bitmaps leave the
 * memory map through remove or moveAllToSoftCache, which wrap them in SoftReferences kept in a
 * second map. Access to the memory map is synchronized on the map itself.
 */
package com.pritevik.emotion.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.pritevik.emotion.util.EmotionUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Bitmap cache kept in memory; missing bitmaps are loaded on a background
 * thread.
 */
public class ImageLoader implements BitmapCache {
	private static final String TAG = "ImageLoader";

	private Context appContext;
	/**
	 * Shared by all loaders and started in the static block below. That block runs before
	 * loaderHandler is initialised, which matters because getLooper returns null for a thread that
	 * has not been started.
	 */
	private static final HandlerThread loaderThread = new HandlerThread("loader_image");
	static {
		loaderThread.start();
	}
	private static final Handler loaderHandler = new Handler(loaderThread.getLooper());
	int memoryCacheSize = 10;
	private int softCacheSize = 5;

	private HashMap<String, Bitmap> memoryCache = new LruMemoryCache(this, memoryCacheSize, 0.75f, true);

	/**
	 * Constructed with softCacheSize / 2, which is 5 / 2 = 2 by integer division.
	 */
	WeakHashMap<String, SoftReference<Bitmap>> softCache = new SoftReferenceCache(this, softCacheSize / 2);

	public ImageLoader(Context context, String key) {
		appContext = context.getApplicationContext();
	}

	public void setMemoryCacheSize(int size) {
		memoryCacheSize = size;
	}

	public void setSoftCacheSize(int size) {
		softCacheSize = size;
	}

	public void moveAllToSoftCache() {
		synchronized (memoryCache) {
			for (Map.Entry<String, Bitmap> entry : memoryCache.entrySet()) {
				softCache.put(entry.getKey(), new SoftReference<Bitmap>(entry.getValue()));
			}
			memoryCache.clear();
		}
	}

	@Override
	public void remove(String url) {
		synchronized (memoryCache) {
			// Stores a SoftReference even when the URL has no memory entry; in that case the
			// reference holds null.
			softCache.put(url, new SoftReference<Bitmap>(memoryCache.get(url)));
			memoryCache.remove(url);
		}
	}

	@Override
	public void put(String url, Bitmap bitmap) {
		if (bitmap == null || url == null) {
			return;
		}
		synchronized (memoryCache) {
			memoryCache.put(url, bitmap);
		}
	}

	@Override
	public void load(String url, LoadListener listener, LocalLoadStrategy strategy, boolean isCache) {
		if (EmotionUtils.isEmptyString(url)) {
			listener.onLoadFailed(url, new LoadError(LoadError.ErrorType.UNKNOWN, null));
			return;
		}
		Bitmap bitmap = get(url);
		if (bitmap == null) {
			listener.onLoadStart(url);
			loaderHandler.post(new ImageLoadRunnable(this, url, strategy, listener, isCache));
		} else if (bitmap != null) {
			listener.onLoadSuccess(url, bitmap);
		}
	}

	final void loadFromNetwork(String url, LoadListener listener, LocalLoadStrategy strategy, boolean isCache) {
		DownloadManager.getInstance(appContext).load(new LoadResultHandler(this, listener, isCache), url, strategy,
				listener);
	}

	@Override
	public Bitmap get(String url) {

		return getMemoryBitmap(url);
	}

	private Bitmap getSoftBitmap(String url) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> bitmapRef = softCache.get(url);
		if (bitmapRef != null) {
			bitmap = bitmapRef.get();
			if (bitmap == null) {
				softCache.remove(url);
			}
		}
		return bitmap;
	}

	private Bitmap getMemoryBitmap(String url) {
		synchronized (memoryCache) {
			Bitmap bitmap = memoryCache.get(url);
			if (bitmap != null) {
				// re-insert to mark the entry as most recently used
				memoryCache.remove(url);
				memoryCache.put(url, bitmap);
			}
			return bitmap;
		}
	}
}
