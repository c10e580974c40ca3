/*
 * Downloads one URL to a file on a pool thread, sending progress after each chunk and a final
 * Result to observers, plus a Message carrying an ImageItem when one is set. run performs the
 * whole download and its notifications before calling the parent's run. The body is written only
 * for HTTP 200, first to savePath or a temporary file, then renamed to the cached name derived
 * from the URL. The final Result's data is that renamed file, or null on any failure.
 */
package com.pritevik.emotion.download;

import android.util.Log;

import com.pritevik.emotion.download.DownloadManager.Result;
import com.pritevik.emotion.model.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends DownloadThread {
    static private String TAG = "GNDownLoadFileThread";
    private String savePath = null;
    public FileDownloadTask(String httpMethod, URL url, String path) {
        super(httpMethod, url);
        savePath = path;
    }
    public FileDownloadTask(String httpMethod, URL url) {
        this(httpMethod, url, null);
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // threadKey is passed as the HTTP method; the parent run starts only after the download
        // and every notification have finished.
        sendHttpRequest(threadKey, url);
        super.run();
    }
    
    void sendHttpRequest(String method, URL conUrl) {
        File savedFile = null;
        Log.i(TAG, "sendHttpRequest conUrl = " + conUrl);
        // On a 2G network readTimeout replaces connectTimeout, and the chosen value is used for
        // both the connect and the read timeout.
        int requestTimeOut = connectTimeout;
        // GPRS, EDGE, CDMA and 1xRTT networks use the other timeout
        if (null != context && NetworkUtil.isTwoGNetwork(context)) {
            requestTimeOut = readTimeout;
        }
        Result result = new Result();
        result.success = false;
        // 802 remains the code when no response code is ever read.
        result.httpCode = 802;
        
        File file = null;
        InputStream inStream = null;
        OutputStream outStream = null;
        int length = -1;
        int reqCode = 802;
        boolean saved = false;
        boolean failed = false;
        try {
            try {
                HttpURLConnection urlConn = (HttpURLConnection) conUrl.openConnection();
                urlConn.setRequestMethod(method);
                urlConn.setConnectTimeout(requestTimeOut);
                urlConn.setReadTimeout(requestTimeOut);
                // Read before the response code; copyStream divides the running total by it to get
                // the percentage.
                length = urlConn.getContentLength();
                Log.d(TAG, "sendHttpRequest urlConn");
                reqCode = urlConn.getResponseCode();
                Log.d(TAG, "sendHttpRequest reqCode=" + reqCode);
                Log.v("EmotionCardEditView", "sendHttpRequest reqCode=" + reqCode);
                // Any other status writes nothing, so saved stays false and the Result fails with
                // that status, e.g. 404.
                if (reqCode == HttpURLConnection.HTTP_OK) {
                	inStream = urlConn.getInputStream();
                	file = savePath != null ? DownloadUtils.createFile(savePath)
                	        : DownloadUtils.createTempFileForUrl(conUrl.toString(), null);
                	Log.v("EmotionCardEditView", "sendHttpRequest file="+file);
                	if(file != null)
                	{
                        outStream = new FileOutputStream(file);
                        copyStream(inStream, outStream, length, result);
                        outStream.flush();
                        saved = true;
                	}
                }
            } catch (Exception e) {
                Log.d(TAG, "sendHttpRequest start 3 msg="+e.getMessage());
                e.printStackTrace();
    			// to delete file
    			if (file != null && file.exists()) {
    				file.delete();
    			}
    			failed = true;
    		}
        } catch (Throwable t) {
            // report the failure to the observers before rethrowing
            result.success = false;
            // The inner catch takes every Exception, so only throwables that are not Exceptions,
            // such as Errors, reach here; observers and the message still get a failed outcome,
            // the message with whatever file was created, before it is rethrown.
            result.httpCode = reqCode;
            if(null != inStream)
            {
                try{
                    inStream.close();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            if(null != outStream)
            {
                try{
                    outStream.close();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            result.data = null;
            this.notifyFinished(result);
            Log.v(TAG, "sendHttpRequest message="+message);
            if(message != null)
            {
            	Log.v(TAG, "sendHttpRequest message file:"+file);
            	ImageItem imageItem = new ImageItem();
            	imageItem.setFile(file);
            	imageItem.setPath(conUrl.toString());
            	message.obj = imageItem;
            	message.sendToTarget();
            }
            throw t;
        }
        // An exception gives 800; otherwise the status read is kept, and success holds only if the
        // body was fully written.
        if (failed) {
            result.success = false;
            result.httpCode = 800;
        } else {
            result.success = saved;
            result.httpCode = reqCode;
        }
        if(null != inStream)
        {
            try
            {
                inStream.close();
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        if(null != outStream)
        {
            try
            {
                outStream.close();
                // Renaming happens only after the stream is closed; success then depends on
                // renameFile returning a file, and savedFile stays null otherwise.
                if(saved)
                {
                    String fileName = DownloadUtils.getCachedFileName(conUrl.toString());
                    Log.v(TAG, "sendHttpRequest name:"+fileName);
                    file = DownloadUtils.renameFile(file, fileName);
                    Log.v(TAG, "sendHttpRequest file:"+file);
                    savedFile = file;
                    result.success = file != null;
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // savedFile is set only after a successful save and rename, so data holds the renamed file
        // or null.
        result.data = savedFile;

        this.notifyFinished(result);
        Log.v(TAG, "sendHttpRequest message="+message);
        if(message != null)
        {
        	Log.v(TAG, "sendHttpRequest message file:"+savedFile);
        	ImageItem imageItem = new ImageItem();
        	// null unless the file was saved, so a deleted or partial file is not reported
        	imageItem.setFile(savedFile);
        	imageItem.setPath(conUrl.toString());
        	message.obj = imageItem;
        	message.sendToTarget();
        }
    }

    /**
     * Reuses one Result for every chunk, setting progress and notifying observers after each
     * write; a 4096-byte body read in full 1024-byte chunks reports 25, 50, 75 and 100.
     */
    void copyStream(final InputStream source, final OutputStream target,
                       final int length, Result result) throws IOException {
        if (source != null && target != null) {
           final byte[] b = new byte[1024];
           int count = 0, total = 0, percentage = 0;
           try {
               while ((count = source.read(b, 0, b.length)) != -1) {
                   target.write(b, 0, count);
                   total += count;
                   percentage = (int)(((float) total / length) * 100);
                   Log.v(TAG, "writeInStreamToOutStream progress:"+percentage);
                   result.progress = percentage;
                   notifyObservers(result);
               }
           } catch (Exception e) {
               e.printStackTrace();
               // A failing read or write marks the Result with 800 and rethrows, sending
               // sendHttpRequest down its failure path, which deletes the file.
               result.success = false;
               result.httpCode = 800;
               throw e;
           }
        } else {
           // With either stream null it returns without writing or notifying anyone.
           Log.d(TAG, "writeInStreamToOutStream null");
        }
     }
}
