/*
 * Dismisses the newbie guide on click: removes the clicked view from the activity's float layout,
 * drops the activity's reference to it and clears the "newbieGuideEmotionView" preference flag.
 */
package com.pritevik.emotion;

import android.view.View;

import com.pritevik.emotion.data.EmotionPreferences;

class NewbieGuideClickListener implements View.OnClickListener {
    final EmotionSmileyActivity activity;

    NewbieGuideClickListener(EmotionSmileyActivity a) {
        activity = a;
    }

    public void onClick(View view) {
        EmotionSmileyActivity.floatLayout.removeView(view);
        activity.newbieGuideView = null;
        EmotionPreferences.getInstance(activity.getBaseContext()).clearFlag("newbieGuideEmotionView");
    }
}
