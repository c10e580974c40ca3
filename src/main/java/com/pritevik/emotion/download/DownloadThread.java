/*
 * One download task run as a Runnable, holding its key, URL, parser, writer, message, request body
 * and timeouts, plus a list of result listeners. run() does no transfer here; it only removes this
 * task from the shared DownloadManager task list. Listeners join through addObserver until
 * notifyFinished calls them once and clears them. notifyObservers calls them without ending the
 * task.
 */
package com.pritevik.emotion.download;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.pritevik.emotion.parse.BaseParser;
import com.pritevik.emotion.store.ResourceTask;

import java.net.URL;
import java.util.ArrayList;

/**
 * 一个下载任务线程
 */
public class DownloadThread implements Runnable{

    private static String logTag = "EmotionDownloadThread";
    public static String acceptEncoding = "Accept-Encoding";
    public static String userAgent="User-Agent";
    public static String gzipDeflate="gzip,deflate";
    
	public BaseParser parser;
	
	public Message message;
	public URL url = null;
	protected int connectTimeout = 20000;
	protected int readTimeout = 60000;
	public int status;
    protected Context context;
    public ResourceTask writer;
	
	/**
	 * 线程关键标识
	 */
	public String threadKey;

	/**
	 * 用来通知的 listener集合
	 */
	public ArrayList<DownloadManager.ResultListener> observers = new ArrayList<DownloadManager.ResultListener>();
	private boolean finished = false;
	
	public String requestBody = null;
	public void setMessage(Message msg) {
		this.message = msg;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public void setParser(BaseParser parser)
	{
		this.parser = parser;
	}
	public void setWriter(ResourceTask writer)
	{
		this.writer = writer;
	}
	public void setRequestBody(String body)
	{
		this.requestBody = body;
	}
	public void setStatus(int status)
	{
		this.status = status;
	}
	public DownloadThread(String key, URL url)
	{
		this.threadKey = key;
		this.url = url;
	}
	
	/**
	 * Both the key and the URL's string form must match; a null argument gives false without
	 * comparing.
	 */
	public boolean isSameThread(String key, URL url)
	{
		boolean ret = false;
		if(url == null || key == null)
		{
			return ret;
		}		
		
		if(key.compareTo(threadKey) == 0 && url.toString().compareTo(this.url.toString()) == 0)
		{
			ret = true;
		}
		Log.d(logTag,"compareThread ret=" + ret);
		return ret;
	}
	
	@Override
	public void run() {
		DownloadManager downloadManager = DownloadManager.getInstance(context);
		boolean ret;
		// Removal happens under the manager's lock, so it is serialized with any other code
		// holding that lock on the shared list.
		synchronized (downloadManager.lock) {
			ret = downloadManager.getTasks().remove(this);
		}
		Log.d(logTag,"run() end ret=" + ret);
	}
	
	// 添加ResultListener
	public synchronized boolean addObserver(DownloadManager.ResultListener observer) {
		boolean ret = true;
		// Null and duplicate listeners are refused, and so is any listener added after
		// notifyFinished, since it would never be called.
		if (observer == null || observers.contains(observer) || finished) {
			ret = false;
		}else {
			observers.add(observer);
		}
		return ret;
	}
	
	/**
	 * 标记结束，通知所有观察者后清空观察者集合
	 */
	public synchronized void notifyFinished(Object obj) {
		// The flag is set before notifying. Because both methods are synchronized, no listener can
		// slip in between this call and the clear below.
		finished = true;
		for (DownloadManager.ResultListener observer : observers) {
			if (observer != null) {
				observer.onResult(obj);
			}else{
			    Log.w(logTag, "DownloadThread:notifyObser obser is null");
			}
		}
		observers.clear();
	}
	
	

	/**
	 * 通知所有观察者
	 */
	public synchronized void notifyObservers(Object obj) {
		// Unlike notifyFinished, this keeps the listeners and the finished flag, so it can run any
		// number of times.
		for (DownloadManager.ResultListener observer : observers) {
			if (observer != null) {
				observer.onResult(obj);
			}
		}
	}
}
