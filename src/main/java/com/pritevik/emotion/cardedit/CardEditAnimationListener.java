/*
 * Animation callback that exits the editor when an animation ends, reaching the activity through
 * the AnimatedClickListener that created it; start and repeat events are ignored.
 */
package com.pritevik.emotion.cardedit;

import android.view.animation.Animation;

class CardEditAnimationListener implements Animation.AnimationListener {
    final AnimatedClickListener clickListener;
    CardEditAnimationListener(AnimatedClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        clickListener.activity.exitEditor();
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }
}
