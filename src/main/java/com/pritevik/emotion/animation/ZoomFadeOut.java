/*
 * Exit animation that enlarges a view to five times its size around its center while fading it
 * out. The base constructor calls addOutAnimation with an empty view array, and the other hooks
 * add nothing.
 */
package com.pritevik.emotion.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 *
 * 以图片中心为中心放大图片，同时动画逐渐消失
 *
 */
public class ZoomFadeOut extends InOutAnimationSet {

	public ZoomFadeOut(int duration) {
		super(Direction.OUT, duration, new View[0]);
	}

	@Override
	protected void addInAnimation(View[] views) {
		// none
	}

	@Override
	protected void addOutAnimation(View[] views) {
		addAnimation(new ScaleAnimation(1.0f, 5.0f, 1.0f, 5.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		addAnimation(new AlphaAnimation(1.0f, 0.0f));
	}

	@Override
	protected void addInAnimation(View[] views, int index) {
		// none
		
	}

	@Override
	protected void addOutAnimation(View[] views, int index) {
		// none
		
	}

}
