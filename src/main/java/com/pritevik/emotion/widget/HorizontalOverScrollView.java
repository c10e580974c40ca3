/*
 * Scrolls one wide child horizontally and lets a drag stretch past either end.
 * onInterceptTouchEvent and onTouchEvent turn a move past the touch slop into a drag, and the drag
 * moves scrollX directly, clamped to half the view's width beyond 0 and getMaxScrollX. On release
 * the velocity chooses between fling and springBackToBounds. Both run on the shared OverScroller,
 * which computeScroll advances each frame. isScrolling is shared by notifyScrollBegin, endDrag and
 * computeScroll, so onScrollBegin and onScrollEnd fire once for a gesture together with its
 * animation.
 */
package com.pritevik.emotion.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Horizontally scrolling frame for one wide child, like HorizontalScrollView. A drag may pull the
 * content up to half the view's width past either end; on release the view flings or springs
 * back. Subclasses snap by overriding getScrollXFromFinalX, fling and springBackToBounds.
 */
public class HorizontalOverScrollView extends FrameLayout {
	/**
	 * Milliseconds used by the one-argument smoothScrollToX.
	 */
	private static final int ANIMATED_SCROLL_DURATION = 250;

	/**
	 * Begin and end bracket a drag together with the fling or spring back after it, and every
	 * scroller animation such as smoothScrollToX.
	 */
	public interface OnScrollListener {
		void onScrollBegin();

		void onScrollMoving(int scrollX);

		void onScrollEnd();
	}

	/**
	 * Drags, flings, spring backs and smooth scrolls all share this scroller. A new touch or a
	 * smoothScrollToX call stops whatever it was running with forceFinished.
	 */
	protected OverScroller scroller;
	/**
	 * True once a move passes touchSlop, or once a down lands on a running animation. It stays
	 * true until up or cancel, and computeScroll will not end the scroll while it holds.
	 */
	protected boolean isBeingDragged = false;

	private OnScrollListener scrollListener;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	/**
	 * The x of the last handled event. Each drag move scrolls by its difference from this value
	 * and then stores the new x, so the steps add up to the finger's travel.
	 */
	private float lastMotionX;
	/**
	 * True between onScrollBegin and onScrollEnd. It keeps begin from firing again on every
	 * animation frame.
	 */
	private boolean isScrolling = false;

