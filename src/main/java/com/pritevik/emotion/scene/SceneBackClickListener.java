/*
 * Back button handler: reports the smile browse event, then finishes the scene activity, as the
 * back key does when no overlay shows.
 */
package com.pritevik.emotion.scene;

import android.view.View;

class SceneBackClickListener implements View.OnClickListener {
    final EmotionSceneActivity activity;

    SceneBackClickListener(EmotionSceneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.reportSmileBrowse();//统计
        activity.finish();
    }
}
