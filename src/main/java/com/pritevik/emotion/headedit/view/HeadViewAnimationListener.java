/*
 * An animation listener that, when the animation starts, calls the head view's
 * headController.prepareShow and then the view's show. The end and repeat callbacks do nothing.
 */
package com.pritevik.emotion.headedit.view;

import android.view.animation.Animation;

class HeadViewAnimationListener implements Animation.AnimationListener {
    HeadViewAnimationListener(EmotionHeadView headview) {
    	this.headView = headview;
    }

    final EmotionHeadView headView;

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.headView.headController.prepareShow();
        this.headView.show();
    }
}
