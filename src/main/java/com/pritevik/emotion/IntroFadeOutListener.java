/*
 * Waits for the intro's fade-out to end, then detaches the activity's intro layout from the shared
 * static floatLayout and clears the activity's field. Only onAnimationEnd acts; start and repeat
 * are empty.
 */
package com.pritevik.emotion;

import android.view.animation.Animation;

/**
 * Removes the faded-out intro, which would otherwise stay on top, invisible, and take the touches.
 */
class IntroFadeOutListener implements Animation.AnimationListener {
    final EmotionSmileyActivity activity;

    IntroFadeOutListener(EmotionSmileyActivity a) {
        activity = a;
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
        EmotionSmileyActivity.floatLayout.post(new Runnable() {
            public void run() {
                EmotionSmileyActivity.floatLayout.removeView(activity.introLayout);
                // The field is cleared only after removeView has used it, so code reading
                // introLayout later must expect null.
                activity.introLayout = null;
            }
        });
    }
}
