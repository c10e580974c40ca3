package com.pritevik.emotion.animation;

import android.view.View;
import android.view.animation.AnimationSet;

/**
 * This class sets up animation for a group of animations with a specific
 * direction.<br/>
 * To use the class, you need to:<br/>
 * 1. extend this class and override the addIn/OutAnimation() methods;<br/>
 * 2. call the constructor of InOutAnimationSet with {@link Direction} and duration.
 *
 */
public abstract class InOutAnimationSet extends AnimationSet {

	/**
	 * animation overall directions.<br/>
	 * Inner direction of the overall animation set is set up by overriding
	 * addIn/OutAnimation() methods, with specific value in {@link Direction}
	 */
	public enum Direction {
		IN,
		OUT
	}
	
	/**
	 * Records which add method ran at construction; changing it later does not alter the
	 * animations already added.
	 */
	public Direction direction;
	
	/**
	 * InOutAnimationSet constructor.<br/>
	 * Add sub animations in sub classes in this constructor<br/>
	 * according to the given {@link Direction}.
	 * @param direction
	 * @param duration
	 * @param views
	 */
	public InOutAnimationSet(Direction direction, long duration, View[] views) {
		// true makes every child animation share this set's interpolator, so one setInterpolator
		// call on the set governs all of them.
		super(true);
		this.direction = direction;
		
		// The abstract add methods run inside this constructor, before subclass fields are
		// initialised, so overrides may only rely on their arguments and static state.
		switch(this.direction) {
		case IN:
			addInAnimation(views);
			break;
		case OUT:
			addOutAnimation(views);
			break;
		default:
			// none;
		}
		// Set after the children are added; AnimationSet pushes its duration down to the children,
		// so subclasses need not set one.
		setDuration(duration);		
	}
	
	/**
	 * Same as the constructor above, but passes index through to the indexed add methods.
	 */
	public InOutAnimationSet(Direction direction, long duration, View[] views, int index) {
		super(true);
		this.direction = direction;
		
		switch(this.direction) {
		case IN:
			addInAnimation(views, index);
			break;
		case OUT:
			addOutAnimation(views, index);
			break;
		default:
			// none;
		}
		setDuration(duration);		
	}
	
	/**
	 * Implemented in subclasses, add 'in' animation in this method.
	 * @param views These view to be animated.
	 */
	protected abstract void addInAnimation(View[] views);
	
	/**
	 * Implemented in subclasses, add out animation in this method.
	 * @param views These view to be animated.
	 */
	protected abstract void addOutAnimation(View[] views);
	
	/**
	 * Implemented in subclasses, add 'in' animation in this method.
	 * @param views These view to be animated.
	 * @param index Index of the animation
	 */
	protected abstract void addInAnimation(View[] views, int index);
	
	/**
	 * Implemented in subclasses, add out animation in this method.
	 * @param views These view to be animated.
	 * @param index Index of the animation
	 */
	protected abstract void addOutAnimation(View[] views, int index);
}
