/*
 * Custom view that draws a simple face (two rounded squares, a mouth and two end dots) and lets a
 * vertical drag bend the mouth to pick one of three moods. Touch events pass from TouchListener
 * through a GestureDetector whose scroll callbacks feed onDragMove, handleDrag and
 * moveDown/moveUp, which turn finger travel into targetOffset. setMouthOffset converts that offset
 * into the arc bounds and dot shift that onDraw reads. While the finger rests, notifyMoodHeld and
 * checkMoodLeave report entering and leaving mood bands to the ActionUpListener; on release,
 * handleRelease picks the final mood with computeMood and schedules timer tasks. Several
 * java.util.Timer instances drive delayed and periodic animation steps, and the static dispatch
 * methods expose the private message handlers that reshape the mouth and fade the paint.
 */
package com.pritevik.emotion.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pritevik.emotion.statistics.StatisticsData;
import com.pritevik.emotion.util.ScreenUtils;

import java.util.Timer;

@SuppressLint("HandlerLeak")
public class EmotionSmileyView extends View {
    private static final String TAG = "EmotionSmileyView";

    private static final int MOOD_LEVEL_ONE = 1;
    private static final int MOOD_LEVEL_TWO = 2;
    private static final int MOOD_LEVEL_THREE = 3;
    private static final int MOOD_LEVEL_FOUR = 4;
    private static final int MOOD_LEVEL_FIVE = 5;
    private static final int MOOD_LEVEL_SIX = 6;
    private static final int MOOD_LEVEL_SEVEN = 7;
    private static final int MOOD_LEVEL_MAX = 7;
    private static final int NO_MOOD = -1;
    private static final int MOOD_STEP_COUNT = 3;
    private static final int NO_SELECTION = -1;

    private static final int PADDING_LARGE = 12;
    private static final int ICON_SIZE_DP = 36;
    private static final int DOT_SIZE_DP = 6;
    private static final int MOUTH_WIDTH_DP = 120;
    private static final int STROKE_WIDTH_DP = 2;
    private static final int TOUCH_MARGIN_DP = 24;

    /**
     * Offset in dp that initShowData loads into initialOffset, so the next drag starts on the
     * negative side instead of the centre; being public and non-final, other code can change it
     * before that call.
     */
    public static int MOUTHCICLE_HEIGHT_INIT = -32;
    private int topOffset = 0;

    private Point[] iconPoints = new Point[2];
    private Point[] mouthPoints = new Point[3];
    private Point mouthPoint;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF iconRect = new RectF();

    /**
     * Multiplier from offset beyond swingRange to extra arc-box height in px: with swingRange 20
     * px, an offset of 30 gives a box 40 px tall.
     */
    private float mouthScaleX = 4f;
    /**
     * Multiplier from offset beyond swingRange to dot shift: offset 30 with swingRange 20 gives
     * (int)(10 * 0.9) = 9 px.
     */
    private float mouthScale = 0.9f;

    private int mouthCenterOffset;
    private int mouthMinOffset;
    private int mouthMaxOffset;
    private int mouthWidth;
    private int strokeWidth;
    private int dotSize;
    private int iconSize;
    /**
     * Half-width of the neutral band in px (RANGE dp); offsets strictly inside it keep the dots
     * unshifted.
     */
    private int swingRange = 0;

