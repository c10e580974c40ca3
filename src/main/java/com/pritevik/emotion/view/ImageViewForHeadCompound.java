/*
 * Shows one EmotionItem thumbnail, fetched through the BitmapCache in its DisplayConfig.
 * loadImageBitmap records the item, clears the image and sets the item's background only when the
 * thumbnail URL changes, tags the view with that URL, then either starts a LocalBitmapLoader load
 * or reads the cache alone. Loader callbacks travel through CompoundLoadingListener and
 * CompoundMessageHandler to onLoadStarted, onLoadComplete and onLoadFailed, which act only when
 * the view's tag equals the callback URL or is null, so a view reused for another item ignores
 * stale results. mLoadState is written by both this class and the listener; a tap while FAILED
 * reloads the last item.
 */
package com.pritevik.emotion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pritevik.emotion.R;
import com.pritevik.emotion.image.BitmapCache;
import com.pritevik.emotion.image.LoadError;
import com.pritevik.emotion.image.LoadListener;
import com.pritevik.emotion.image.LocalBitmapLoader;
import com.pritevik.emotion.listener.ReloadListener;
import com.pritevik.emotion.model.EmotionItem;

public class ImageViewForHeadCompound extends ImageView implements ReloadListener {

	private static final String TAG = "ImageViewForHeadCompound";

	private static final int MSG_FAILED = 0;
    private static final int MSG_LOADED = 1;
    private static final int MSG_STARTED = 2;

	/**
	 * Kept non-null at start because loadImageBitmap and setBackGroundColorAndRemoveImage call
	 * mUrl.equals without a check.
	 */
	private String mUrl = "";
	private String mBackgroundColor;
	/**
	 * Created with defaults in loadImageBitmap when none is set; the placeholder, cache and
	 * recycle methods read it without a null check.
	 */
	private DisplayConfig mConfig;
	/**
	 * Last bitmap this view set from a load, a cache hit or a config placeholder; addImage2Cache
	 * stores this reference under mUrl.
	 */
	private Bitmap mBitmap;
	/**
	 * 加载标记，重新加载时沿用
	 */
	private boolean mLoadFlag;
	/**
	 * 加载图片信息
	 */
	private EmotionItem mLoadInfo;
	/**
	 * 用于标记该布局的位置
	 */
	private int mPosition;
	/**
	 * 设置图片加载状态，主要用于重新加载图片
	 */
	LoadState mLoadState = LoadState.CANCELLED;

	/**
	 * Created with the view by the no-argument Handler constructor, so it is bound to the looper
	 * of the thread that builds the view, and messages are handled there.
	 */
	Handler handler = new CompoundMessageHandler(this);

	// 供 CompoundMessageHandler 调用私有的回调处理方法
	static void dispatchLoadStarted(ImageViewForHeadCompound compound, String imageUri) {
		compound.onLoadStarted(imageUri);
	}

	static void dispatchLoadComplete(ImageViewForHeadCompound compound, String imageUri, Bitmap loadedImage) {
		compound.onLoadComplete(imageUri, loadedImage);
	}

	static void dispatchLoadFailed(ImageViewForHeadCompound compound, String imageUri, LoadError error) {
		compound.onLoadFailed(imageUri, error);
	}
	
	/**
	 * The outer view reads these fields directly as well as through the getters, and recycleBitmap
	 * nulls both placeholders here.
	 */
	public static class DisplayConfig {
		/**
		 * 正在加载时显示的图片
		 */
		private Bitmap loadingBitmap;
		/**
		 * 加载失败时显示的图片
		 */
		private Bitmap failedBitmap;
		
		/**
		 * 传给 LocalBitmapLoader 的尺寸参数
		 */
		private int cacheSize;
		
		/**
		 * 图片缓存
		 */
		private BitmapCache imageLoader;
		
		/**
		 * 点击时是否重新加载失败的图片
		 */
		private boolean enabled = true;
		
		
		public Bitmap getLoadingBitmap() {
			return loadingBitmap;
		}
		public void setLoadingBitmap(Bitmap loadingBitmap) {
			this.loadingBitmap = loadingBitmap;
		}
		public Bitmap getFailedBitmap() {
			return failedBitmap;
		}
		public void setFailedBitmap(Bitmap failedBitmap) {
			this.failedBitmap = failedBitmap;
		}
		public int getCacheSize() {
			return cacheSize;
		}
		public void setCacheSize(int cacheSize) {
			this.cacheSize = cacheSize;
		}
		public BitmapCache getImageLoader() {
			return imageLoader;
		}
		public void setImageLoader(BitmapCache imageLoader) {
			this.imageLoader = imageLoader;
		}
		public boolean isEnabled() {
			return enabled;
		}
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}
	
	

	public ImageViewForHeadCompound(Context context) {
		super(context);
	}
	
