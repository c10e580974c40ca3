package com.pritevik.emotion.settings.download;

import com.pritevik.emotion.settings.callback.ResultCallback;

public class DownloadTask {

    private static final String LOG_TAG = "DownLoadFile";
    String url;
    String savePath;
    String fileName;
    private long fileSize;
    private Thread worker;
    int lastPercent = 0;
    ResultCallback listener;
    boolean cancelled;
    /**
     * Every worker thread runs this same runnable, which is bound to this task.
     */
    private Runnable runnable = new DownloadRunnable(this);

    public DownloadTask(String url, String savePath, String fileName) {
        super();
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;

    }

    public void setFileSize(final long fileSize)
    {
        this.fileSize = fileSize;
    }

    public void setListener(
            final ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Starts a worker only when none is alive, so repeated calls while downloading do nothing.
     * Restarting clears the cancel flag first.
     */
    public void start() {
        final boolean isRunning = worker != null ? worker.isAlive() : false;
        if (!isRunning) {
            restart();
        }
    }

    /**
     * The worker checks this flag after each written chunk. The reference is kept, so start()
     * creates a new thread only once this one has stopped, and two never write the same file.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private void restart() {
        cancelled = false;
        startWorker();
    }

    private void startWorker() {
        worker = new Thread(runnable);
        worker.start();
    }
}
