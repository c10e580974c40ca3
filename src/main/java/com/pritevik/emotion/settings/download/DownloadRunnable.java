package com.pritevik.emotion.settings.download;

import android.util.Log;

import com.pritevik.emotion.settings.model.DownloadResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Appends the remote file onto savePath + fileName, resuming from the bytes already saved when
 * the server sends only the rest (206); a whole file (200) is written from the start. It
 * reports through owner.listener with status 0 while running, 1 when finished, 2 on failure and 3
 * when cancelled.
 */
class DownloadRunnable implements Runnable {

    final DownloadTask owner;

    DownloadRunnable(final DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DownloadResult result = new DownloadResult();
        HttpURLConnection connect = null;
        InputStream inputStream = null;
        RandomAccessFile outputStream = null;
        try {
         result.status = 0;
         result.progress = 0;
            URL url = new URL(owner.url);
            File saveFilePath = new File(owner.savePath);
            if (! saveFilePath.exists()) {
                saveFilePath.mkdirs();
            }
            // The path is joined with no separator, so savePath must end with one.
            File saveFilePathName = new File(owner.savePath + owner.fileName);
            long filesize = saveFilePathName.length();
            Log.v("DownLoadFile", "mDownLoadRunnable size:" + filesize);
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestMethod("POST");
            connect.setConnectTimeout(10000);
            connect.setReadTimeout(10000);
            // The Range header asks for bytes from the current file length onward, so a partial
            // file is resumed rather than rewritten.
            connect.setRequestProperty("Range", "bytes=" + filesize + "-");
            int responseCode = connect.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                // The server ignored the Range header and sends the whole file, so it is written
                // from the start over the partial one.
                filesize = 0;
            }
            long length = filesize + connect.getContentLength();
            // Example: 512 bytes on disk and 1536 bytes still to come give 25.
            result.progress = (int) ((filesize / (float) length) * 100);
            owner.listener.onResult(result);
            Log.v("DownLoadFile", "mDownLoadRunnable length:" + length);
            boolean complete = false;
            if (!(responseCode >= 200 && responseCode < 300)) {
            } else {
                inputStream = connect.getInputStream();
                outputStream = new RandomAccessFile(
                        saveFilePathName, "rw");
                Log.v("DownLoadFile", "mDownLoadRunnable size:" + filesize);
                    // A resumed download (206) starts at the old end of the file, so the saved
                    // bytes are kept.
                    outputStream.seek(filesize);        // 断点开始点
                    byte[] buffer = new byte[1024];
                    int numread;
                    while (true) {
                        numread = inputStream.read(buffer);
                        Log.v("DownLoadFile", "mDownLoadRunnable numread:" + numread);

                        filesize += numread;
                        int percent = (int) ((filesize / (float) length) * 100);
                        // Reports only when the percent rises at least one point, e.g. from 40 to
                        // 41. lastPercent lives on the task, so it carries over to later runs.
                        if(percent >= owner.lastPercent + 1){
                            owner.lastPercent = percent;
                            result.progress = percent;
                            owner.listener.onResult(result);
                        }
                        Log.v("DownLoadFile", "mDownLoadRunnable:" + numread);
                        if (numread <= 0) {
                            Log.v("DownLoadFile", "mDownLoadRunnable finish");
                            result.status = 1;
                            result.progress = percent;
                            owner.listener.onResult(result);
                            // Marking the task cancelled after success is harmless, because status
                            // is already 1 and the cancel branch below is skipped.
                            owner.cancelled=true;
                            break;
                        }
                        outputStream.write(buffer, 0, numread);
                        if(owner.cancelled){
                            break;
                        }
                    }
            // Status 3 only when the loop stopped on cancel, not after a finished read.
            if (result.status != 1 && owner.cancelled){
                            result.status = 3;
                            owner.listener.onResult(result);
                        }
                complete = true;
            }if (! complete) {
                result.status = 2;
                owner.listener.onResult(result);
            }
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            result.status = 2;
            owner.listener.onResult(result);
        } catch (final IOException e) {
            e.printStackTrace();
            result.status = 2;
            owner.listener.onResult(result);
        } catch (final Throwable e) {
            // report the failure before passing the unchecked error on
            result.status = 2;
            owner.listener.onResult(result);
            // Rethrown after status 2 is reported, so the thread still ends with the error.
            throw e;
        } finally {
            if( inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
