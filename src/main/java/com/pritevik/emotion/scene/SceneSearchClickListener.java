/*
 * Search button handler; a tap runs openSearch, which clears the search badge and starts the
 * search screen for a result.
 */
package com.pritevik.emotion.scene;

import android.view.View;

class SceneSearchClickListener implements View.OnClickListener
{
    final EmotionSceneActivity activity;

    SceneSearchClickListener(EmotionSceneActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.openSearch();
    }
}
