/*
 * Downloads one image URL to a local cache file and reports the outcome to the task's observers.
 * DownloadManager submits it to its pool, and run completes the whole transfer before handing over
 * to DownloadThread.run. The body is streamed through copyStream into the file from
 * DownloadUtils.createFileForUrl. On success, the handler strategy fills the reporter from that
 * file. The finally block notifies observers in every case.
 */
package com.pritevik.emotion.image;

import android.util.Log;

import com.pritevik.emotion.download.DownloadUtils;
import com.pritevik.emotion.download.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/***
 * 
 * 从网络中下载图片文件。
 *
 */
public class HttpDownloadTask extends DownloadThread {
    private static String logTag = "DownLoadFileThread";
    /**
     * Passed to createFileForUrl as the file suffix; nothing in this class assigns it, so it stays
     * null.
     */
    private String suffix = null;
    public HttpDownloadTask(String method, URL url) {
        super(method, url);
    }

    @Override
    public void run() {
        // The download, the local load and the notifications all finish before the base run
        // starts.
        startRequest(key, url);
        super.run();
    }

    void startRequest(String key, URL conUrl) {
        Log.v(logTag, "reqMethod conUrl:" + conUrl);
        // Only the URL's string form is used here; key is not read.
        loadImageFromInternet(conUrl.toString());
    }
    
    /**
     * 从网络下载图片并保存到本地文件，下载成功后尝试从本地加载。
     * 无论成功与否都会通知观察者（通过{@link #notifyObservers}）。
     */
    private void loadImageFromInternet(String conUrl) {
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection connection = null;
        File file = null;
        boolean retOK = false;
        try {
            // Both connect and read use this limit: 20 s by default, 60 s on a 2G network;
            // without a context it stays at 20 s.
            int timeout = connectTimeout;
            if (context != null) {
                boolean twoGNet = NetworkUtil.isTwoGNetwork(context);
                if (twoGNet) {
                    timeout = readTimeout;
                }
            }
            Log.v(logTag, "loadImageFromInternet url:" + conUrl);
            URL url = new URL(conUrl);
            connection = (HttpURLConnection) url.openConnection();
            // GET is sent whatever method the task was built with.
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // getResponseCode performs the request; any status other than 200 counts as a failure,
            // and no file is created.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                file = DownloadUtils.createFileForUrl(conUrl, suffix);
                Log.v("EmotionCardEditView", "sendHttpRequest file=" + file);
                // Without a target file the body is left unread and the download fails.
                if (file != null) {
                    out = new FileOutputStream(file);
                    copyStream(in, out);
                    out.flush();
                    retOK = true;
                } else {
                    retOK = false;
                }
            } else {
                retOK = false;
            }
        } catch (Exception e) {
            // Any exception, including connect or read timeouts, marks the download as failed;
            // cleanup and notification still run in finally.
            retOK = false;
            Log.v(logTag, "loadImageFromInternet e:" + e);
        } finally {
            // Each close has its own try, so one failing close skips neither the others nor the
            // notification.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // A cut-off download is not kept under the cache name.
            if (!retOK && file != null) {
                file.delete();
            }
            Log.v(logTag, "loadImageFromInternet retOK:" + retOK);
            // 出错时也会通知观察者
            if (retOK && handler != null) {
                handler.tryLoadLocal(reporter);
            }
            notifyObservers(reporter);
        }
    }
    
    /**
     * 从输入流拷贝数据到输出流。
     */
    void copyStream(InputStream in, OutputStream out) throws IOException
    {
        // Copies in 1024-byte chunks until read returns -1.
        byte[] bytes = new byte[1024];  
        // Null streams write nothing and return without an error.
        if (in == null || out == null) {
            Log.d(logTag, "writeInStreamToOutStream null");
            return;
        }
            
        try {
            int count = 1;  
            while ((count = in.read(bytes, 0, 1024)) != -1)  
            {  
                out.write(bytes, 0, count);  
            }  
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so that loadImageFromInternet marks the download as failed and deletes the
            // partial file.
            throw e;
        }  
    }  
}
