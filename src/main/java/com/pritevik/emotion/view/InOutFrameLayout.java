/*
 * Frame layout whose visibility follows InOutAnimationSet animations: shown when one starts, and
 * at its end hidden as GONE for direction OUT or shown otherwise; other animations leave
 * visibility unchanged.
 */
package com.pritevik.emotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.pritevik.emotion.animation.InOutAnimationSet;

public class InOutFrameLayout extends FrameLayout {

	private Animation animation;
	public InOutFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public InOutFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InOutFrameLayout(Context context) {
		super(context);
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if (animation instanceof InOutAnimationSet) {
			if (((InOutAnimationSet) animation).direction == InOutAnimationSet.Direction.OUT) {
				setVisibility(View.GONE);
			} else {
				setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		if (animation instanceof InOutAnimationSet) {
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Records the animation for the start and end callbacks and requests a redraw from the root
	 * view, without passing it to the superclass.
	 */
	@Override
	public void startAnimation(Animation anim) {
		this.animation = anim;
		this.getRootView().postInvalidate();
	}
}
