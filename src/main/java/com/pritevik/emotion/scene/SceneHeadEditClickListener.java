/*
 * Head button and SmartBar head view handler; a tap runs onHeadEditClicked, which scales the
 * circle and opens head edit with the thumbnail transition.
 */
package com.pritevik.emotion.scene;

import android.view.View;

class SceneHeadEditClickListener implements View.OnClickListener
{
    final EmotionSceneActivity activity;

    SceneHeadEditClickListener(EmotionSceneActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        activity.onHeadEditClicked();
    }
}
