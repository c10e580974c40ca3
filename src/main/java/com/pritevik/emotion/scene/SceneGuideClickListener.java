/*
 * Handles a tap on the newbie guide: stores the guide version so showNewbieGuide skips it while
 * the resource value is unchanged, then detaches the overlay and clears guideLayout so the back
 * key no longer treats a guide as showing.
 */
package com.pritevik.emotion.scene;

import android.view.View;
import android.view.ViewGroup;

import com.pritevik.emotion.data.EmotionPreferences;

class SceneGuideClickListener implements View.OnClickListener {
    final EmotionSceneActivity activity;
    final int guideVersion;
    final ViewGroup container;

    SceneGuideClickListener(EmotionSceneActivity sceneActivity, int version, ViewGroup parent) {
        activity = sceneActivity;
        guideVersion = version;
        container = parent;
    }

    @Override
    public void onClick(View v) {
        EmotionPreferences.getInstance(activity).setSceneGuideVersion(guideVersion);
        container.removeView(activity.guideLayout);
        activity.guideLayout = null;
    }

}
