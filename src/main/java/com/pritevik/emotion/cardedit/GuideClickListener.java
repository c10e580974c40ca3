package com.pritevik.emotion.cardedit;

import android.view.View;
import android.view.ViewGroup;

import com.pritevik.emotion.data.EmotionPreferences;

class GuideClickListener implements View.OnClickListener {
    final ViewGroup group;
    final EmotionCardEditAcivity activity;
    final int position;
    GuideClickListener(EmotionCardEditAcivity activity, int position, ViewGroup group) {
        this.activity = activity;
        this.position = position;
        this.group = group;
    }

    /**
     * Stores position as the card guide version, then detaches the guide layout and clears the
     * field so it is not reused.
     */
    @Override
    public void onClick(View v) {
        EmotionPreferences.getInstance(activity).setCardGuideVersion(position);
        group.removeView(activity.newbieGuideLayout);
        activity.newbieGuideLayout = null;
    }

}
