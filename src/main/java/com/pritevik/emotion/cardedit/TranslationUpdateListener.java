/*
 * Animator update callback that slides the bottom layout, and optionally the card, by fractions of
 * the bottom view height.
 */
package com.pritevik.emotion.cardedit;

import android.animation.ValueAnimator;

class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final boolean moveCard;
    final EmotionCardEditAcivity activity;
    TranslationUpdateListener(EmotionCardEditAcivity activity, boolean moveCard) {
        this.activity = activity;
        this.moveCard = moveCard;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires the animator to produce Float values.
        float val = (Float) animation.getAnimatedValue();
        // The layout offset is (1 - val) times the height and the card offset is -val times it;
        // with height 200 and val 0.25, the layout sits at 150 and the card at -50.
        activity.bottomLayout.setTranslationY((1 - val) * activity.bottomViewHeight);
        if (moveCard) {
            activity.cardBitmapLayout.setTranslationY((-val) * activity.bottomViewHeight);
        }
    }
}
