/*
 * Puts the share drawable back on the composer's show/hide icon once the rotate-out animation
 * ends; the start and repeat callbacks stay empty.
 */
package com.pritevik.emotion.cardedit;

import android.view.animation.Animation;

import com.pritevik.emotion.R;

/**
 * Once the show/hide icon has rotated out, the composer is collapsed and the icon is the share
 * icon again.
 */
class ComposerRotateOutListener implements Animation.AnimationListener {
    final EmotionCardEditAcivity activity;
    ComposerRotateOutListener(EmotionCardEditAcivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The icon changes after the rotation has finished, so the close icon is the one seen
        // turning out.
        activity.composerShowHideIcon.setImageResource(R.drawable.emotion_share_icon);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
