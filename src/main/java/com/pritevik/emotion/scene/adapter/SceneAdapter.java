/*
 * Supplies one EmotionCardStackView per EmotionScene to a list and defers full card loading while
 * the list scrolls. While scrolling is set, getView binds each scene with setScene(..., false) and
 * queues the card as a ReloadListener. setScrolling(false) posts a reload message 200 ms later,
 * and ReloadHandler then calls onReload on the queued cards and clears the queue. The scrolling
 * flag and the listener list are package-visible so ReloadHandler can read and clear them.
 */
package com.pritevik.emotion.scene.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritevik.emotion.image.ImageLoader;
import com.pritevik.emotion.listener.ReloadListener;
import com.pritevik.emotion.scene.model.EmotionScene;
import com.pritevik.emotion.scene.view.EmotionCardStackView;

import java.util.ArrayList;

/**
 * One EmotionCardStackView per scene for the scene browser.
 */
public class SceneAdapter extends BaseAdapter {
    private static final String TAG = "EmotionSceneAdapter";

    private ArrayList<EmotionScene> scenes = new ArrayList<EmotionScene>();

    /**
     * Cards bound during a scroll that still wait for a full load. getView keeps at most one entry
     * per view.
     */
    ArrayList<ReloadListener> reloadListeners = new ArrayList<ReloadListener>();

    boolean scrolling = false;

    private static final int MSG_RELOAD = 1;

    private static final int RELOAD_DELAY_MS = 200;

    private Context context;

    private Handler handler = new ReloadHandler(this);

    private ImageLoader imageLoader;

    public SceneAdapter(Context pContext, ImageLoader pImageLoader) {
        context = pContext;
        imageLoader = pImageLoader;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter; a null
     * list makes addAll throw.
     */
    public synchronized void setScenes(ArrayList<EmotionScene> pScenes) {
        scenes.clear();
        scenes.addAll(pScenes);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmotionCardStackView cardView;
        if (convertView == null) {
            cardView = new EmotionCardStackView(context);
            cardView.setImageLoader(imageLoader);
        } else {
            // The cast assumes the list only recycles views that this adapter created.
            cardView = (EmotionCardStackView) convertView;
        }
        if (scrolling) {
            cardView.setScene(scenes.get(position), false);
            // A recycled view may already be queued from an earlier position. Removing it first
            // keeps one entry per view, so it reloads once, with its latest scene.
            if (reloadListeners.contains(cardView)) {
                reloadListeners.remove(cardView);
            }
            reloadListeners.add(cardView);
        } else {
            cardView.setScene(scenes.get(position), true);
        }
        return cardView;
    }

    @Override
    public int getCount() {
        return scenes.size();
    }

    @Override
    public EmotionScene getItem(int position) {
        return scenes.get(position);
    }

    public void setScrolling(boolean pScrolling) {
        scrolling = pScrolling;
        // A pending reload is cancelled on every call, so only the last stop triggers a reload,
        // and starting to scroll again within 200 ms cancels it.
        if (handler.hasMessages(MSG_RELOAD)) {
            handler.removeMessages(MSG_RELOAD);
        }
        if (!scrolling) {
            handler.sendEmptyMessageDelayed(MSG_RELOAD, RELOAD_DELAY_MS);
        }
    }
}
