/*
 * A mutable holder with three separate fields; no setter checks or links them, so a bitmap may be
 * set without a file, and a file without a bitmap.
 */
package com.pritevik.emotion.model;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Carries one image request: the source path or URL, the downloaded file and the decoded bitmap.
 */
public class ImageItem {
    /** source path or URL */
    private String path;
    /** downloaded file, null when the download failed */
    private File file;
    /** decoded or composed bitmap */
    private Bitmap bitmap;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Bitmap getBitmap() {
        // Returns the bitmap itself; this holder never recycles it, so that stays the caller's
        // task.
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
