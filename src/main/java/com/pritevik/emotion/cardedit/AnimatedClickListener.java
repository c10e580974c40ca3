/*
 * Click handler that asks the activity to hide its bottom layout, handing it a
 * CardEditAnimationListener whose end callback exits the editor.
 */
package com.pritevik.emotion.cardedit;

import android.view.View;

class AnimatedClickListener implements View.OnClickListener{
    final EmotionCardEditAcivity activity;
    AnimatedClickListener(EmotionCardEditAcivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideBottomLayout(new CardEditAnimationListener(this));
    }

}
