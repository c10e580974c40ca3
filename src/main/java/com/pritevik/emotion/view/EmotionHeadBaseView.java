/*
 * Turns raw touches into gestures and passes each one to an empty hook method for subclasses and,
 * where set, to the clickInterface listener. onTouchEvent feeds every event to a VelocityTracker
 * and to the GestureDetector built in init. The detector calls HeadGestureListener, which records
 * the touch mode on a press and dispatches taps, scrolls and flings. Resource dimensions set the
 * circle size at construction. onSizeChanged recomputes the view centre kept in mDrawOrigin, which
 * stays null until the first size change.
 */
package com.pritevik.emotion.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.pritevik.emotion.R;

/**
 * Base view that feeds touches to a GestureDetector and forwards them to overridable hooks and to
 * its clickInterface.
 */
public class EmotionHeadBaseView extends View {
    private final static String LOG_TAG = "EmotionFaceView";
    public static final int STATE_INITIAL = 0;

    public static final int STATE_GENDER_CHANGE = 1;

    /**
     * Equals 2, so it and STATE_GENDER_CHANGE (1) occupy separate bits.
     */
    public static final int STATE_HEAD_CHANGE = 1 << 0x01;

    public static final int TOUCH_MODE_INITIAL = 0;

    public static final int TOUCH_MODE_DOWN = 1;     //按下触摸模式

    public static final int TOUCH_MODE_DVSCROLL = 2;        //纵向滚动触摸模式

    public static final int TOUCH_MODE_UVSCROLL = 3;        //环向滚动触摸模式

    public static final int TOUCH_MODE_HSCROLL = 4;         //横向滚动触摸模式

    public static final int TOUCH_MODE_BUSY = 5;    //繁忙触摸模式

    public Context mContext;

    public GestureDetector mGestureDetector;

    public VelocityTracker mVelocityTracker;

    public PointF mDrawOrigin;

    public int mViewHeight;

    public int mViewWidth;

    public Resources resources;    //资源管理

    /**
     * This is only a fallback, because init replaces it with the
     * emotion_face_background_circle_radius dimension in every constructor.
     */
    public float mCircleRadius = 300f;  //背景圆圈半径,绘制背景用

    public float mCircleMarginTop;

    public static final int ORIGIN_X = 0;

    public static final int ORIGIN_Y = 0;

    public int mState = STATE_INITIAL;      //状态
    /**
     * Each instance keeps its own listener, set by setClickListener.
     */
    public GestureListener clickInterface;
    public int mTouchMode = TOUCH_MODE_INITIAL; // 用于表示触摸模式


    /**
     * Every constructor stores the context before calling init, because init reads resources and
     * builds the gesture detector from mContext.
     */
    public EmotionHeadBaseView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public EmotionHeadBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EmotionHeadBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(mContext, new HeadGestureListener());

        resources = mContext.getResources();
        mCircleRadius = resources.getDimension(R.dimen.emotion_face_background_circle_radius);
        // The vertical offset of the circle is the edit text's top margin, plus its height, plus
        // the circle's own top margin, all in pixels.
        mCircleMarginTop = resources.getDimension(R.dimen.emotion_face_edittext_margin_top)
                + resources.getDimension(R.dimen.emotion_face_edittext_height)
                + resources.getDimension(R.dimen.emotion_face_circle_margin_top);
    }

    private void updateDrawOrigin() {
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        // The sum is halved in int arithmetic before it becomes a float, so odd sizes round down:
        // a width of 1081 gives x 540.0.
        float x = (ORIGIN_X + mViewWidth) / 2;
        float y = (ORIGIN_Y + mViewHeight) / 2;
        mDrawOrigin = new PointF(x, y);
    }

    class HeadGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The subclass hook runs before the listener is told, and returning true marks the tap
            // as consumed.
            singleClick(e);
            if (clickInterface != null) {
                clickInterface.onSingleTapUp(e);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Scrolls go only to the hook, and clickInterface hears nothing of them.
            doScroll(e1, e2, distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Unlike a tap, a fling reaches the listener before the doFling hook runs.
            if (clickInterface != null) {
                clickInterface.onFling(e1, e2, velocityX, velocityY);
            }
            doFling(e1, e2, velocityX, velocityY);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.v(LOG_TAG, "onDown");
            // Each gesture begins with a press, so the mode is set to DOWN before any scroll or
            // fling of the same gesture.
            mTouchMode = TOUCH_MODE_DOWN;
            onTouch(e);
            return true;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Created on the first touch of a gesture, fed its events and recycled when it ends.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        // The event is added before the tracker is recycled on ACTION_UP or ACTION_CANCEL, and the
        // next touch obtains a fresh tracker.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

        // For ACTION_DOWN the detector returns onDown's result, which is true here, so the view
        // keeps receiving the rest of the gesture.
        boolean handled = mGestureDetector.onTouchEvent(event);
        return handled;
    }

    /**
     * A subclass that overrides this without calling super stops clickInterface.onDown from being
     * called.
     */
    public void onTouch(final MotionEvent e) {
        if (clickInterface != null) {
            clickInterface.onDown(e);
        }
    }

    public void doFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    }

    public void singleClick(MotionEvent e) {

    }

    /**
     * 表情面包的滚动事件处理
     */
    public void doScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    }

    /**
     * 设置点击事件监听器
     */
    public void setClickListener(GestureListener listener) {
        clickInterface = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    /**
     * This only stores the value, without redrawing or checking it against the STATE_ constants.
     */
    public void setState(int state) {
        mState = state;
    }

    /**
     * @param w    大小更改后的新View的宽度
     * @param h    大小发生改变后的View的高度
     * @param oldw 原始大小宽度
     * @param oldh 原始大小高度
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This runs when the view first gets a size and after every resize, which keeps
        // mDrawOrigin at the centre.
        updateDrawOrigin();
    }
}
