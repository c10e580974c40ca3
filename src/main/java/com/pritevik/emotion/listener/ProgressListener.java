package com.pritevik.emotion.listener;

/**
 * Start, stop and progress callbacks; no range for the progress value is fixed here.
 */
public interface ProgressListener {
    /**
     * this method start the progress callback.
     */
    public void onScrollStart();
    
    /**
     * this method stop the progress callback.
     */
    public void onScrollEnd();
    
    /**
     * this method show progress in special view
     * 
     * @param progress
     *            Progress value
     */
    public void onProgress(float progress);
}
