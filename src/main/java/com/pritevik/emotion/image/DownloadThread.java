/*
 * Represents one download request identified by a key and URL, with context, message, handler and
 * reporter attached through setters. Observers register until notifyObservers delivers a result
 * once and marks the request finished. Running it only removes it from the DownloadManager task
 * list under the manager's lock.
 */
package com.pritevik.emotion.image;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.pritevik.emotion.model.ImageItem;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class DownloadThread implements Runnable {

	private static String TAG = "DownloadThread";
	public static String ACCEPT_ENCODING = "Accept-Encoding";
	public static String USER_AGENT = "User-Agent";
	public static String GZIP_DEFLATE = "gzip,deflate";

	public int type;

	public String key;
	public URL url;
	public Message message;
	protected Context context;
	protected int connectTimeout = 20000;
	protected int readTimeout = 60000;
	public String name = null;
	public ArrayList<ResultCallback> observers = new ArrayList<ResultCallback>();
	private boolean finished = false;
	public LocalLoadStrategy handler;
	public ImageItem reporter;

	public DownloadThread(String key, URL url) {
		this.key = key;
		this.url = url;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setHandler(LocalLoadStrategy handler) {
		this.handler = handler;
	}

	public void setReporter(ImageItem reporter) {
		this.reporter = reporter;
	}

	/**
	 * Matches when both the key and the URL string compare equal; a null argument gives false
	 * without any comparison.
	 */
	public boolean isSameThread(String otherKey, URL otherUrl) {
		boolean ret = false;
		if (otherUrl == null || otherKey == null) {
			return ret;
		}
		ret = (otherKey.compareTo(key) == 0);
		ret = ret && (otherUrl.toString().compareTo(url.toString()) == 0);
		Log.d(TAG, "compareThread ret=" + ret);
		return ret;
	}

	@Override
	public void run() {
		DownloadManager manager = DownloadManager.getInstance(context);
		boolean ret;
		// The manager's task list is shared, so removal takes the manager's lock; ret is false if
		// this task was not in the list.
		synchronized (manager.lock) {
			ret = manager.getTasks().remove(this);
		}
		Log.d(TAG, "run() end ret=" + ret);
	}

	/**
	 * Accepts a non-null observer not already listed, and only before notifyObservers has set
	 * finished; returns whether it was added.
	 */
	public synchronized boolean addObserver(ResultCallback r) {
		boolean ret = false;
		if (r != null && !observers.contains(r) && !finished) {
			observers.add(r);
			ret = true;
		}
		return ret;
	}

	/**
	 * Calls each non-null observer in registration order on the caller's thread, then clears the
	 * list so that no observer is called twice.
	 */
	public synchronized void notifyObservers(Object object) {
		finished = true;
		Iterator<ResultCallback> iter = observers.iterator();

		while (iter.hasNext()) {
			ResultCallback ob = iter.next();
			if (ob != null) {
				Log.v("DownloadThread", "DownloadThread:notifyObser obser:" + ob);
				ob.onResult(object);
			} else {
				Log.v("DownloadThread", "DownloadThread:notifyObser obser is null");
			}

		}
		observers.clear();
	}
}
