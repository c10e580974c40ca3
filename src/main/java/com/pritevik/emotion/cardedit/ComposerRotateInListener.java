/*
 * Swaps the composer's show/hide icon to the close drawable when the rotate-in animation finishes;
 * the start and repeat callbacks do nothing.
 */
package com.pritevik.emotion.cardedit;

import android.view.animation.Animation;

import com.pritevik.emotion.R;

/**
 * Once the show/hide icon has rotated in, the composer is expanded and the icon becomes the close
 * icon.
 */
class ComposerRotateInListener implements Animation.AnimationListener {
    final EmotionCardEditAcivity activity;
    ComposerRotateInListener(EmotionCardEditAcivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The icon changes only at the very end, so the old share icon is the one seen turning
        // during the rotation.
        activity.composerShowHideIcon.setImageResource(R.drawable.emotion_share_close);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