    private int screenWidth = 0;
    private int screenHeight = 0;
    private int minTouchY = 0;
    private int maxTouchY = 0;
    /**
     * Mood reported while the finger rests: NO_MOOD, or 0, 1 or 2 as set by notifyMoodHeld;
     * checkMoodLeave puts it back to NO_MOOD.
     */
    private int currentMood = NO_MOOD;
    /**
     * Drag distance of the current scroll event plus initialOffset, before moveDown or moveUp
     * corrects it for banked overshoot.
     */
    private int dragOffset = 0;
    /**
     * Offset the mouth shape is chosen from; drawMouth reads it directly, so changing it alters
     * the shape on the next draw even without setMouthOffset.
     */
    private int targetOffset = 0;
    private float lastTouchY = 0f;
    /**
     * Vertical shift of both dots in px, bounded by (mouthMinOffset + swingRange) * mouthScale and
     * (mouthMaxOffset - swingRange) * mouthScale; the mood checks compare this value.
     */
    private int mouthOffset = 0;
    /**
     * The four overflow fields track how far a drag went past mouthMinOffset or mouthMaxOffset and
     * how much of that overshoot is banked, so a reversal moves the mouth at once instead of first
     * unwinding dead travel.
     */
    private int overflowBottom = 0;
    private int accumulatedDown = 0;
    private int overflowTop = 0;
    private int accumulatedUp = 0;
    private boolean draggingDown = false;
    private boolean draggingUp = false;
    /**
     * True until the first scroll of a drag; while set, handleRelease does nothing, so a tap
     * without movement picks no mood.
     */
    private boolean readyFlag = true;

    ActionUpListener listener;

    private Timer firstAnimTimer;
    private Timer secondAnimTimer;
    boolean inputLocked = false;

    private boolean touchOutside = false;
    /**
     * Offset a drag starts from: 0 after resetState, MOUTHCICLE_HEIGHT_INIT dp after initShowData.
     */
    private int initialOffset = 0;
    private Timer gestureTimer = null;
    int mouthShakeFrame = NO_MOOD;
    int dragStep = NO_MOOD;
    private int showDelay = 0;

    private Context context;

    /**
     * Captured at ACTION_DOWN from touchEnabled, so toggling touchEnabled mid-gesture takes effect
     * only at the next down.
     */
    private boolean touchActive = true;
    public static final int RANGE = 20;

    private GestureDetector gestureDetector;

    boolean touchEnabled = false;

    /**
     * These static helpers let code outside the class reach the private handlers of a given view
     * instance.
     */
    static void dispatchColorMessage(EmotionSmileyView view, Message message) {
        view.handleColorMessage(message);
    }

    static void dispatchMoodMessage(EmotionSmileyView view, Message message) {
        view.handleMoodMessage(message);
    }

    static void dispatchMoodHeld(EmotionSmileyView view, int offset) {
        view.notifyMoodHeld(offset);
    }

    static void dispatchSmallMessage(EmotionSmileyView view, Message message) {
        view.handleSmallMessage(message);
    }

