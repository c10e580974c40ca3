/*
 * Entry animation that grows a view from zero to full size around its center while fading it in.
 * Only addInAnimation adds anything; the base constructor calls it with an empty view array.
 */
package com.pritevik.emotion.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 *
 * 以图片中心为中心逐渐放大图片，直到图片恢复原始大小，同时动画逐渐显示
 *
 */
public class ZoomFadeIn extends InOutAnimationSet {

	public ZoomFadeIn(int duration) {
		super(Direction.IN, duration, new View[0]);
	}

	 
	@Override
	protected void addInAnimation(View[] views) {
		addAnimation(new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		// Both child animations run over the duration that the base constructor sets on the set
		// right after this method returns.
		addAnimation(new AlphaAnimation(0.0f, 1.0f));
	}

	@Override
	protected void addOutAnimation(View[] views) {
		// none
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
