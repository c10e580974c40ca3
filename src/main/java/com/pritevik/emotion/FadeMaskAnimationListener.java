/*
 * Listens to the mask's fade-out and, only when it ends, detaches the mask from its parent layout
 * on a later pass of the UI loop. The start and repeat callbacks do nothing, so an animation that
 * repeats removes the mask only once, at its final end.
 */
package com.pritevik.emotion;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Removes the clickable mask once it has faded out, so it stops blocking the intro beneath.
 */
class FadeMaskAnimationListener implements Animation.AnimationListener {
    final EmotionSmileyActivity activity;
    /**
     * The parent the mask is removed from; its post also supplies the queue the removal waits in.
     */
    final ViewGroup layout;
    final FrameLayout mask;

    FadeMaskAnimationListener(EmotionSmileyActivity a, ViewGroup layout, FrameLayout mask) {
        activity = a;
        this.layout = layout;
        this.mask = mask;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posted, because a view must not be removed while its animation is being dispatched.
        layout.post(new Runnable() {
            public void run() {
                layout.removeView(mask);
            }
        });
    }
}
