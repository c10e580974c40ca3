/*
 * Image button whose visibility follows InOutAnimationSet animations: made visible when one
 * starts, then GONE at the end for direction OUT or visible otherwise.
 */
package com.pritevik.emotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.pritevik.emotion.animation.InOutAnimationSet;

public class InOutImageButton extends ImageButton {

	private Animation animation;
	public InOutImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public InOutImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InOutImageButton(Context context) {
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
	 * Starts the animation through the superclass, then records it so the start and end callbacks
	 * can read its direction, and asks the root view to redraw.
	 */
	@Override
	public void startAnimation(Animation anim) {
		super.startAnimation(anim);
		this.animation = anim;
		this.getRootView().postInvalidate();
	}
}
