/*
 * Pages its children horizontally. onMeasure gives each child exactly the layout's size, onLayout
 * places the visible ones one width apart, and scrollX picks which one shows. Touch events drag
 * scrollX within the pages. On up or cancel the horizontal velocity chooses between snapToPage to
 * a neighbour and snapToDestination, and the Scroller animates the snap through computeScroll.
 * currentPage changes only in snapToPage, and onLayout restores it after a resize.
 */
package com.pritevik.emotion.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children out side by side, one page each at its own full size. A horizontal drag moves
 * the pages; on release a fling goes to the next or previous page, otherwise the layout snaps to
 * the page that covers most of it. Each page change is reported to the OnPageChangeListener.
 */
public class HorizontalScrollLayout extends ViewGroup {
    /** Fling speed in dp per second above which a release turns the page. */
    private static final int SNAP_VELOCITY_DP = 600;
    /**
     * Milliseconds of snap animation per pixel moved, so a full 720 px page takes 1440 ms.
     */
    private static final int SNAP_DURATION_PER_PX = 2;

    public interface OnPageChangeListener {
        void onPageChanged(int page);
    }

    private final Scroller scroller;
    private final int touchSlop;
    /**
     * SNAP_VELOCITY_DP in pixels per second; at density 2 it is 1200.
     */
    private final int snapVelocity;
    private VelocityTracker velocityTracker;
    private OnPageChangeListener pageChangeListener;
    private int currentPage = 0;
    private float lastMotionX;
    private float downX;
    private float downY;
    private boolean dragging;

    public HorizontalScrollLayout(Context context) {
        this(context, null);
    }

    public HorizontalScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        snapVelocity = (int) (SNAP_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setOnViewChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this layout's own size from the specs. Each child is then forced to exactly
        // that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int pageWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int pageHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(pageWidth, pageHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each page is as wide as the layout, and positions are relative to the layout.
        int width = r - l;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.layout(left, 0, left + width, b - t);
                left += width;
            }
        }
        // Keeps the current page in place when the size changes.
        if (scroller.isFinished()) {
            // Only while idle, so a running snap is not cut short.
            scrollTo(currentPage * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            lastMotionX = downX;
            // A down during a snap animation intercepts at once, so the touch catches the page.
            dragging = !scroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(event.getX() - downX);
            // A drag starts only when horizontal travel beats both the slop and the vertical
            // travel, so vertical gestures stay with the child. Example with a slop of 16: dx 20
            // and dy 30 is not a drag.
            if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                dragging = true;
            }
            break;
        default:
            // Up, cancel and any other action clear dragging and leave the events to the child.
            dragging = false;
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Stops a snap in progress at its current position.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            // The left edge of the last page; 0 with one child or none.
            int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
            int target = (int) (getScrollX() + lastMotionX - x);
            // Unlike HorizontalOverScrollView, a drag here can never pass the first or last page.
            scrollTo(Math.max(0, Math.min(maxScroll, target)), 0);
            lastMotionX = x;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Pixels per second, with no cap.
            velocityTracker.computeCurrentVelocity(1000);
            int velocityX = (int) velocityTracker.getXVelocity();
            // A fast swipe to the right goes back one page and a fast swipe to the left goes
            // forward one. Both are counted from currentPage, so one release moves at most one
            // page from it.
            if (velocityX > snapVelocity && currentPage > 0) {
                snapToPage(currentPage - 1);
            } else if (velocityX < -snapVelocity && currentPage < getChildCount() - 1) {
                snapToPage(currentPage + 1);
            } else {
                // A slow release, or a fling toward a missing neighbour, settles on the nearest
                // page.
                snapToDestination();
            }
            velocityTracker.recycle();
            velocityTracker = null;
            dragging = false;
            break;
        default:
            break;
        }
        return true;
    }

    /** Snaps to the page that covers more than half of the layout. */
    private void snapToDestination() {
        int width = getWidth();
        // The width is 0 before layout, and this check also keeps the division below from dividing
        // by zero.
        if (width > 0) {
            // Rounds to the nearest page. With a width of 720, scrollX 400 gives (400 + 360) / 720
            // = 1, and scrollX 350 gives 0.
            snapToPage((getScrollX() + width / 2) / width);
        }
    }

    private void snapToPage(int page) {
        // Clamped to a real page. With no children the upper bound is -1, so the result is 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        int delta = page * getWidth() - getScrollX();
        // The duration grows with the distance; a delta of 0 starts a zero-length scroll.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * SNAP_DURATION_PER_PX);
        invalidate();
        // currentPage and the listener change when the snap starts, not when it ends.
        if (page != currentPage) {
            currentPage = page;
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(page);
            }
        }
    }
}
