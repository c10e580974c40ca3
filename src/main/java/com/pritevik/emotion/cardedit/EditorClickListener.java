/*
 * Click handler that forwards every click, whatever view it came from, to the activity's
 * toggleComposer.
 */
package com.pritevik.emotion.cardedit;

import android.view.View;

class EditorClickListener implements View.OnClickListener {
    final EmotionCardEditAcivity activity;
    EditorClickListener(EmotionCardEditAcivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.toggleComposer();
    }
}
