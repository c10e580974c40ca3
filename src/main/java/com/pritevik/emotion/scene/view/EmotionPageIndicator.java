/*
 * Shows one coloured tab per scene in a horizontal strip and treats its scroll position as a
 * fractional tab index, where 1.5 lies halfway between the centres of tabs 1 and 2.
 * getPercentForScrollX and getScrollXForPercent convert between that index and scrollX using tab
 * centres measured from tab 0's centre. Scrolling reports the index to progressListener, and
 * scrollMoving lets another component drive the strip. onLayout pads the row so the end tabs can
 * sit centred, and fling, click and spring-back land on a centred tab.
 */
package com.pritevik.emotion.scene.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.emotion.R;
import com.pritevik.emotion.listener.ProgressListener;
import com.pritevik.emotion.scene.model.EmotionScene;
import com.pritevik.emotion.widget.HorizontalOverScrollView;

import java.util.ArrayList;

public class EmotionPageIndicator extends HorizontalOverScrollView implements
		View.OnClickListener, HorizontalOverScrollView.OnScrollListener {
	private static final int SCROLL_DURATION = 300;
	private static final String TAG = "EmotionPageIndicator";

	private ArrayList<EmotionScene> pages = new ArrayList<EmotionScene>();
	private LinearLayout container;
	private Context context;
	private int childMargin = 0;

	private ProgressListener progressListener;

	/**
	 * Last fractional tab index applied or reported; onClick compares a tab's position with it.
	 */
	private float currentPosition = 0;

	private static final int INITIAL_POSITION = 1;

	private static final CharSequence EMPTY_TEXT = "";

	/**
	 * Cleared after onLayout first finds tabs, so only that first layout jumps to tab 1.
	 */
	private boolean needsInitialScroll;

	private static final int[] INDICATOR_DRAWABLES = {
			R.drawable.emotion_indicator_yellow_selector,
			R.drawable.emotion_indicator_red_selector,
			R.drawable.emotion_indicator_green_selector,
			R.drawable.emotion_indicator_blue_selector,
			R.drawable.emotion_indicator_purple_selector,
			R.drawable.emotion_indicator_yellow2_selector,
			R.drawable.emotion_indicator_orange_selector,
			R.drawable.emotion_indicator_green2_selector,
			R.drawable.emotion_indicator_blue2_selector,
			R.drawable.emotion_indicator_purple2_selector, };
	private static final int[] INDICATOR_COLORS = {
			R.color.emotion_indicator_yellow_color,
			R.color.emotion_indicator_red_color,
			R.color.emotion_indicator_green_color,
			R.color.emotion_indicator_blue_color,
			R.color.emotion_indicator_purple_color,
			R.color.emotion_indicator_yellow2_color,
			R.color.emotion_indicator_orange_color,
			R.color.emotion_indicator_green2_color,
			R.color.emotion_indicator_blue2_color,
			R.color.emotion_indicator_purple2_color, };

	public EmotionPageIndicator(Context context) {
		super(context);
		initView(context);
	}

	public EmotionPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmotionPageIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		needsInitialScroll = true;
		this.context = context;
		childMargin = context.getResources().getDimensionPixelSize(
				R.dimen.emotin_indicator_child_margin);
		container = new LinearLayout(context);
		this.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// Registers this view for its own scroll callbacks, so onScrollBegin and onScrollEnd below
		// reach progressListener.
		setOnScrollListener(this);
	}

	/**
	 * Copies the list's elements, so later changes to the caller's list need another call.
	 */
	public synchronized void setList(ArrayList<EmotionScene> list) {
		pages.clear();
		pages.addAll(list);
		populateTabs();
	}

	private void populateTabs() {
		container.removeAllViews();
		for (int i = 0; i < pages.size(); i++) {
			EmotionScene subItem = pages.get(i);

			IndicatorTab aTab = new IndicatorTab(context, i, subItem
					.getName());
			aTab.setOnClickListener(this);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
			params.setMargins(childMargin, 0, childMargin, 0);
			container.addView(aTab, i, params);
		}
	}

	public void setOnScrollListener(ProgressListener l) {
		progressListener = l;
	}

	/**
	 * scrollTo reaches onScrollChanged, which recomputes currentPosition from the offset when a
	 * listener is set.
	 */
	public void scrollToPosition(int position) {
		currentPosition = position;
		scrollTo(getScrollXForPercent(position), 0);
	}

	public void scrollMoving(float index) {
		// Changes under 0.01, the step getPercentForScrollX rounds to, are skipped, so an index
		// echoed back from onProgress does not scroll again. Setting isBeingDragged keeps
		// computeScroll from springing back while the strip is driven from outside.
		if (!isNearlyEqual(index, currentPosition)) {
			isBeingDragged = true;
			currentPosition = index;
			scrollTo(getScrollXForPercent(index), 0);
			Log.d(TAG, "scrollMoving -> getScrollX() = " + getScrollX());
		}
	}

	private boolean isNearlyEqual(float f1, float f2) {
		return Math.abs(f1 - f2) < 0.01;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (progressListener != null) {
			currentPosition = getPercentForScrollX(l);
			progressListener.onProgress(currentPosition);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int w, int h) {
		super.onLayout(changed, l, t, w, h);

		final int tabCount = container.getChildCount();

		if (tabCount > 0) {
			// The padding lets scrollX 0 centre the first tab, and the matching right padding does
			// the same for the last tab at the far end. With a 720-pixel view, a 120-pixel tab and
			// a margin of 10, the padding is 290, so the tab spans 300 to 420 with its centre at
			// 360.
			int paddingLeft = (getWidth() - container.getChildAt(0).getWidth())
					/ 2 - childMargin;
			int paddingRight = (getWidth() - container.getChildAt(tabCount - 1)
					.getWidth()) / 2 - childMargin;
			container.setPadding(paddingLeft, 0, paddingRight, 0);

			if (needsInitialScroll) {
				scrollToPosition(INITIAL_POSITION);
				needsInitialScroll = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		IndicatorTab childSelected = (IndicatorTab) v;
		int position = childSelected.getPosition();
		// Only a click on the tab the strip rests on exactly does not scroll; at 2.7 tab 2 scrolls.
		if (currentPosition != position) {
			smoothScrollToX(getScrollXForPosition(position));
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Once scroller motion ends and no drag is active, a resting scrollX that is not a snapped
		// tab position springs back to one.
		if (!scroller.computeScrollOffset()) {
			int plainX = getScrollX();
			int finalX = getScrollXFromFinalX(plainX);
			if (!isBeingDragged && plainX != finalX) {
				springBackToBounds();
			}
		}
	}

	@Override
	protected void springBackToBounds() {
		int finalX = getScrollXFromFinalX(getScrollX());
		// Equal min and max bounds make springBack settle exactly on the snapped position.
		if (scroller.springBack(getScrollX(), getScrollY(), finalX, finalX, 0,
				0)) {
			postInvalidate();
		}
	}

	@Override
	public void fling(int velocityX) {
		if (getChildCount() > 0) {

			int width = getWidth() - getPaddingRight() - getPaddingLeft();
			int right = getChildAt(0).getWidth();
			velocityX = scaleFlingVelocity(velocityX);
			// The fling, at a quarter of the velocity and with half a view of overscroll, only
			// yields a landing point, which is snapped to a tab and replaced by a 300 ms scroll
			// there.
			scroller.fling(getScrollX(), getScrollY(), velocityX, 0, 0,
					Math.max(0, right - width), 0, 0, width / 2, 0);
			int finalX = scroller.getFinalX();
			finalX = getScrollXFromFinalX(finalX);
			scroller.startScroll(getScrollX(), getScrollY(), finalX
					- getScrollX(), 0, SCROLL_DURATION);
			postInvalidate();
		}
	}

	private int scaleFlingVelocity(int velocityX) {
		return velocityX / 4;

	}

	@Override
	public int getScrollXFromFinalX(int finalX) {
		// Out-of-range values clamp to 0 or getMaxScrollX; otherwise the tab under the view's
		// centre is centred. A tab at left 300 and width 120 in a 720-pixel view gives 300 - 300 =
		// 0, and no tab found gives 0.
		int scrollX = 0;

		if (finalX <= 0) {
			return 0;
		}
		if (finalX >= getMaxScrollX()) {
			return getMaxScrollX();
		}
		int index = findTabAt(getWidth() / 2 + finalX);
		if (index != -1) {
			View child = container.getChildAt(index);
			scrollX = child.getLeft() - (getWidth() - child.getWidth()) / 2;
		}
		return scrollX;
	}

	/**
	 * Each tab's range includes its margins, so neighbouring ranges share a boundary point, and
	 * the lower index wins there.
	 */
	private int findTabAt(int x) {
		final int tabCount = container.getChildCount();
		for (int tabIndex = 0; tabIndex < tabCount; tabIndex++) {
			final View child = container.getChildAt(tabIndex);
			if (x >= child.getLeft() - childMargin
					&& x <= child.getRight() + childMargin) {
				return tabIndex;
			}
		}
		return -1;
	}

	private float getPercentForScrollX(int scrollX) {
		float percent = 0;
		int childCount = container.getChildCount();

		if (childCount != 0) {
			int start = getTabCenter(0);
			// With centre offsets 0, 200 and 400, a scrollX of 300 gives 1 + 100 / 200 = 1.5.
			// Values beyond the last centre give the last index. The result is rounded to two
			// decimals.
			if (scrollX > getTabCenter(childCount - 1) - start) {
				percent = childCount - 1;
			}
			// A scrollX below zero matches no pair and leaves 0.
			for (int i = 0; i < childCount - 1; i++) {
				if (scrollX >= getTabCenter(i) - start
						&& scrollX <= getTabCenter(i + 1) - start) {
					percent = i
							+ (float) (scrollX - (getTabCenter(i) - start))
							/ (getTabCenter(i + 1) - getTabCenter(i));
					break;
				}
			}
			return (float) Math.round(percent * 100) / 100;
		}
		return percent;
	}

	/**
	 * Inverse of getPercentForScrollX: values at or below 0 give 0, and values past the last tab
	 * clamp to it. With centre offsets 0, 150 and 350, 1.25 gives 150 + 200 * 0.25 = 200.
	 */
	private int getScrollXForPercent(float percent) {

		int scrollX = 0;
		Log.d(TAG, "getScrollXFromPercent -> percent = " + percent);
		int childCount = container.getChildCount();
		if (childCount != 0 && !(percent <= 0)) {
			percent = Math.min(percent, childCount - 1);
			scrollX = getTabCenter((int) percent) - getTabCenter(0);
			float remainder = percent - (int) percent;
			if (remainder != 0) {
				// The compound assignment truncates the interpolated part to an int.
				scrollX += (getTabCenter((int) (percent + 1)) - getTabCenter((int) percent))
						* remainder;
			}
		}
		return scrollX;
	}

	/**
	 * Whole-tab version used by onClick; a negative position gives 0.
	 */
	private int getScrollXForPosition(int position) {
		int childCount = container.getChildCount();
		if (childCount > 0 && position >= 0) {
			position = Math.min(position, childCount - 1);
			return getTabCenter(position) - getTabCenter(0);
		}
		return 0;
	}

	private int getTabCenter(int position) {
		View tab = container.getChildAt(position);
		int left = tab.getLeft();
		return (left + tab.getRight()) / 2;
	}

	private class IndicatorTab extends TextView {

		private int position;

		/**
		 * Styled through the tabPageIndicatorStyle theme attribute.
		 */
		public IndicatorTab(Context context) {
			super(context, null, R.attr.tabPageIndicatorStyle);
		}

		public IndicatorTab(Context context, int position, String title) {
			this(context);
			this.position = position;
			// Drawable and text colour both come from entry position % 10, so the palette repeats
			// every ten tabs.
			int drawable = INDICATOR_DRAWABLES[position
					% INDICATOR_DRAWABLES.length];
			this.setBackgroundResource(drawable);
			int textColor = INDICATOR_COLORS[position
					% INDICATOR_DRAWABLES.length];
			this.setTextColor(getResources().getColor(textColor));
			setText(title);
		}

		public int getPosition() {
			return position;
		}
	}

	@Override
	public void onScrollBegin() {
		if (progressListener != null)
			progressListener.onScrollStart();
	}

	@Override
	public void onScrollMoving(int scrollX) {

	}

	@Override
	public void onScrollEnd() {
		if (progressListener != null)
			progressListener.onScrollEnd();
	}
}