	public ImageViewForHeadCompound(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageViewForHeadCompound(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	/**
	 * Set before the first load; otherwise loadImageBitmap installs a default config with no
	 * cache, so startLoadingImage sets LOADING and nothing is fetched.
	 */
	public void setConfig(DisplayConfig config) {
		this.mConfig = config;
	}
	
	/**
	 * Null or empty leaves the current background; any other text goes to Color.parseColor, which
	 * throws IllegalArgumentException if it cannot parse it.
	 */
	public void setBackGroundColor(String color) {
		if(color != null && !"".equals(color)) {
			setBackgroundColor(Color.parseColor(color));
		}
	}
	
	/**
	 * Only a thumbnail different from mUrl has effect: mUrl is updated first, so a second call
	 * with the same item changes nothing.
	 */
	public void setBackGroundColorAndRemoveImage(EmotionItem loadInfo) {
		if(loadInfo != null && !mUrl.equals(loadInfo.getThumbnail())) {
			mUrl = loadInfo.getThumbnail();
			setBackGroundColor(loadInfo.getBackground());
			setImageBitmap(null);
		}
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}
	

	/**
	 * Does nothing until some item has been loaded; otherwise reloads it as a manual fetch through
	 * the loader.
	 */
	public void loadImageBitmap() {
		if(mLoadInfo != null) {
			loadImageBitmap(mLoadInfo, true);
		}
	}
	
	public void loadImageBitmap(EmotionItem loadInfo, boolean fromManualFetch) {
		loadImageBitmap(loadInfo, fromManualFetch, true);
	}
	
	/**
	 * 加载图片
	 * @param loadInfo
	 * @param useSoftCache true 时交给加载器加载，false 时只从缓存读取
	 */
	public void loadImageBitmap(EmotionItem loadInfo, boolean fromManualFetch, boolean useSoftCache) {
		// loadInfo must not be null; getThumbnail() is called on it without a check.
		mLoadInfo = loadInfo;
		mLoadFlag = fromManualFetch;
		// Only a new URL clears the image and sets the item's background; reloading the same URL
		// leaves the current bitmap showing until a callback replaces it.
		if(!mUrl.equals(loadInfo.getThumbnail())) {
			setBitmap(null);
			setBackGroundColor(loadInfo.getBackground());
		}
		
		if(mConfig == null) {
			mConfig = new DisplayConfig();
		}
		
		mUrl = loadInfo.getThumbnail();
		mBackgroundColor = loadInfo.getBackground();
		// The load callbacks compare their URL with this tag to skip results meant for an earlier
		// item.
		this.setTag(mUrl);

		if(useSoftCache) {
			startLoadingImage(loadInfo, fromManualFetch);
		} else {
			loadFromCache();
		}
		
	}

	/**
	 * Sets LOADING before handing off, with a fresh listener per call; with no imageLoader the
	 * state stays LOADING, so a tap will not retry.
	 */
	private void startLoadingImage(EmotionItem loadInfo,
			boolean fromManualFetch) {
		mLoadState = LoadState.LOADING;
		Log.v(TAG,
				"loadImageBitmap:");
		
		LoadListener listener = new CompoundLoadingListener(this);
		
		Log.v(TAG, "loadImageBitmap ImageLoadingListener:" + listener);
		LocalBitmapLoader loader = new LocalBitmapLoader(getContext(), null, loadInfo, mConfig.getCacheSize());
		
		if(mConfig.imageLoader != null) {
			mConfig.imageLoader.load(mUrl, listener, loader, fromManualFetch);

		}
	}
	
	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);

	}
	
	private void onLoadStarted(String imageUri) {

		Log.v(TAG, "loadImageBitmap loadStartDealWith url:" + imageUri);
		Log.v(TAG, "loadImageBitmap loadStartDealWith this.getTag():" + this.getTag());
		Log.v(TAG, "loadImageBitmap loadStartDealWith this.hashCode():" + this.hashCode());

		// Example: the tag is b.png and a late start for a.png arrives, so nothing changes; a null
		// tag accepts any URL.
		if(this.getTag() != null && imageUri.equals(this.getTag())) {
			showLoadingPlaceholder();
		} else if(this.getTag() == null) {
			showLoadingPlaceholder();
		}
	}

	/**
	 * The resource branch does not touch mBitmap, which keeps pointing at whatever was set before.
	 */
	private void showLoadingPlaceholder() {
		if(mConfig.loadingBitmap != null) {
			clearCurrentBitmap();
			mBitmap = mConfig.loadingBitmap;
			setBitmap(mBitmap);
		} else {
			// 如果没有占位图，展示默认图
			setImageResource(R.drawable.emotion_loading);
        }
	}
	
	private void applyBackgroundColor() {
		if(mBackgroundColor != null && !"".equals(mBackgroundColor)) {
			setBackgroundColor(Color.parseColor(mBackgroundColor));
		}
	}

