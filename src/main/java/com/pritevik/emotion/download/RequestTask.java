package com.pritevik.emotion.download;

import android.util.Log;

import com.pritevik.emotion.download.DownloadManager.Result;
import com.pritevik.emotion.util.EmotionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Runs one HTTP request on its own thread and reports the outcome through the parser, writer,
 * message and notifyFinished hooks before the base run continues.
 */
public class RequestTask extends DownloadThread {


    private static String TAG = "GNDownLoadDataThread";

    public RequestTask(String key, URL url) {
        super(key, url);
        Log.d(TAG, "GNDownLoadDataThread start");
    }


    @Override
    public void run() {
        Log.d(TAG, "GNDownLoadDataThread run start mConUrl = " + url);
        // The request completes synchronously here, so super.run() starts only after every finish
        // callback has fired.
        sendHttpRequest(threadKey, url);
        super.run();
    }


    void sendHttpRequest(String method, URL conUrl) {

        // 800 marks a generic failure and 801 a socket timeout; a real HTTP status read at
        // getResponseCode replaces it.
        int reqCode = 800;
        int timeout = this.connectTimeout;
        if (context != null) {
            // Connect and read limits share one value: readTimeout on a 2G network,
            // connectTimeout otherwise or when there is no context.
            if (NetworkUtil.isTwoGNetwork(context)) {
                timeout = this.readTimeout;
            }
        }
        OutputStream os = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        boolean retOK = false;
        Result result = new Result(status, null, false, null, 0);
        try {
            HttpURLConnection conn = (HttpURLConnection) conUrl.openConnection();
            conn.setRequestMethod(method);
            conn.setDoOutput(true);
            conn.setRequestProperty(acceptEncoding, gzipDeflate);
            conn.setRequestProperty(userAgent, EmotionUtils.gnGetUserAgent(context));
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // When requestBody is set, its bytes are sent as a JSON request body.
            if (requestBody != null) {
                conn.setRequestProperty("Content-Type", "application/json");
                os = conn.getOutputStream();
                os.write(requestBody.getBytes());
                os.flush();
                os.close();
            }
            reqCode = conn.getResponseCode();
            Log.d(TAG, "sendHttpRequest reqCode=" + reqCode);
            switch (reqCode) {
                // Only 200 reads the body; any other status leaves retOK false and the default
                // failed Result.
                case HttpURLConnection.HTTP_OK:
                    is = conn.getInputStream();
                    // The request accepts gzip and deflate, so a compressed body is unpacked here.
                    if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                        is = new GZIPInputStream(is);
                    } else if ("deflate".equalsIgnoreCase(conn.getContentEncoding())) {
                        is = new InflaterInputStream(is);
                    }
                    baos = new ByteArrayOutputStream();
                    StreamUtils.copy(is, baos);
                    baos.flush();
                    retOK = true;
                    break;
                default:
                    break;
            }

        } catch (SocketTimeoutException e) {
            reqCode = 801;
            Log.d(TAG, "sendHttpRequest start 3 msg=" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            reqCode = 800;
            Log.d(TAG, "sendHttpRequest start 2 msg");
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                if (retOK) {
                    // Parsing happens only after a 200 body was fully copied. A set writer
                    // receives the parsed data, and the reported result then becomes a success
                    // with no data; without a parser it receives null.
                    if (parser != null) {
                        result = (Result) parser.parseJson(baos.toString());
                    }
                    if (writer != null) {
                        writer.execute(result.data);
                        result = new Result(status, null, true, null, 0);
                    }
                }
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "sendHttpRequest message:" + message);
            // The message is sent before notifyFinished, and both run even after an exception.
            if (message != null) {
                Log.d(TAG, "sendHttpRequest message:" + message.what);
                message.sendToTarget();
            }
            notifyFinished(result);
            Log.d(TAG, "sendHttpRequest retOK=" + retOK + ";reqCode=" + reqCode);
        }

    }

}
