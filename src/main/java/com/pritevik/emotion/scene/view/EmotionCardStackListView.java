/*
 * A horizontal list of scene card stacks that centres one card, snaps scrolling to whole card
 * widths and routes touches to the centred card first. Layout computes side offsets so a child can
 * sit in the middle, scrolls one card width in once, and picks the centre child as the active
 * card. Scroll callbacks become a progress value in card widths for a ProgressListener.
 * setIsScrollingState tells the SceneAdapter to defer reloads and either hides the centre card's
 * extra views or sends a message to EmotionCardListHandler 300 ms later.
 */
package com.pritevik.emotion.scene.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pritevik.emotion.data.ScreenMetrics;
import com.pritevik.emotion.listener.ProgressListener;
import com.pritevik.emotion.scene.adapter.SceneAdapter;
import com.pritevik.emotion.widget.HorizontalListView;

public class EmotionCardStackListView extends HorizontalListView implements HorizontalListView.OnScrollListener {
    private static final String LOG_TAG = "EmotionViewPager";

    private static final int SCROLL_STATE_IDLE = 1;

    private static final int MSG_SHOW_MORE = 1;

    private static final int SHOW_DELAY_MS = 300;

    /**
     * The card that receives touches first and whose extra views are shown or hidden. It is null
     * until a layout finds a centre child, and again after reset.
     */
    private EmotionCardStackView centerCard;

    private Handler handler = new EmotionCardListHandler(this);

    private boolean needsInitialScroll = true;

    private ProgressListener scrollListener;

    private Context context;

    private int panelHeight = 0;

    /**
     * Last scroll position in card widths; for example, 1.5 means one and a half cards.
     * scrollMoving sets it as a target and onScrollMoving sets it as reported progress.
     */
    private float percent = 0;

    public EmotionCardStackListView(Context context) {
        super(context);
        init(context);
    }