    private class TouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean handled = false;
            // While input is locked every event is dropped, including UP and CANCEL, so
            // handleRelease does not run.
            if (!inputLocked) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (touchEnabled) {
                            touchActive = true;
                        } else {
                            touchActive = false;
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Release is acted on only for gestures that began while touch was
                        // enabled, and it runs before the detector sees the same UP event.
                        if (touchActive) {
                            handleRelease();
                        }
                        break;
                }
                // Because the detector callbacks here return false, the DOWN falls through to
                // View.onTouchEvent, which consumes it as the view is long-clickable, keeping
                // later MOVE and UP events coming to this listener.
                if (touchEnabled && touchActive) {
                    handled = gestureDetector.onTouchEvent(event);
                }
            }
            return handled;
        }
    }

    Handler moodHandler = new IntMessageHandler(this);

    Timer mouthFrameTimer;

    Handler mouthHandler = new SmileyHandler(this);

    Timer dragStepTimer;

    Handler showHandler = new SmileyMessageHandler(this);

    /**
     * Decides what a lifted finger means: nothing if no scroll happened; a shake plus
     * SmileyUpdateTask if the drag left the touch zone; otherwise a statistics event and
     * SmileyIndexTask carrying the mood from computeMood. Without a listener the last branch does
     * nothing.
     */
    public void handleRelease() {
        int mood = computeMood();
        if (readyFlag) {
        } else if (touchOutside) {
            startMouthAnimation();
            Timer moodTimer = new Timer();
            moodTimer.schedule(new SmileyUpdateTask(this), MOOD_DELAY_MS);
        } else if (mood == NO_MOOD) {
            resetState();
        } else if (listener != null) {
            StatisticsData.sendData(getContext(), 1, mood + "");
            // For moods 0 and 2, input is locked and the shake runs first, so SmileyIndexTask
            // fires 400 ms later; mood 1 schedules it with no delay and no lock.
            if (mood != 1) {
                showDelay = MOOD_DELAY_MS;
                inputLocked = true;
                startMouthAnimation();
            } else {
                showDelay = 0;
            }
            Timer indexTimer = new Timer();
            indexTimer.schedule(new SmileyIndexTask(this, mood), showDelay);
        }
    }

    /**
     * Returns to the neutral state: straight mouth, no dot shift, no mood, white paint, start
     * offset 0. It redraws with postInvalidate, so it can run on a timer thread, and cancelling
     * gestureTimer discards tasks still queued on it.
     */
    final void resetState() {
        targetOffset = 0;
        setMouthOffset(targetOffset, false);
        postInvalidate();
        if (gestureTimer != null) {
            gestureTimer.cancel();
        }
        initialOffset = 0;
        currentMood = NO_MOOD;
        mouthOffset = 0;
        overflowBottom = 0;
        accumulatedDown = 0;
        overflowTop = 0;
        accumulatedUp = 0;
        // Both direction flags start true so the first move in either direction takes the switch
        // branch in moveDown or moveUp with nothing banked yet.
        draggingDown = true;
        draggingUp = true;
        readyFlag = true;
        inputLocked = false;
        paint.setColor(Color.WHITE);
    }

    public EmotionSmileyView(Context context) {
        this(context, null);
    }

    public EmotionSmileyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionSmileyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        gestureDetector = new GestureDetector(this.context, new GestureListener());
        // Long-press detection is off so a slow drag is not turned into a long press.
        gestureDetector.setIsLongpressEnabled(false);
        setLongClickable(true);
        setOnTouchListener(new TouchListener());
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        initLayout();
    }

    /**
     * Precomputes geometry from the screen size rather than the view's measured size. With 1 px
     * per dp and a 360 px screen: 12 px squares at x 150 and 198; the mouth spans x 120 to 240
     * with its baseline 69 px below topOffset, and the dot centres sit at 129 and 231.
     */
    private void initLayout() {
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        minTouchY = ScreenUtils.dpToPx(TOUCH_MARGIN_DP, context);
        // Touch zone: raw Y must stay above minTouchY and at or below maxTouchY, 24 dp from each
        // screen edge.
        maxTouchY = screenHeight - ScreenUtils.dpToPx(TOUCH_MARGIN_DP, context);

        topOffset = screenHeight / 4;
        mouthWidth = ScreenUtils.dpToPx(MOUTH_WIDTH_DP, context);
        strokeWidth = ScreenUtils.dpToPx(STROKE_WIDTH_DP, context);
        dotSize = ScreenUtils.dpToPx(DOT_SIZE_DP, context);
        iconSize = ScreenUtils.dpToPx(12, context);

        swingRange = ScreenUtils.dpToPx(RANGE, context);
        // The drag offset is limited to ±FACE_SWING_LIMIT dp, twice the neutral half-width,
        // leaving 20 dp per side for the arc to grow.
        mouthMinOffset = -ScreenUtils.dpToPx(FACE_SWING_LIMIT, context);
        mouthCenterOffset = 0;
        mouthMaxOffset = ScreenUtils.dpToPx(FACE_SWING_LIMIT, context);

        int iconInterval = ScreenUtils.dpToPx(36, context);
        int iconHeight = topOffset;
        int x = (screenWidth - iconInterval - iconSize * 2) / 2;
        int x1 = x + iconInterval + iconSize;
        iconPoints[0] = new Point(x, iconHeight);
        iconPoints[1] = new Point(x1, iconHeight);

        x = (screenWidth - mouthWidth) / 2;
        int topArc = topOffset + ScreenUtils.dpToPx(12 + 57, context);
        mouthPoints[2] = new Point(x, topArc);
        x1 = x + dotSize;

        int x2 = x + mouthWidth - dotSize;
        mouthPoints[0] = new Point(x1 + dotSize / 2, topArc);
        mouthPoints[1] = new Point(x2 - dotSize / 2, topArc);

        // mouthPoint holds the arc box's vertical bounds: x is its top and y its bottom, not
        // coordinates.
        mouthPoint = new Point(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIcons(canvas);
        drawMouth(canvas);
        drawDots(canvas);
    }

    private void drawDots(Canvas canvas) {
        int dotRadius = dotSize / 2;
        // Both dots share one y, the baseline plus mouthOffset, so they rise for negative offsets
        // and drop for positive ones.
        int y = mouthPoints[0].y + mouthOffset;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mouthPoints[0].x, y, dotRadius, paint);
        canvas.drawCircle(mouthPoints[1].x, y, dotRadius, paint);
    }

    // Draws a frown or smile arc beyond the swing range, a straight line inside it
    private void drawMouth(Canvas canvas) {
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        RectF rect = new RectF();
        float sweepAngle = 120f;
        // The shape is chosen from targetOffset but the box comes from mouthPoint, which only
        // setMouthOffset updates. Below the band, 30° to 150° of a box whose bottom is the
        // baseline draws a bowl touching the baseline with raised ends.
        if (targetOffset < -swingRange) {
            rect.set(mouthPoints[2].x, mouthPoint.x, mouthPoints[2].x + mouthWidth, mouthPoint.y);
            canvas.drawArc(rect, 30f, sweepAngle, false, paint);
        } else if (targetOffset >= -swingRange && targetOffset <= swingRange) {
            canvas.drawLine(mouthPoints[0].x, mouthPoints[0].y,
                    mouthPoints[1].x, mouthPoints[1].y, paint);
        } else if (targetOffset > swingRange) {
            // Above the band, 210° to 330° of a box whose top is the baseline draws an arch
            // touching the baseline with lowered ends.
            rect.set(mouthPoints[2].x, mouthPoint.x, mouthPoints[2].x + mouthWidth, mouthPoint.y);
            canvas.drawArc(rect, 210f, sweepAngle, false, paint);
        }
    }

    /**
     * The corner radius is a quarter of the side, e.g. 3 px for 12 px squares.
     */
    private void drawIcons(Canvas canvas) {
        int iconHeight = iconSize;
        int cornerRadius = iconSize / 2;
        paint.setStyle(Paint.Style.FILL);
        iconRect.set(iconPoints[0].x, iconPoints[0].y,
                iconPoints[0].x + iconHeight, iconPoints[0].y + iconHeight);
        int value = cornerRadius / 2;
        canvas.drawRoundRect(iconRect, value, value, paint);
        iconRect.set(iconPoints[1].x, iconPoints[1].y,
                iconPoints[1].x + iconHeight, iconPoints[1].y + iconHeight);
        canvas.drawRoundRect(iconRect, value, value, paint);
    }

    // Updates the arc bounds and dot offset for the given mouth offset, clamped to the min/max offsets
    private void setMouthOffset(int offset, boolean animate) {
        // Strictly inside ±swingRange only mouthOffset is zeroed; between the band and a limit the
        // box and shift grow linearly; past a limit they stay at the limit values. With swingRange
        // 20, mouthMaxOffset 40 and baseline 300: offset 30 gives box 300..340 and shift 9, while
        // offset 55 gives 300..380 and 18.
        if (offset > -swingRange && offset < swingRange) {
            mouthOffset = 0;
        } else if (offset >= swingRange && offset < mouthMaxOffset) {
            mouthPoint.x = mouthPoints[2].y;
            mouthPoint.y = (int) (mouthPoints[2].y + (offset - swingRange) * mouthScaleX);
            mouthOffset = (int) ((offset - swingRange) * mouthScale);
        } else if (offset >= mouthMaxOffset) {
            mouthPoint.x = mouthPoints[2].y;
            mouthPoint.y = (int) (mouthPoints[2].y + (mouthMaxOffset - swingRange) * mouthScaleX);
            mouthOffset = (int) ((mouthMaxOffset - swingRange) * mouthScale);
        } else if (offset <= -swingRange && offset > mouthMinOffset) {
            // Negative offsets grow the box upward from the baseline: offset -30 gives top 300 +
            // (-10 * 4) = 260, bottom 300 and shift -9.
            mouthPoint.x = (int) (mouthPoints[2].y + (swingRange + offset) * mouthScaleX);
            mouthPoint.y = mouthPoints[2].y;
            mouthOffset = (int) ((swingRange + offset) * mouthScale);
        } else if (offset <= mouthMinOffset) {
            mouthPoint.x = (int) (mouthPoints[2].y + (mouthMinOffset + swingRange) * mouthScaleX);
            mouthPoint.y = mouthPoints[2].y;
            mouthOffset = (int) ((mouthMinOffset + swingRange) * mouthScale);
        }
        // Drag updates also queue a DelayedMessageTask carrying this offset 60 ms later on the
        // gesture timer. Timer.schedule throws IllegalStateException once that timer is cancelled,
        // as resetState and the next onDown do, so the error is logged and the task dropped.
        if (animate) {
            Message msg = new Message();
            try {
                gestureTimer.schedule(new DelayedMessageTask(this, msg, offset), 60L);
            } catch (IllegalStateException e) {
                Log.e(TAG, "setMouthMoveData e:" + e);
            }
        }
    }

    /**
     * onMoodSelected receives NO_MOOD, a mood from 0 to 2 while held, or 3 when an animation
     * starts or a drag stops the show timers.
     */
    public interface ActionUpListener {
        void onMoodReleased(int id);

        void onMoodSelected(int id);
    }

    private static final int TIMER_PERIOD_MS = 50;
    private static final int MOOD_DELAY_MS = 400;
    private static final int SECOND_SHOW_DELAY_MS = 650;
    private static final int SHOW_DELAY_MS = 100;
    private static final int MOUTH_FRAME_PERIOD_MS = 70;
    /**
     * Paint colours for handleColorMessage's fade: white with alpha falling from 0xCC down to
     * 0x00, fully transparent.
     */
    private static final int COLOR_LEVEL_ONE = 0xCCFFFFFF;
    private static final int COLOR_LEVEL_TWO = 0x80FFFFFF;
    private static final int COLOR_LEVEL_THREE = 0x66FFFFFF;
    private static final int COLOR_LEVEL_FOUR = 0x50FFFFFF;
    private static final float ZONE_RATIO_HIGH = 0.75f;
    private static final int COLOR_LEVEL_FIVE = 0x33FFFFFF;
    private static final int COLOR_LEVEL_SIX = 0x20FFFFFF;
    private static final int COLOR_LEVEL_SEVEN = 0x00FFFFFF;
    private static final float ZONE_RATIO_LOW = 0.5f;
    private static final int FACE_SWING_LIMIT = 40;

    /**
     * Steps 0 to 7 put targetOffset on alternating sides of the band by 4, 4, 3, 3, 2 and 1 dp
     * beyond it, starting and ending centred, giving a damped wobble. Only targetOffset changes;
     * the dots and box follow only after setMouthOffset, and a redraw is still needed.
     */
    private void handleMoodMessage(Message msg) {
        switch (msg.what) {
            case 0:
                targetOffset = mouthCenterOffset;
                break;
            case 1:
                targetOffset = mouthCenterOffset + swingRange + ScreenUtils.dpToPx(4, context);
                break;
            case 2:
                targetOffset = mouthCenterOffset - swingRange - ScreenUtils.dpToPx(4, context);
                break;
            case 3:
                targetOffset = mouthCenterOffset + swingRange + ScreenUtils.dpToPx(3, context);
                break;
            case 4:
                targetOffset = mouthCenterOffset - swingRange - ScreenUtils.dpToPx(3, context);
                break;
            case 5:
                targetOffset = mouthCenterOffset + swingRange + ScreenUtils.dpToPx(2, context);
                break;
            case 6:
                targetOffset = mouthCenterOffset - swingRange - ScreenUtils.dpToPx(1, context);
                break;
            case 7:
                targetOffset = mouthCenterOffset;
                break;
        }
    }

    /**
     * Steps 0 to 3 push targetOffset further below the band, by 1, 4, 8 and then 12 dp beyond
     * -swingRange, deepening the bowl; nothing is redrawn here.
     */
    private void handleSmallMessage(Message msg) {
        switch (msg.what) {
            case 0:
                targetOffset = mouthCenterOffset - swingRange - ScreenUtils.dpToPx(1, context);
                break;
            case 1:
                targetOffset = mouthCenterOffset - swingRange - ScreenUtils.dpToPx(4, context);
                break;
            case 2:
                targetOffset = mouthCenterOffset - swingRange - ScreenUtils.dpToPx(8, context);
                break;
            case 3:
                targetOffset = mouthCenterOffset - swingRange - ScreenUtils.dpToPx(12, context);
                break;
        }
    }

    /**
     * Same wobble offsets as handleMoodMessage, but each step also lowers the alpha; steps 6 and 7
     * leave the face transparent until resetState or initShowData sets white again.
     */
    private void handleColorMessage(Message msg) {
        switch (msg.what) {
            case 0:
                targetOffset = mouthCenterOffset;
                paint.setColor(COLOR_LEVEL_ONE);
                break;
            case 1:
                targetOffset = mouthCenterOffset + swingRange + ScreenUtils.dpToPx(4, context);
                paint.setColor(COLOR_LEVEL_TWO);
                break;
            case 2:
                targetOffset = mouthCenterOffset - swingRange - ScreenUtils.dpToPx(4, context);
                paint.setColor(COLOR_LEVEL_THREE);
                break;
            case 3:
                targetOffset = mouthCenterOffset + swingRange + ScreenUtils.dpToPx(3, context);
                paint.setColor(COLOR_LEVEL_FOUR);
                break;
            case 4:
                targetOffset = mouthCenterOffset - swingRange - ScreenUtils.dpToPx(3, context);
                paint.setColor(COLOR_LEVEL_FIVE);
                break;
            case 5:
                targetOffset = mouthCenterOffset + swingRange + ScreenUtils.dpToPx(2, context);
                paint.setColor(COLOR_LEVEL_SIX);
                break;
            case 6:
                targetOffset = mouthCenterOffset - swingRange - ScreenUtils.dpToPx(1, context);
                paint.setColor(COLOR_LEVEL_SEVEN);
                break;
            case 7:
                targetOffset = mouthCenterOffset;
                paint.setColor(COLOR_LEVEL_SEVEN);
                break;
        }
    }

    /**
     * Brings the dots and arc box in line with the last targetOffset, reports NO_MOOD and redraws
     * from any thread; needs a listener.
     */
    final void finishMoodSelect() {
        setMouthOffset(targetOffset, false);
        listener.onMoodSelected(NO_MOOD);
        postInvalidate();
    }

    private class GestureListener implements GestureDetector.OnGestureListener {
        /**
         * Starts a gesture from initialOffset; touchOutside records whether the finger began in an
         * edge margin, which blocks dragging for this gesture.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            // A fresh timer per gesture; setMouthOffset schedules its delayed hold checks here and
            // resetState cancels it. The previous gesture's timer is cancelled first.
            if (gestureTimer != null) {
                gestureTimer.cancel();
            }
            gestureTimer = new Timer();
            dragOffset = initialOffset;
            targetOffset = initialOffset;
            if (isOutsideZone(event)) {
                touchOutside = true;
            } else {
                touchOutside = false;
            }
            lastTouchY = event.getY();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first scroll of a drag stops running show or shake timers and lets handleRelease
            // act on the release.
            if (readyFlag) {
                readyFlag = false;
                cancelTimers();
            }
            // Once touchOutside is set, by onDown or by moving into a margin, moves are ignored
            // until the next down.
            if (!touchOutside) {
                onDragMove(e2, e1);
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {
            return false;
        }
    }

    /**
     * Requires a listener to be set, like every other caller of listener here except handleRelease.
     */
    private void cancelTimers() {
        // A cancelled Timer cannot be reused, so each start method creates a new one.
        listener.onMoodSelected(3);
        if (firstAnimTimer != null)
            firstAnimTimer.cancel();
        if (secondAnimTimer != null)
            secondAnimTimer.cancel();
        if (mouthFrameTimer != null)
            mouthFrameTimer.cancel();
        if (dragStepTimer != null)
            dragStepTimer.cancel();
    }

    private void onDragMove(MotionEvent event, MotionEvent downEvent) {
        // Raw travel since the down event, relative to initialOffset; moveDown and moveUp then
        // correct it for banked overshoot.
        dragOffset = (int) (event.getY() - downEvent.getY()) + initialOffset;
        if (isOutsideZone(event)) {
            touchOutside = true;
            // Leaving the zone unlocks input so the release reaches handleRelease, which then
            // takes the out-of-zone branch.
            inputLocked = false;
        } else {
            handleDrag(event, downEvent);
        }
    }

    private boolean isOutsideZone(MotionEvent event) {
        return event.getRawY() > maxTouchY || event.getRawY() <= minTouchY;
    }

    private void handleDrag(MotionEvent event, MotionEvent downEvent) {
        // Direction comes from the previous event, not the down point, so small reversals count;
        // zero travel counts as downward.
        if ((event.getY() - lastTouchY) >= 0) {
            moveDown();
        } else {
            moveUp(downEvent);
        }
        lastTouchY = event.getY();
        setMouthOffset(targetOffset, true);
        checkMoodLeave();
        invalidate();
    }

    /**
     * On a switch from upward travel, the overshoot past mouthMinOffset that moveUp measured is
     * banked into accumulatedDown, which is added to every later offset. With mouthMinOffset -40,
     * a drag to raw -55 leaves overflowBottom 15; moving back to raw -50 banks 15 and yields -35,
     * so the mouth leaves the limit at once.
     */
    private void moveDown() {
        if (draggingUp) {
            draggingUp = false;
            draggingDown = true;
            accumulatedDown += overflowBottom;
            overflowTop = 0;
        }
        dragOffset = dragOffset + accumulatedDown - accumulatedUp;
        targetOffset = dragOffset;
        // Measures how far the corrected offset passes mouthMaxOffset, for moveUp to bank on the
        // next reversal.
        if (dragOffset >= mouthMaxOffset) {
            overflowTop = Math.abs(dragOffset - mouthMaxOffset);
        } else {
            overflowTop = 0;
        }
    }

    /**
     * Mirror of moveDown: on reversal, overflowTop is banked into accumulatedUp and subtracted
     * from every later offset. With mouthMaxOffset 40, a drag to raw 55 leaves 15; moving up to
     * raw 50 gives 35.
     */
    private void moveUp(MotionEvent downEvent) {
        if (draggingDown) {
            draggingDown = false;
            draggingUp = true;
            accumulatedUp += overflowTop;
            overflowBottom = 0;
        }
        dragOffset = dragOffset + accumulatedDown - accumulatedUp;
        targetOffset = dragOffset;
        if (dragOffset < mouthMinOffset) {
            overflowBottom = Math.abs(dragOffset - mouthMinOffset);
        } else {
            overflowBottom = 0;
        }
    }

    /**
     * Prepares for a new showing by clearing the mood and overshoot bookkeeping and restoring
     * white paint. Unlike resetState it leaves targetOffset and the arc box as they were, does not
     * redraw and does not cancel gestureTimer.
     */
    public void initShowData() {
        currentMood = NO_MOOD;
        initialOffset = ScreenUtils.dpToPx(MOUTHCICLE_HEIGHT_INIT, context);
        lastTouchY = 0;
        mouthOffset = 0;
        overflowBottom = 0;
        accumulatedDown = 0;
        overflowTop = 0;
        accumulatedUp = 0;
        draggingDown = true;
        draggingUp = true;
        readyFlag = true;
        inputLocked = false;
        touchOutside = false;
        paint.setColor(Color.WHITE);
    }

    /**
     * Sets a mood only if none is set and targetOffset still equals currentOffset, meaning the
     * target has not moved since that value was taken. With thresholds ±18, a shift from -18 to
     * -13.5 gives 0, exactly 0 gives 1, 13.5 to 18 gives 2, and other values pick nothing.
     */
    private void notifyMoodHeld(int currentOffset) {
        int minThreshold = (int) ((mouthMinOffset + swingRange) * mouthScale);
        int maxThreshold = (int) ((mouthMaxOffset - swingRange) * mouthScale);

        if (currentMood == NO_MOOD && targetOffset == currentOffset) {
            if (mouthOffset <= minThreshold * ZONE_RATIO_HIGH && mouthOffset >= minThreshold) {
                setMood(0);
            } else if (mouthOffset == 0) {
                setMood(1);
            } else if (mouthOffset >= maxThreshold * ZONE_RATIO_HIGH && mouthOffset <= maxThreshold) {
                setMood(2);
            }
        }
    }

    /**
     * Clears a held mood once mouthOffset leaves the band notifyMoodHeld used for it; mood 1 is
     * dropped on any dot shift.
     */
    private void checkMoodLeave() {
        int minThreshold = (int) ((mouthMinOffset + swingRange) * mouthScale);
        int maxThreshold = (int) ((mouthMaxOffset - swingRange) * mouthScale);

        if (currentMood == 0) {
            if ((mouthOffset > minThreshold * ZONE_RATIO_HIGH || mouthOffset < minThreshold)) {
                setMood(NO_MOOD);
            }
        } else if (currentMood == 1) {
            if (mouthOffset != 0) {
                setMood(NO_MOOD);
            }
        } else if (currentMood == 2) {
            if (mouthOffset < maxThreshold * ZONE_RATIO_HIGH || mouthOffset > maxThreshold) {
                setMood(NO_MOOD);
            }
        }
    }

    /**
     * Records and reports the mood at once; requires a listener.
     */
    private void setMood(int mood) {
        currentMood = mood;
        listener.onMoodSelected(mood);
    }

    // Maps the current dot offset to a mood: 0 (down), 1 (neutral) or 2 (up)
    private int computeMood() {
        // Release uses the wider ZONE_RATIO_LOW bands with no gap: with thresholds ±18, a shift
        // from -18 to -9 gives 0, from 9 to 18 gives 2, and anything else gives 1. Offset 32 with
        // swingRange 20 gives shift 10, so mood 2.
        int minThreshold = (int) ((mouthMinOffset + swingRange) * mouthScale);
        int maxThreshold = (int) ((mouthMaxOffset - swingRange) * mouthScale);

        int result;
        Log.v(TAG, "getMoodValue mood1:" + NO_MOOD);

        if (mouthOffset <= minThreshold * ZONE_RATIO_LOW && mouthOffset >= minThreshold) {
            result = 0;
        } else if (mouthOffset >= maxThreshold * ZONE_RATIO_LOW && mouthOffset <= maxThreshold) {
            result = 2;
        } else {
            result = 1;
        }

        Log.v(TAG, "getMoodValue mood2:" + result);
        return result;
    }

    public void setOnTouchActionUpListener(ActionUpListener listener) {
        this.listener = listener;
    }

    /**
     * Disables touch and queues SmileyRefreshTask after 100 ms and SmileyDelayTask after 650 ms on
     * new timers; cancelTimers stops both.
     */
    public void showAnimation() {
        touchEnabled = false;
        firstAnimTimer = new Timer();
        secondAnimTimer = new Timer();
        firstAnimTimer.schedule(new SmileyRefreshTask(this), SHOW_DELAY_MS);
        secondAnimTimer.schedule(new SmileyDelayTask(this), SECOND_SHOW_DELAY_MS);
    }

    /**
     * Reports 3, then runs MouthShakeTask at once and every 70 ms with the frame counter reset;
     * cancelTimers stops it. Needs a listener.
     */
    final void startMouthAnimation() {
        listener.onMoodSelected(3);
        mouthShakeFrame = NO_MOOD;
        mouthFrameTimer = new Timer();
        mouthFrameTimer.schedule(new MouthShakeTask(this), 0, MOUTH_FRAME_PERIOD_MS);
    }

    /**
     * Runs BlinkTask at once and every 50 ms with dragStep reset; cancelTimers stops it.
     */
    final void startDragTimer() {
        dragStep = NO_MOOD;
        dragStepTimer = new Timer();
        dragStepTimer.schedule(new BlinkTask(this), 0, TIMER_PERIOD_MS);
    }
}
