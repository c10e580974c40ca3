package com.pritevik.emotion.settings.model;

/**
 * Progress report of a font download.
 */
public class DownloadResult {
    /** 0 running, 1 done, 2 failed, 3 cancelled */
    public int status;
    /** percent downloaded */
    public int progress;
}
