/*
 * Draws a card's head bitmap at a position, size and rotation parsed from the card's edit-area
 * string, with an optional dashed hint ring, and turns touches and taps into head, outside or
 * reset callbacks. Callers set the card with setCardObject and the bitmap scale with initCardScale
 * before initHead or updateHead, then call drawViews to lay out from the card. onDraw then paints
 * the head when a thumbnail exists or the background has loaded. The pressed state isClickHead is
 * set by a touch inside mTouchRadius of headCenter and cleared on ACTION_UP or an outside tap;
 * while it is set, the click bitmap is drawn over the head. Hint, zoom-out and shake each start a
 * thread running a runnable given this view, and their stop flags are exposed through the setters.
 */
package com.pritevik.emotion.cardedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.pritevik.emotion.R;
import com.pritevik.emotion.headrender.HeadProducer;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.util.BitmapHelper;
import com.pritevik.emotion.util.ScreenUtils;
import com.pritevik.emotion.view.EmotionHeadBaseView;
import com.pritevik.emotion.view.ViewActionListener;

/**
 * onDraw and drawStrokeCircle allocate a draw filter and a dash effect on every frame, which the
 * DrawAllocation lint would otherwise flag.
 */
@SuppressLint("DrawAllocation")
public class EmotionCardOfHeadView extends EmotionHeadBaseView {
    private static final float MAX_ALPHA = 255;
    private static final float DASH_ON_LENGTH = 30f;
    private static final float DASH_OFF_LENGTH = 10f;
    private static final float HINT_TEXT_SIZE = 12f;
    private static final float MAX_ANIM_DURATION = 2 * 1000f;
    private static final float SHAKE_OFFSET = 15f;
    private static final int DEFAULT_HEAD_SIZE = 50;
    private static final String TAG = "EmotionCardOfHeadEditView";
    /**
     * Values for isThumbnailExist; the three load states that follow share their numbers with
     * EmotionCardView's and are set from outside through setBackgroundLoadState.
     */
    public static final int PIC_THUMBNAIL_EXIST = 0;
    public static final int PIC_THUMBNAIL_NO_EXIST = 1;
    public static final int STATE_LOADING = 0;
    public static final int STATE_LOAD_SUCCESS = 1;
    public static final int STATE_LOAD_FAIL = 2;

    private EmotionItem card;
    private Bitmap headBitmap;
    private Bitmap headClickBitmap;
    /**
     * Top-left of the head in view pixels, written only by loadHeadLayout and used as the bitmap
     * origin in drawHead.
     */
    private Float drawX = 0f;
    private Float drawY = 0f;
    /**
     * Scaled box size from the edit area; only used to find headCenter, since drawHead uses the
     * bitmap's own size.
     */
    private int drawWidth;
    private int drawHeight;
    private Paint mPaint;
    /**
     * init sets mCircleRadius to the card or qcard radius; mTouchRadius is that minus the stroke
     * width and is the tap hit radius; mEditAreaChangeRadius starts equal to it and sizes the
     * drawn circles.
     */
    private float mCircleRadius;
    private float mCardCircleRadius;
    private float mQCardCircleRadius;
    float mTouchRadius;
    float mZoomInRadius;
    float mEditAreaChangeRadius;
    private int mEditAreaTextColor;
    private float mEditAreaTextSize;
    private String mEditAreaText;
    private int mPressedHeadColor;
    /**
     * Fill alpha out of 255; 178 is about 70 percent opaque (178 / 255 ≈ 0.70).
     */
    float mEditAreaAlpha = 178;
    float mHeadHintAlpha = MAX_ALPHA;

