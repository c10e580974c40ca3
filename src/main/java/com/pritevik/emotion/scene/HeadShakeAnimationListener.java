/*
 * Links an animation's end to EmotionSceneActivity.openHeadEdit; repeats do not trigger it, only
 * the final end.
 */
package com.pritevik.emotion.scene;

import android.view.animation.Animation;

/**
 * Set on the head button's shake only. When the hint shake ends, head edit opens, as it does at
 * once on SmartBar devices.
 */
class HeadShakeAnimationListener implements Animation.AnimationListener {
    final EmotionSceneActivity activity;

    HeadShakeAnimationListener(EmotionSceneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Animation callbacks come on the UI thread, so openHeadEdit runs there.
        activity.openHeadEdit();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
