/*
 * Exit animation that shrinks a view to nothing around its own center while fading it from opaque
 * to transparent. The base constructor calls addOutAnimation with an empty view array, which this
 * class does not read, and the other three hooks add nothing.
 */
package com.pritevik.emotion.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 *
 * 以图片中心为中心逐渐缩小图片，直到图片大小为0，同时动画逐渐消失
 *
 */
public class ShrinkFadeOut extends InOutAnimationSet {

	public ShrinkFadeOut(int duration) {
		super(Direction.OUT, duration, new View[0]);
	}

	@Override
	protected void addInAnimation(View[] views) {
		// none
	}

	@Override
	protected void addOutAnimation(View[] views) {
		// A pivot of 0.5 relative to the view's own size on both axes keeps the center fixed while
		// the view shrinks.
		addAnimation(new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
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
