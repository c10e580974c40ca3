/*
 * Moves the card editor's bottom panel and card bitmap layout from a float ValueAnimator on every
 * frame, both offsets scaled by bottomViewHeight.
 */
package com.pritevik.emotion.cardedit;

import android.animation.ValueAnimator;

class HideTranslationListener implements ValueAnimator.AnimatorUpdateListener {
    final EmotionCardEditAcivity activity;
    HideTranslationListener(EmotionCardEditAcivity activity) {
        this.activity = activity;
    }

    /**
     * Unlike the other update listener, this one moves the card only while it is already offset; a
     * card at 0 stays put.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values; an int animator would make this cast throw.
        float val = (Float) animation.getAnimatedValue();
        // With val 0.25 and bottomViewHeight 400, the panel sits 300 px down and an offset card
        // 100 px up.
        activity.bottomLayout.setTranslationY((1 - val) * activity.bottomViewHeight);

        if(activity.cardBitmapLayout.getTranslationY() != 0) {
            activity.cardBitmapLayout.setTranslationY((-val) * activity.bottomViewHeight);
        }

    }
};