    /**
     * Static, so shared by every instance: drawHead starts a hint thread only while
     * sHintDisappearThread is null, so a thread started by any instance blocks new ones until
     * onPause or onDestory clears it.
     */
    private static Thread sZoomOutThread = null;
    private static Thread sHintDisappearThread = null;
    private Thread shakeThread = null;
    /**
     * All three flags start true, meaning no animation of that kind is running.
     */
    boolean mIsShakeStoped = true;
    boolean mIsZoomOutStoped = true;
    boolean mIsHintDisappearStoped = true;
    private float mStrokeCircleWidth;
    private float mRotate;
    /**
     * Screen scale factors applied to edit-area coordinates before the per-call scale that
     * drawViews passes in.
     */
    private float mScaleX;
    private float mScaleY;
    /**
     * Scale for the head bitmaps in initHead and updateHead; both stay 0 until initCardScale runs.
     */
    private float mInitScaleX;
    private float mInitScaleY;
    private boolean isClickHead = false;
    private ViewActionListener headClickListener;
    private int mBackgroundLoadState = STATE_LOADING;
    private int isThumbnailExist = PIC_THUMBNAIL_EXIST;
    boolean isShowHeadHint = true;
    HeadPlaceholder placeholder = null;
    /**
     * Hit-test centre and drawing centre; loadHeadLayout sets both to the same point, and both are
     * null until the first drawViews.
     */
    PointF headCenter;
    PointF drawCenter;

 

