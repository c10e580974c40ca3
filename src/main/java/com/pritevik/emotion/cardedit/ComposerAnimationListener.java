/*
 * Animation callback for the composer icon: when the animation ends it clears the icon's
 * animation, runs an optional follow-up action, then collapses the composer.
 */
package com.pritevik.emotion.cardedit;

import android.util.Log;
import android.view.animation.Animation;

class ComposerAnimationListener implements Animation.AnimationListener {
    final Runnable runnable;
    final EmotionCardEditAcivity activity;
    ComposerAnimationListener(EmotionCardEditAcivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        Log.v("EmotionCardEditAcivity", "startComposerButtonClickedAnimations onAnimationEnd");
        activity.composerShowHideIcon.clearAnimation();
        // The follow-up may be null; when present it runs before collapseComposer, so it acts
        // before the composer collapses.
        if (runnable != null) {
            runnable.run();
        }
        activity.collapseComposer();
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }
}