	public HorizontalOverScrollView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalOverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalOverScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * All three constructors share this. The slop and the fling limits come already scaled to the
	 * screen density.
	 */
	private void init(Context context) {
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * The child is as wide as it wants to be, so it can be wider than this view.
	 */
	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// The parent's width spec is ignored; only the height follows the parent and padding.
		int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
				getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height);
		// An UNSPECIFIED width lets the child take the width it wants, so a child asking for 900
		// px inside a 300 px view is measured at 900.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightMeasureSpec);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// The cast holds because FrameLayout's layout params extend MarginLayoutParams.
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
				getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightMeasureSpec);
	}

	/**
	 * How far the child reaches past the view's inner width, never below 0.
	 */
	protected int getScrollRange() {
		if (getChildCount() == 0) {
			return 0;
		}
		// Example: a 900 px child in a 320 px view with 10 px padding on each side gives 900 - 300
		// = 600. A child narrower than the inner width gives 0.
		return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	public int getMaxScrollX() {
		return getScrollRange();
	}

	/**
	 * The position a motion ending at finalX settles at. The default only keeps it in bounds.
	 */
	public int getScrollXFromFinalX(int finalX) {
		// Example with a maximum of 600: -40 becomes 0, 650 becomes 600, and 250 stays. Callers
		// compare the result with getScrollX to find out whether the content is out of bounds.
		return Math.max(0, Math.min(finalX, getMaxScrollX()));
	}

	public void smoothScrollToX(int x) {
		smoothScrollToX(x, ANIMATED_SCROLL_DURATION);
	}

	/**
	 * A duration of 0 or less jumps straight to x.
	 */
	public void smoothScrollToX(int x, int duration) {
		// Stops any running fling or spring back, so the new motion starts from the current
		// position.
		scroller.forceFinished(true);
		if (duration <= 0) {
			// This jump bypasses the scroller, so computeScroll reports nothing to the listener
			// for it.
			scrollTo(x, getScrollY());
			return;
		}
		// Only x animates, since the y delta is 0. computeScroll applies the frames and sends
		// begin, moving and end.
		scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), 0, duration);
		postInvalidate();
	}

	/**
	 * A positive velocity moves the content toward larger scrollX.
	 */
	public void fling(int velocityX) {
		if (getChildCount() > 0) {
			// The inner width, without padding.
			int width = getWidth() - getPaddingRight() - getPaddingLeft();
			int right = getChildAt(0).getWidth();
			// The fling stays within 0 and the scroll range. An overX of half the inner width lets
			// it overshoot that far before the scroller pulls it back, and the y range is fixed at
			// 0.
			scroller.fling(getScrollX(), getScrollY(), velocityX, 0, 0, Math.max(0, right - width), 0, 0,
					width / 2, 0);
			postInvalidate();
		}
	}

	protected void springBackToBounds() {
		// springBack returns true only when the position lies outside 0..max and an animation
		// started. When it returns false there is nothing to draw.
		if (scroller.springBack(getScrollX(), getScrollY(), 0, getMaxScrollX(), 0, 0)) {
			postInvalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Runs once per drawn frame while the scroller is active, and each active frame posts
		// another invalidate to get the next one. The notifyScrollBegin call here also covers
		// animations that started without a drag, such as smoothScrollToX.
		if (scroller.computeScrollOffset()) {
			notifyScrollBegin();
			int x = scroller.getCurrX();
			if (x != getScrollX()) {
				scrollTo(x, getScrollY());
				notifyScrollMoving();
			}
			postInvalidate();
		} else if (isScrolling && !isBeingDragged) {
			isScrolling = false;
			if (scrollListener != null) {
				scrollListener.onScrollEnd();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The mask drops the pointer-index bits, so multi-touch variants of these actions still
		// match.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = event.getX();
			// A touch during a fling catches the content where it is.
			isBeingDragged = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				// Once the move passes the slop, returning true takes the event stream from the
				// child, and later events arrive in onTouchEvent.
				startDragIfMoved(event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		default:
			break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no child there is nothing to scroll. Returning false declines the whole gesture.
		if (getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// Every event, the down included, is recorded so that the velocity computed at up covers
		// the whole drag.
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			isBeingDragged = !scroller.isFinished();
			// Stops a running animation where it is, so the finger catches the content.
			scroller.forceFinished(true);
			lastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				startDragIfMoved(event);
			}
			if (isBeingDragged) {
				float x = event.getX();
				int overScroll = getWidth() / 2;
				// A finger moving left raises scrollX. Example: lastMotionX 200, x 180 and scrollX
				// 50 give newX 70.
				int newX = getScrollX() + (int) (lastMotionX - x);
				lastMotionX = x;
				// Example with a width of 400 and a maximum of 600: newX is clamped to the range
				// -200..800.
				scrollTo(Math.max(-overScroll, Math.min(newX, getMaxScrollX() + overScroll)), getScrollY());
				notifyScrollMoving();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				// Units of 1000 give pixels per second, capped at maxFlingVelocity.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				if (Math.abs(velocityX) > minFlingVelocity) {
					// Negated because a finger moving right, which has positive velocity, must
					// lower scrollX, while fling treats positive as toward larger scrollX.
					fling(-velocityX);
				} else if (getScrollXFromFinalX(getScrollX()) != getScrollX()) {
					springBackToBounds();
				}
			}
			// endDrag runs after the fling or spring back has started, so its scroller.isFinished
			// check tells whether the end notice must wait for computeScroll.
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel never flings; at most it springs back into place.
			if (isBeingDragged && getScrollXFromFinalX(getScrollX()) != getScrollX()) {
				springBackToBounds();
			}
			endDrag();
			break;
		default:
			break;
		}
		return true;
	}

	private void startDragIfMoved(MotionEvent event) {
		// Measured from the down x, because lastMotionX does not change before a drag starts.
		if (Math.abs(event.getX() - lastMotionX) > touchSlop) {
			isBeingDragged = true;
			// Resetting lastMotionX keeps the slop distance out of the first scroll step.
			lastMotionX = event.getX();
			if (getParent() != null) {
				// Keeps ancestors, such as a vertical scroller, from taking the rest of this
				// gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			notifyScrollBegin();
		}
	}

	/**
	 * Ends the scroll at once when the release started no animation; otherwise computeScroll ends
	 * it when the animation stops.
	 */
	private void endDrag() {
		isBeingDragged = false;
		if (velocityTracker != null) {
			// One tracker per gesture; onTouchEvent obtains a fresh one on the next event.
			velocityTracker.recycle();
			velocityTracker = null;
		}
		if (scroller.isFinished() && isScrolling) {
			isScrolling = false;
			if (scrollListener != null) {
				scrollListener.onScrollEnd();
			}
		}
	}

	private void notifyScrollBegin() {
		// The guard lets computeScroll call this on every frame while the listener hears begin
		// only once.
		if (!isScrolling) {
			isScrolling = true;
			if (scrollListener != null) {
				scrollListener.onScrollBegin();
			}
		}
	}

	private void notifyScrollMoving() {
		if (scrollListener != null) {
			scrollListener.onScrollMoving(getScrollX());
		}
	}
}