    public EmotionCardOfHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadResources();
    }

    public EmotionCardOfHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources();
    }

    public EmotionCardOfHeadView(Context context) {
        super(context);
        loadResources();
    }

    public void setHeadClickListener(ViewActionListener headClickListener) {
        this.headClickListener = headClickListener;
    }

 
    public void setCardObject(EmotionItem emotionCard) {
        this.card = emotionCard;
    }

    /**
     * setCardObject must run first, since init reads the card's classes; init picks the radii
     * before loadHeadLayout fixes the centre they are drawn around.
     */
    public void drawViews(float offsetX, float offsetY, float scaleX, float scaleY) {
        init();
        loadHeadLayout(offsetX, offsetY, scaleX, scaleY);
        invalidate();
    }

    private void init() {
        // Classes 0 uses the card radius; any other value uses the qcard radius.
        if(card.getClasses() == 0) {
            mCircleRadius = mCardCircleRadius;
        } else {
            mCircleRadius = mQCardCircleRadius;
        }
        // For example, radius 100 and stroke width 10 give a touch radius of 90.
        mTouchRadius = mCircleRadius - mStrokeCircleWidth;
        mEditAreaChangeRadius = mTouchRadius;
    }

    private void loadHeadLayout(float offsetX, float offsetY, float scaleX, float scaleY) {
        String tag = card.getEditArea();
        // drawX and drawY start at 0, so a first call with a null tag places the head at the
        // origin. Later calls with a null tag keep the previous layout.
        if(tag != null) {
            // Fields are read by index as y:x:height:width:rotation, and each falls back on its
            // own when it is missing or fails to parse.
            String[] headInfo = tag.split(":");

            float headX = 0f;
            try {
                headX = Float.valueOf(headInfo[1]);
                // Example: field x 20, mScaleX 2, scaleX 1.5 and offsetX 10 give 20 * 2 * 1.5 + 10
                // = 70.
                headX = headX * mScaleX;
                headX *= scaleX;
                headX += offsetX;
                this.drawX = headX;
            } catch (Exception e) {
                this.drawX = 0f;
            }

            float headY = 0f;
            try {
                headY = Float.valueOf(headInfo[0]);
                headY = headY * mScaleY;
                headY *= scaleY;
                headY += offsetY;
                this.drawY = headY;
            } catch (Exception e) {
                this.drawY = 0f;
            }

            try {
                // Parsed with Integer.valueOf, so a decimal value such as 100.5 fails and falls
                // back to DEFAULT_HEAD_SIZE * 6 = 300.
                this.drawHeight = (int)(Integer.valueOf(headInfo[2]) * mScaleY * scaleY);
            } catch (Exception e) {
                this.drawHeight = DEFAULT_HEAD_SIZE * 6;
            }

            try {
                this.drawWidth = (int)(Integer.valueOf(headInfo[3]) * mScaleX * scaleX);
            } catch (Exception e) {
                this.drawWidth = DEFAULT_HEAD_SIZE * 6;
            }

            try {
                mRotate = Float.valueOf(headInfo[4]);
            } catch (Exception e) {
                mRotate = 0f;
            }
        }
        // drawWidth / 2 is integer division before the float add, so a width of 81 adds 40.
        float centerX = this.drawX + this.drawWidth / 2;
        float centerY = this.drawY + this.drawHeight / 2;

        // Two separate PointF objects, so changing drawCenter does not move the hit-test centre.
        headCenter = new PointF(centerX, centerY);
        drawCenter = new PointF(centerX, centerY);
    }

    /**
     * The view owns the held bitmap: it is recycled before the new one is stored, so callers must
     * not keep drawing the old one.
     */
    public void updateHead(Bitmap headBitmap) {
        if(this.headBitmap != null && !this.headBitmap.isRecycled()) {
            this.headBitmap.recycle();
            this.headBitmap = null;
        }
        this.headBitmap = headBitmap;
    }

    public void setHeadClickBitmap(Bitmap headClickBitmap) {
        if(this.headClickBitmap != null && !this.headClickBitmap.isRecycled()) {
            this.headClickBitmap.recycle();
            this.headClickBitmap = null;
        }
        this.headClickBitmap = headClickBitmap;
    }

    public void setHeadHintIsShow(boolean mIsShowHeadHint) {
        this.isShowHeadHint = mIsShowHeadHint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.v(TAG, "onDraw time begin:" + System.currentTimeMillis());
        // With no thumbnail, nothing is drawn until the load state is STATE_LOAD_SUCCESS; while
        // loading or after a failure the view stays empty.
        if(isThumbnailExist != PIC_THUMBNAIL_NO_EXIST || mBackgroundLoadState == STATE_LOAD_SUCCESS) {
            // Flags 0 are cleared and the anti-alias and bitmap-filter flags are set on every
            // paint drawn through this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            prepareDraw();
            drawContent(canvas);
        }
    }

    private void drawContent(Canvas canvas) {
        drawHead(canvas);
    }

    public void initCardScale(float scaleX, float scaleY) {
        mInitScaleX = scaleX;
        mInitScaleY = scaleY;
    }

    /**
     * Radius and alpha are set before the thread starts, so the first frame after the call uses
     * mZoomInRadius and alpha 0.
     */
    public void headZoomOut() {
        mEditAreaChangeRadius = mZoomInRadius;
        mEditAreaAlpha = 0;
        sZoomOutThread = new Thread(new ZoomOutRunnable(this));
        sZoomOutThread.start();
    }

    /**
     * Alpha returns to full before the thread starts; drawHead calls this on its first frame with
     * the hint shown.
     */
    public void hideHeadHint() {
        Log.v(TAG, "hideHeadHint mHeadHintAlpha:" + mHeadHintAlpha);
        mHeadHintAlpha = MAX_ALPHA;
        sHintDisappearThread = new Thread(new HideHintRunnable(this));
        sHintDisappearThread.start();
    }

    /**
     * Only one shake thread can be started while the flag is false; this method clears it, and
     * only setShakeStoped sets it back.
     */
    public void headShake() {
        Log.v(TAG, "headShake isShakeStoped:" + mIsShakeStoped);
        if(mIsShakeStoped) {
            mIsShakeStoped = false;
            shakeThread = new Thread(new ShakeHeadRunnable(this));
            shakeThread.start();
        }
    }

    private void drawSolidCircle(Canvas canvas) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        int alpha = (int)mEditAreaAlpha;
        int color = Color.argb(alpha, 255, 255, 255);
        mPaint.setColor(color);
        try {
            Log.v(TAG, "log drawSolidCircle mEditAreaChangeRadius:" + mEditAreaChangeRadius);
            canvas.drawCircle(drawCenter.x, drawCenter.y, mEditAreaChangeRadius, mPaint);
            if(isClickHead) {
                mPaint.setColor(mPressedHeadColor);
                canvas.drawCircle(drawCenter.x, drawCenter.y, mEditAreaChangeRadius, mPaint);
            }
        } catch (Exception e) {
        }
    }

    /**
     * White dashed ring 8 px wide, drawn mStrokeCircleWidth outside mEditAreaChangeRadius around
     * drawCenter, with the float alpha truncated to int.
     */
    private void drawStrokeCircle(Canvas canvas, float alpha) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(8f);
        mPaint.setAlpha((int)alpha);
        // Dashes 30 px on and 10 px off, repeated, with a phase of 1.
        DashPathEffect effect = new DashPathEffect(new float[]{DASH_ON_LENGTH, DASH_OFF_LENGTH, DASH_ON_LENGTH, DASH_OFF_LENGTH}, 1);
        mPaint.setPathEffect(effect);
        try {
            canvas.drawCircle(drawCenter.x, drawCenter.y, mEditAreaChangeRadius + mStrokeCircleWidth, mPaint);
        } catch (Exception e) {
            Log.e(TAG, "drawStrokeCircle e:" + e);
        }
    }

    /**
     * Called by every constructor; resources and mContext come from the base view.
     */
    private void loadResources() {
        placeholder = new HeadPlaceholder();
        mPaint = new Paint();
        Log.v(TAG, "initData mPaint:" + mPaint);

        mCardCircleRadius = resources.getDimension(R.dimen.emotion_card_circle_radius);
        mQCardCircleRadius = resources.getDimension(R.dimen.emotion_card_circle_radius_qcard);//设置qcard的card头像的大小
        mStrokeCircleWidth = resources.getDimension(R.dimen.emotion_card_share_stroke_circle_width);
        mEditAreaTextSize = resources.getDimension(R.dimen.emotion_card_edit_area_text);
        mEditAreaTextColor = resources.getColor(R.color.emotion_card_edit_area_text_color);
        mEditAreaText = resources.getString(R.string.emotion_card_edit_area_text);
        mZoomInRadius = resources.getDimension(R.dimen.emotion_card_circle_zoom_in_radius);
        mPressedHeadColor = resources.getColor(R.color.emotion_head_pressed_head_color);
        // ScreenUtils is initialised here before the width and height scales are read from it.
        ScreenUtils.initFromContext(getContext());

        mScaleX = ScreenUtils.getWidthScale(mContext);
        mScaleY = ScreenUtils.getHeightScale(mContext);
    }

    private void drawEditAreaText(Canvas canvas) {
        if(drawCenter != null) {
            Paint paint = new Paint();
            paint.setColor(mEditAreaTextColor);
            paint.setTextSize(mEditAreaTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            float x = drawCenter.x;
            float y = getTextBaseline(paint, drawCenter.y);
            canvas.drawText(mEditAreaText, x, y, paint);
        }
    }

    private float getTextBaseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseY = centerY * 2 - ((centerY * 2 - (metrics.bottom - metrics.top)) / 2) - metrics.bottom;
        return baseY;
    }

    private void prepareDraw() {

    }

    /**
     * Nothing is drawn until a head bitmap is set. The canvas is rotated about the bitmap centre,
     * not headCenter: a 120x80 bitmap at (70, 50) turns about (130, 90). save and restore keep the
     * rotation from reaching later drawing, while the hint ring and click bitmap inside share it.
     */
    private void drawHead(Canvas canvas) {
        Log.v(TAG, "drawHead mHeadBitmap:" + headBitmap);
        if(headBitmap != null) {
            canvas.save();
            mPaint.reset();

            float x = this.drawX + headBitmap.getWidth() / 2;
            float y = this.drawY + headBitmap.getHeight() / 2;

            canvas.rotate(mRotate, x, y);
            Log.v(TAG, "drawHead mDrawHeadX:" + this.drawX);
            Log.v(TAG, "drawHead mDrawHeadY:" + this.drawY);
            Log.v(TAG, "drawHead mHeadBitmap.getWidth():" + headBitmap.getWidth());
            Log.v(TAG, "drawHead mHeadBitmap.getHeight():" + headBitmap.getHeight());
            canvas.drawBitmap(headBitmap, this.drawX, this.drawY, mPaint);

            Log.v(TAG, "drawHead isShowHeadHint:" + isShowHeadHint);
            Log.v(TAG, "drawHead sHintDisappearAnim:" + sHintDisappearThread);
            if(isShowHeadHint) {
                // Starts the hint thread only when no instance has one recorded.
                if(sHintDisappearThread == null) {
                    hideHeadHint();
                }
                drawStrokeCircle(canvas, mHeadHintAlpha);
            }

            Log.v(TAG, "drawHead isClickHead:" + isClickHead);
            if(isClickHead) {
                // The click bitmap uses the head's origin, so both must be scaled alike to line
                // up; initHead and updateHead scale them with the same factors.
                canvas.drawBitmap(headClickBitmap, this.drawX, this.drawY, mPaint);
            }

            canvas.restore();
        }
    }

    /**
     * Only sets the pressed state on a hit; clearing it is left to onTouchEvent on ACTION_UP and
     * to singleClick.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        super.onTouch(motionEvent);
        float x = motionEvent.getX(), y = motionEvent.getY();

        PointF touchPoint = new PointF(x, y);

        if(isInsideCircle(touchPoint, headCenter, mTouchRadius)) {
            isClickHead = true;
            invalidate();
        }
    }

    /**
     * Pressed state is cleared before delegating, so a release redraws unpressed even if the base
     * handler throws; a thrown exception is swallowed and false is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnVal = false;
        if(event.getAction() == MotionEvent.ACTION_UP) {
            isClickHead = false;
            invalidate();
        }
        try {
            returnVal = super.onTouchEvent(event);
        } catch (Exception e) {
        }
        return returnVal;
    }

    /**
     * With no thumbnail, taps do nothing while loading and request onReset after a failure;
     * otherwise a hit inside mTouchRadius reports a head click and a miss clears the press and
     * reports an outside click. headClickListener must be set.
     */
    @Override
    public void singleClick(MotionEvent e) {
        if(isThumbnailExist == PIC_THUMBNAIL_NO_EXIST && mBackgroundLoadState == STATE_LOADING) {

        } else if(isThumbnailExist == PIC_THUMBNAIL_NO_EXIST && mBackgroundLoadState == STATE_LOAD_FAIL) {
            headClickListener.onReset();
        } else {
            float x = e.getX(), y = e.getY();
            PointF touchPoint = new PointF(x, y);

            if(isInsideCircle(touchPoint, headCenter, mTouchRadius)) {
                headClickListener.onHeadClick();
            } else {
                isClickHead = false;
                headClickListener.onOutsideClick();
            }
        }
    }


    /**
     * The boundary counts as inside: a touch at (130, 90) against centre (100, 50) is 50 away, a
     * hit for any radius of 50 or more; a null point or centre is a miss.
     */
    private boolean isInsideCircle(PointF pointF, PointF center, float radius) {
        if(pointF == null || center == null) {
            return false;
        }

        float distance = this.distance(pointF, center);
        if(distance > radius) {
            return false;
        }
        return true;
    }

    class HeadPlaceholder {
        private HeadPlaceholder() {
        }
    }
    float distance(PointF p1, PointF p2) {
        float x = p1.x - p2.x, y = p1.y - p2.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    public Bitmap getHeadBitmap() {
        return headBitmap;
    }

    /**
     * Raises the hint and zoom stop flags and drops the static thread references so the next draw
     * can start a new hint; the shake thread is left as it is.
     */
    public void onDestory() {
        mBackgroundLoadState = STATE_LOADING;
        if(sHintDisappearThread != null) {
            stopDisappear();
            sHintDisappearThread = null;
        }
        if(sZoomOutThread != null) {
            stopZoomOut();
            sZoomOutThread = null;
        }
        System.gc();
    }

    /**
     * Only the hint thread is stopped here; zoom and load state are kept for resume.
     */
    public void onPause() {
        if(sHintDisappearThread != null) {
            stopDisappear();
            sHintDisappearThread = null;
        }
    }

    private void stopZoomOut() {
        this.mIsZoomOutStoped = true;
    }

    private void stopDisappear() {
        this.mIsHintDisappearStoped = true;
    }

    public boolean getHeadHintDisappear() {
        return this.mIsHintDisappearStoped;
    }

    /**
     * Recycles only the head bitmap; the click bitmap stays held.
     */
    public void recycleHead() {
        if(headBitmap != null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
            headBitmap = null;
        }
        System.gc();
    }

    public void setBackgroundLoadState(int mBackgroundLoadState) {
        Log.v(TAG, "setBackgroundLoadState state:" + mBackgroundLoadState);
        this.mBackgroundLoadState = mBackgroundLoadState;
    }

    public int getBackgroundLoadState() {
        return this.mBackgroundLoadState;
    }

    public void setIsThumbnailExist(int isThumbnailExist) {
        this.isThumbnailExist = isThumbnailExist;
    }

    public void setClickHeadState(boolean isClickHead) {
        this.isClickHead = isClickHead;
    }

    public void setDisappearStoped(boolean mIsHintDisappearStoped) {
        this.mIsHintDisappearStoped = mIsHintDisappearStoped;
    }

    public void setZoomOutStoped(boolean mIsZoomOutStoped) {
        this.mIsZoomOutStoped = mIsZoomOutStoped;
    }

    public void setShakeStoped(boolean mIsShakeStoped) {
        this.mIsShakeStoped = mIsShakeStoped;
    }

    /**
     * Needs the card and initCardScale set first; when the producer returns no update head, both
     * bitmaps stay as they were and no redraw is requested.
     */
    public void initHead() {
        HeadProducer headProducer = HeadProducer.getInstance(mContext);
        Bitmap headForUpdate = headProducer.getHeadForUpdate(card);
        Bitmap headForDisplay = headProducer.getHeadForDisplay(card);

        if(headForUpdate != null) {
            Bitmap updateHead = BitmapHelper.scaleBitmap(headForUpdate, mInitScaleX, mInitScaleY);
            Bitmap clickHead = BitmapHelper.scaleBitmap(headForDisplay, mInitScaleX, mInitScaleY);
            updateHead(updateHead);
            setHeadClickBitmap(clickHead);
            invalidate();
        }
    }

    /**
     * Same steps as initHead, with timing logs around each HeadProducer call.
     */
    public void updateHead() {
        HeadProducer headProducer = HeadProducer.getInstance(mContext);
        Log.v(TAG, "updateHead getHead time begin:" + System.currentTimeMillis());
        Bitmap headForUpdate = headProducer.getHeadForUpdate(card);
        Log.v(TAG, "updateHead getHead time end:" + System.currentTimeMillis());
        Log.v(TAG, "updateHead getClickHead time begin:" + System.currentTimeMillis());
        Bitmap headForDisplay = headProducer.getHeadForDisplay(card);
        Log.v(TAG, "updateHead getClickHead time end:" + System.currentTimeMillis());

        if(headForUpdate != null) {
            Bitmap updateHead = BitmapHelper.scaleBitmap(headForUpdate, mInitScaleX, mInitScaleY);
            Bitmap clickHead = BitmapHelper.scaleBitmap(headForDisplay, mInitScaleX, mInitScaleY);
            updateHead(updateHead);
            setHeadClickBitmap(clickHead);
            invalidate();
        }
    }

    /**
     * Space below the head circle, clamped at 0: height 1000, radius 60 and centre y 800 give 140;
     * before any layout it is the whole view height.
     */
    public int getHeadBottomMagin() {
        int magin = 0;
        if (headCenter == null) {
            magin = getHeight();
        } else {
            magin = Math.max(0, (int) (getHeight() - (mCircleRadius + headCenter.y)));
        }
        return magin;
    }
}