    public EmotionCardStackListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        needsInitialScroll = true;
        panelHeight = ScreenMetrics.getPanelHeight();
        // Calls super so the list's own scroll callbacks reach this view; the public
        // setOnScrollListener here takes a ProgressListener instead.
        super.setOnScrollListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always forced to exactly panelHeight px, whatever the parent's height spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY));
    }

    // Sets the left and right offset so that a child can be centered.
    // Scrolls to the initial view to show it centered.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // For example, a 1080 px wide list with 600 px children gets (1080 - 600) / 2 = 240 px per
        // side.
        setLeftAndRightOffset((getWidth() - getChildWidth()) / 2);
        // Once the offset is set, the initial scrolling can adjust the view
        if (needsInitialScroll) {
            // must only happen once, for the firstScroll
            scrollToPosition(1);
            needsInitialScroll = false;
        }
        if (centerCard == null) {
            // if nothing was set, it takes the center child
            centerCard = (EmotionCardStackView) (getCenterChild());
            if (centerCard != null) {
                centerCard.showAllView();
            }
        }
    }

    // Lets the center card intercept touch events before the list does
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return interceptCardTouch(event) || super.onInterceptTouchEvent(event);
    }

    // Lets the center card handle touch events before the list does
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dispatchCardTouch(event) || super.onTouchEvent(event);
    }

    // intercepts the card event, and does not continue unless the card is not
    // handling the touch event
    private boolean interceptCardTouch(MotionEvent event) {
        if (centerCard != null) {
            return centerCard.interceptTouchEvent(event);
        } else {
            return false;
        }
    }

    private boolean dispatchCardTouch(MotionEvent event) {
        if (centerCard != null) {
            return centerCard.touchEvent(event);
        } else
            return false;
    }

    /**
     * Looks up which child is under the view's centre and does nothing if there is none. If the
     * centre card changed, the old card's extra views are hidden before the new card shows all its
     * views; if it did not change, the same card is shown again.
     */
    final void updateCenterCard() {
        EmotionCardStackView centerChild = (EmotionCardStackView) (getCenterChild());
        if (centerChild == null) {
            return;
        }
        if (centerCard != centerChild) {
            if (centerCard != null) {
                centerCard.hideMoreView();
            }
            centerCard = centerChild;
            centerCard.showAllView();
        } else if (centerCard != null) {
            centerCard.showAllView();
        }
    }

    // Snaps the scroll position to a multiple of the item width
    @Override
    protected int computeSnapScrollX(int scrollX) {
        // Rounds the target down to a multiple of itemWidth after adding a direction-based bias.
        // Moving right adds 0.7 of a width, so passing about 30% of a card advances to it; moving
        // left adds 0.3. For example, with a width of 600, a current scroll of 0 and a target of
        // 200: 200 + 420 = 620, and 620 / 600 = 1, giving 600. A width of 0 returns 0 to avoid
        // dividing by zero.
        return itemWidth == 0 ? 0 : (int) (scrollX + (scrollX - getScrollX() > 0 ? 0.7D
                : 1 - 0.7D) * itemWidth) / itemWidth * itemWidth;
    }

    public View getCenterChild() {
        return getChild(getWidth() / 2, getHeight() / 2);
    }

    public int getCenterChildPosition() {
        return getChildPosition(getWidth() / 2, getHeight() / 2);
    }

    public void setOnScrollListener(ProgressListener pScrollListener) {
        scrollListener = pScrollListener;
    }

    /**
     * 根据位置滚动 --> 表情翻页
     *
     * @param pScreenIndex
     */
    public void scrollToPosition(int pScreenIndex) {
        Log.d(LOG_TAG, "scrollToPosition -> position = " + pScreenIndex);
        // The index is passed as the fraction in card widths, so index 2 scrolls to 2 x child
        // width. Showing the centre card's extra views is then scheduled.
        scrollMoving(pScreenIndex);
        scheduleShowMore(true);
    }

    /**
     * 根据屏幕占的百分比滚动 --> 移动ListView
     *
     * @param pPercent
     */
    public void scrollMoving(float pPercent) {
        Log.d(LOG_TAG, "scrollMoving -> percent = " + pPercent);
        // Changes under 0.01 of a card are ignored. Because onScrollMoving also updates percent, a
        // request that matches the current reported progress does nothing.
        if (!isNearlyEqual(percent, pPercent)) {
            percent = pPercent;
            // For example, 600 px children and 1.5 give 900 px.
            int toScroll = (int) (getChildWidth() * pPercent);
            if (toScroll != getScrollX()) {
                scrollTo(toScroll, 0);
            }
        }
    }

    private boolean isNearlyEqual(float theFirst, float theSecond) {
        return Math.abs(theFirst - theSecond) < 0.01;
    }

    @Override
    public void onScrollBegin() {
        if (scrollListener != null) {
            scrollListener.onScrollStart();
        }
    }

    @Override
    public void onScrollMoving(int pScrollX) {
        if (scrollListener != null) {
            int childWidth = getChildWidth();
            if (childWidth != 0) {
                // Rounds to two decimals: a scrollX of 950 with 600 px children is 1.5833,
                // reported as 1.58. With a child width of 0, the previous percent is reported
                // again.
                percent = (float) Math.round((float) pScrollX / childWidth * 100) / 100;
            }
            scrollListener.onProgress(percent);
        }
    }

    @Override
    public void onScrollEnd() {
        if (scrollListener != null) {
            scrollListener.onScrollEnd();
        }
    }

    public void setIsScrollingState(boolean isScrolling) {
        // Stopping schedules the extra views to show after 300 ms, and starting hides them at
        // once. The adapter, when set and assumed to be a SceneAdapter, is told too so it can
        // queue card reloads.
        scheduleShowMore(!isScrolling);
        if (adapter != null) {
            ((SceneAdapter) adapter).setScrolling(isScrolling);
        }
    }

    private void scheduleShowMore(boolean pIsShow) {
        // A pending show is cancelled first, so only the latest request counts and a quick
        // stop-then-start does not show the views mid-scroll.
        if (handler.hasMessages(MSG_SHOW_MORE)) {
            handler.removeMessages(MSG_SHOW_MORE);
        }
        if (pIsShow) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_MORE, SHOW_DELAY_MS);
        } else if (centerCard != null) {
            centerCard.hideMoreView();
        }
    }

    public void reset() {
        if (null != centerCard) {
            centerCard.hideMoreView();
        }
        // Clearing the card lets the next layout pick the centre child again.
        centerCard = null;
    }
}
