/*
 * Runs deferred card reloads for SceneAdapter. A message with what 1 calls onReload on every
 * queued listener and then empties the queue, unless the adapter is scrolling again by the time
 * the message arrives.
 */
package com.pritevik.emotion.scene.adapter;

import android.os.Handler;
import android.os.Message;

import com.pritevik.emotion.listener.ReloadListener;

import java.util.Iterator;

class ReloadHandler extends Handler {
    final SceneAdapter adapter;

    ReloadHandler(SceneAdapter pAdapter) {
        adapter = pAdapter;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1: {
                // If scrolling has resumed, the queue is kept so the cards reload after the next
                // stop.
                if (adapter.scrolling) {
                    return;
                }
                Iterator<ReloadListener> iterator = adapter.reloadListeners.iterator();
                while (iterator.hasNext()) {
                    ReloadListener listener = iterator.next();
                    listener.onReload();
                }
                adapter.reloadListeners.clear();
            }
            default:
                return;
        }
    }
}
