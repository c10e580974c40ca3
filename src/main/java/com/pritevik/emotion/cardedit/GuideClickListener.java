/*
 * A click listener for the card editor's newbie guide, built with the guide version to persist and
 * the group that holds the guide layout.
 */
package com.pritevik.emotion.cardedit;

import android.view.View;
import android.view.ViewGroup;

import com.pritevik.emotion.data.EmotionPreferences;

class GuideClickListener implements View.OnClickListener {
    final ViewGroup group;
    final EmotionCardEditAcivity activity;
    /**
     * Written to EmotionPreferences on click exactly as the caller passed it at construction.
     */
    final int guideVersion;
    GuideClickListener(EmotionCardEditAcivity activity, int guideVersion, ViewGroup group) {
        this.activity = activity;
        this.guideVersion = guideVersion;
        this.group = group;
    }

    /**
     * Stores the card guide version, then detaches the guide layout and clears the
     * field so it is not reused.
     */
    @Override
    public void onClick(View v) {
        EmotionPreferences.getInstance(activity).setCardGuideVersion(guideVersion);
        group.removeView(activity.newbieGuideLayout);
        activity.newbieGuideLayout = null;
    }

}