	/**
	 * Also reached from applyLoadedBitmap with a null error; the error is not read here.
	 */
	private void onLoadFailed(String imageUri, LoadError error) {

		Log.v(TAG, "loadFailDealWith url:" + imageUri);

		if(this.getTag() != null && imageUri.equals(this.getTag())) {

			showFailedPlaceholder();

		} else if(this.getTag() == null) {
			showFailedPlaceholder();

		}
	}

	private void showFailedPlaceholder() {
		if(mConfig.failedBitmap != null) {
			clearCurrentBitmap();
			mBitmap = mConfig.failedBitmap;
			setBitmap(mBitmap);
		} else {
			setImageResource(R.drawable.emotion_load_fail);
		}
	}
	

	private void clearCurrentBitmap() {
		if(mBitmap != null) {
			mBitmap = null;
		}
	}
	
	
	/**
	 * Clears the placeholders in mConfig itself, so later placeholders for this view fall back to
	 * the built-in drawables until set again; needs a config to exist.
	 */
	public void recycleBitmap() {
		mBitmap = null;
		mConfig.setLoadingBitmap(null);
		mConfig.setFailedBitmap(null);
	}

	private void onLoadComplete(String imageUri, Bitmap loadedImage) {
		if(this.getTag() != null && imageUri.equals(this.getTag())) {
			applyLoadedBitmap(imageUri, loadedImage);
		} else if(this.getTag() == null) {
			applyLoadedBitmap(imageUri, loadedImage);
		}
	}

	/**
	 * A null bitmap keeps the old mBitmap: if a loading placeholder is there it is shown again;
	 * only when mBitmap is null does the failure placeholder appear, while mLoadState stays
	 * LOADED.
	 */
	private void applyLoadedBitmap(String key, Bitmap bitmap) {

		if(bitmap != null) {
			clearCurrentBitmap();
			mBitmap = bitmap;
		}
		
		if(mBitmap != null) {
			setBitmap(mBitmap);
		} else {
			onLoadFailed(key, null);
		}
	}

	public void addImage2Cache() {
		// Caches only after a successful load. LOADED is set by
		// CompoundLoadingListener.onLoadSuccess or a cache-only hit.
		if(mConfig.imageLoader != null && mUrl != null && mLoadState == LoadState.LOADED) {
		    mConfig.imageLoader.put(mUrl, mBitmap);
		}
	}
	
	public void removeCache() {
		Log.v(TAG, 
				"removeCache mImageLoader:" + mConfig.imageLoader);
		Log.v(TAG, 
				"removeCache mUrl1:" + mUrl);
		if(mConfig.imageLoader != null && mUrl != null) {
			Log.v(TAG, 
					"removeCache mUrl2:" + mUrl);
			mConfig.imageLoader.remove(mUrl);
		}
	}

	/**
	 * Inner class, so it is made with compound.new; one instance carries a single callback's URL,
	 * bitmap or error to the handler, which nulls its fields afterwards.
	 */
	class LoadResult {
		private Bitmap bitmap;

		private LoadError error;
		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public LoadError getError() {
			return error;
		}

		public void setError(LoadError error) {
			this.error = error;
		}
	}

	
	/**
	 * CANCELLED is the initial value and is also set on progress callbacks and on a cache-only
	 * miss. LOADED comes from CompoundLoadingListener or a cache-only hit, FAILED only from
	 * CompoundLoadingListener.
	 */
	public enum LoadState {
		LOADING, LOADED, CANCELLED, FAILED
	}
	
	/**
	 * 设置该布局的位置
	 * @param position
	 */
	public void setPosition(int position) {
		this.mPosition = position;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	/**
	 * When retry is enabled and the last load FAILED, any touch event reloads the item; the reload
	 * sets LOADING at once, so later events of the same gesture do not reload again. The
	 * superclass result is returned in both branches.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if(mConfig == null || !mConfig.enabled)
			result = super.onTouchEvent(event);
		else {
		if(mConfig != null) {
			if(mLoadState == LoadState.FAILED) {
				loadImageBitmap(mLoadInfo, mLoadFlag);
			}
		}
		result = super.onTouchEvent(event);
		}
		return result;
	}
	
	/**
	 * Cache-only path. A hit is shown directly and counts as loaded; on a miss the loading
	 * placeholder is shown, no load is started, and addImage2Cache does nothing.
	 */
	private void loadFromCache() {
		if(mConfig != null && mConfig.imageLoader != null) {
			Bitmap bitmap = mConfig.imageLoader.get(mLoadInfo.getThumbnail());
			if(bitmap != null) {
				setUrl(mLoadInfo.getThumbnail());
				mBitmap = bitmap;
				setImageBitmap(bitmap);
				mLoadState = LoadState.LOADED;
			} else {
				mLoadState = LoadState.CANCELLED;
				setBackGroundColorAndRemoveImage(mLoadInfo);
				showLoadingPlaceholder();
			}
		}
	}

	/**
	 * Same as loadImageBitmap(): no-op before any item is set.
	 */
	@Override
	public void onReload() {
		loadImageBitmap();
	}
	

	
}
