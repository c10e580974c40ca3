/*
 * Declares one no-argument callback, onReload, for implementers to handle a reload.
 */
package com.pritevik.emotion.listener;

public interface ReloadListener {
    public void onReload();
}
