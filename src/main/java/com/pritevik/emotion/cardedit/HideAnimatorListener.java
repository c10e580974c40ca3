/*
 * Animator callback that, when the animation ends, hides the activity's bottom layout with GONE
 * and then forwards the end to an optional Animation listener.
 */
package com.pritevik.emotion.cardedit;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Animation;

/**
  *
  * @Description : we set the view to view.gone in this.
  *
  */
class HideAnimatorListener implements Animator.AnimatorListener {
    final Animation.AnimationListener listener;
    final EmotionCardEditAcivity activity;
    HideAnimatorListener(EmotionCardEditAcivity activity, Animation.AnimationListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.bottomLayout.setVisibility(View.GONE);
        // The chained listener receives null instead of an Animation, so it must not use its
        // argument; CardEditAnimationListener ignores it. Hiding comes first, so the layout is
        // already gone when that callback runs.
        if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

}
