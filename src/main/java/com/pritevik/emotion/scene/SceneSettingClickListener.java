/*
 * Settings button handler; a tap runs openSettings, which scales the settings circle and starts
 * the settings screen.
 */
package com.pritevik.emotion.scene;

import android.view.View;

class SceneSettingClickListener implements View.OnClickListener
{
    final EmotionSceneActivity activity;

    SceneSettingClickListener(EmotionSceneActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.openSettings();
    }
}
