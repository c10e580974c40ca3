/*
 * Click listener that only asks the owning smiley activity to hide its intro.
 */
package com.pritevik.emotion;

import android.view.View;

class SmileyButtonClickListener implements View.OnClickListener {
    final EmotionSmileyActivity activity;

    SmileyButtonClickListener(EmotionSmileyActivity a) {
        activity = a;
    }

    public void onClick(View view) {
        activity.hideIntro();
    }
}
