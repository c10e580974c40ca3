package com.pritevik.emotion.util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Once the circle's pop has ended, shows the icon on it with its own short pop.
 */
class ScaleEndListener implements Animation.AnimationListener {
    final ImageView rippleIv;

    ScaleEndListener(ImageView rippleIv) {
        this.rippleIv = rippleIv;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        rippleIv.setVisibility(View.VISIBLE);
        EmotionUtils.playScaleAnimation(rippleIv);
    }
}
