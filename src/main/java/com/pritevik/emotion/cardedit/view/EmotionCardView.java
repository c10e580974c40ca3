/*
 * Draws a card's background image centred in a screen-sized area over the card's colour, and
 * chooses between the loaded image, a loading image and a load-failure image from the load state
 * and thumbnail flag the caller sets. drawViewsReturnState loads and scales the image from a path
 * and reports whether it worked; the offset and scale getters then report where the image sits and
 * its size relative to the screen. When a state needs the image but it is null, onDraw asks
 * loadFailListener to refresh and draws a fallback. Taps are passed to cardClickListener as reset
 * or outside clicks, and onPause and onDestory recycle the bitmaps and reset the state.
 */
package com.pritevik.emotion.cardedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.pritevik.emotion.R;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.util.BitmapHelper;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.util.ScreenUtils;
import com.pritevik.emotion.view.EmotionHeadBaseView;
import com.pritevik.emotion.view.RefreshListener;
import com.pritevik.emotion.view.ViewActionListener;

/**
 * onDraw allocates a draw filter and the fallback paths decode bitmaps and build rects per frame,
 * which the DrawAllocation lint would otherwise flag.
 */
@SuppressLint("DrawAllocation")
public class EmotionCardView extends EmotionHeadBaseView {
    private static final float DEFAULT_CORNER_RADIUS = 15f;
    private static final int DEFAULT_ROUND_SIZE = 50;
    private static final String TAG = "EmotionCardView";
    public static final int STATE_LOADING = 0;
    public static final int STATE_LOAD_SUCCESS = 1;
    public static final int STATE_LOAD_FAIL = 2;

    private static final int STATE_NONE = 0;
    private static final int STATE_ACTIVE = 1;
    /**
     * Screen size from init, not the laid-out view size; images are centred in and scaled against
     * this area.
     */
    private int viewWidth;
    private int viewHeight;
    public static final int PIC_THUMBNAIL_EXIST = 0;
    public static final int PIC_THUMBNAIL_NO_EXIST = 1;

    private Bitmap background;
    PointF centerPoint;
    PointF anchorPoint;
    private Paint paint;
    private ViewActionListener cardClickListener;
    private Thread shakeThread = null;
    boolean isShakeStopped = true;
    private int backgroundLoadState = STATE_LOADING;
    private int isThumbnailExist = PIC_THUMBNAIL_EXIST;
    Handler handler = new RefreshHandler(this);
    private EmotionItem card;
    private RefreshListener loadFailListener;
    /**
     * Decoded again on each fallback draw; the fields keep only the latest decode for onPause and
     * onDestory to recycle.
     */
    private Bitmap loadFailBitmap;
    private Bitmap loadingBitmap;

    public EmotionCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public EmotionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmotionCardView(Context context) {
        super(context);
        init();
    }

    public void setLoadFailListener(RefreshListener listener) {
        loadFailListener = listener;
    }

    /**
     * Returns true only when a non-null background exists after loading; it does not request a
     * redraw.
     */
    public boolean drawViewsReturnState(String path, boolean useScreenScale) {
        boolean state = true;

        loadBackground(path, useScreenScale);

        if(background == null) {
            Log.v(TAG, "drawViewsReturnState path:" + path);
            Log.v(TAG, "drawViewsReturnState mBackground:" + background);
            state = false;
        }
        return state;
    }

    private void loadBackground(String path, boolean useScreenScale) {
        // The old image is recycled first, so a failed load leaves background null rather than
        // showing the previous one.
        if(background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
        Bitmap rawBitmap = EmotionUtils.loadBitmapOrDelete(path);

        if(rawBitmap == null) {
            background = null;
            return;
        }
        // Screen scale uses the density factors; otherwise the image is scaled toward the screen
        // area, for example 540x960 into 1080x1920 gives factors 2 and 2.
        if(useScreenScale) {
            float widthScale = ScreenUtils.getWidthDensity(mContext);
            float heightScale = ScreenUtils.getHeightDensity(mContext);
            background = BitmapHelper.scaleUniform(rawBitmap, widthScale, heightScale);
        } else {
            int width = rawBitmap.getWidth();
            int heigth = rawBitmap.getHeight();
            // Float division keeps fractions: 1080 / 720 is 1.5 here but would be 1 in int
            // arithmetic.
            float scaleWidth = viewWidth / (float)width;
            float scaleHeight = viewHeight / (float)heigth;
            background = BitmapHelper.scaleUniform(rawBitmap, scaleWidth, scaleHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        updateDrawOrigin();
        Log.v(TAG, "onDraw state :" + backgroundLoadState);
        Log.v(TAG, "onDraw isThumbnailExist :" + isThumbnailExist);
        Log.v(TAG, "onDraw mBackground :" + background);
        // The card colour is painted first under every state, so images with gaps or transparency
        // show it.
        drawBackgroundColor(canvas);

        // Loading with a thumbnail shows the thumbnail; success shows the card whatever the
        // thumbnail flag; loading or failure without a thumbnail shows the loading or fail image;
        // failure with a thumbnail keeps the thumbnail.
        if(backgroundLoadState == STATE_LOADING && isThumbnailExist == PIC_THUMBNAIL_EXIST) {
            Log.v(TAG, "onDraw drawThumbnailCardView");
            drawThumbnailCardView(canvas);
        } else if(backgroundLoadState == STATE_LOAD_SUCCESS) {
            Log.v(TAG, "onDraw drawCardView");
            drawCardView(canvas);
        } else if(backgroundLoadState == STATE_LOADING && isThumbnailExist == PIC_THUMBNAIL_NO_EXIST) {
            drawLoadingImage(canvas);
        } else if(backgroundLoadState == STATE_LOAD_FAIL && isThumbnailExist == PIC_THUMBNAIL_NO_EXIST) {
            drawLoadFailImage(canvas);
        } else if(backgroundLoadState == STATE_LOAD_FAIL && isThumbnailExist == PIC_THUMBNAIL_EXIST) {
            drawLoadFailThumbnail(canvas);
        }
    }

    private void drawBackgroundColor(Canvas canvas) {
        // background holds a color string for Color.parseColor, which throws on formats it does not
        // know. The loading and failure images make the same empty check.
        if(!TextUtils.isEmpty(card.getBackground())) {
            canvas.drawColor(Color.parseColor(card.getBackground()));
        }
    }

    /**
     * A null image here calls onRefresh on every frame drawn in this state, so loadFailListener
     * must be set.
     */
    private void drawCardView(Canvas canvas) {
        if(background != null) {
            drawCardBitmap(canvas);
        } else {
            loadFailListener.onRefresh();
            drawLoadFailImage(canvas);
        }
    }

    private void drawLoadFailThumbnail(Canvas canvas) {
        if(background != null) {
            drawThumbnailBitmap(canvas);
        } else {
            loadFailListener.onRefresh();
            drawLoadFailImage(canvas);
        }
    }

    /**
     * Unlike the other two, a missing image while loading falls back to the loading image, not the
     * fail image.
     */
    private void drawThumbnailCardView(Canvas canvas) {
        if(background != null) {
            drawThumbnailBitmap(canvas);
        } else {
            loadFailListener.onRefresh();
            drawLoadingImage(canvas);
        }
    }

    private void drawLoadFailImage(Canvas canvas) {
        paint.reset();
        String extra = card.getBackground();
        float screenWidth = ScreenUtils.getScreenWidth(mContext);
        float screenHeight = ScreenUtils.getScreenHeight(mContext);
        // Fills the screen with the card color, if it has one, then stretches the whole image
        // over the screen rectangle.
        if (!TextUtils.isEmpty(extra)) {
            paint.setColor(Color.parseColor(extra));
            canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
        }
        // The destination rect uses the no-argument screen getters, separate from the
        // context-based ones used for the colour fill.
        float right = ScreenUtils.getScreenWidth();
        float bottom = ScreenUtils.getScreenHeight();
        RectF dst = new RectF(0, 0, right, bottom);
        loadFailBitmap = BitmapHelper.decodeResource(mContext, R.drawable.emotion_load_fail);
        // A null source rect means the whole bitmap is stretched into dst, so its aspect ratio is
        // not kept.
        canvas.drawBitmap(loadFailBitmap, null, dst, paint);
    }

    private void drawLoadingImage(Canvas canvas) {
        paint.reset();
        String extra = card.getBackground();
        float screenWidth = ScreenUtils.getScreenWidth(mContext);
        float screenHeight = ScreenUtils.getScreenHeight(mContext);
        if (!TextUtils.isEmpty(extra)) {
            paint.setColor(Color.parseColor(extra));
            canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
        }
        float right = ScreenUtils.getScreenWidth();
        float bottom = ScreenUtils.getScreenHeight();
        RectF dst = new RectF(0, 0, right, bottom);
        loadingBitmap = BitmapHelper.decodeResource(mContext, R.drawable.emotion_loading);
        canvas.drawBitmap(loadingBitmap, null, dst, paint);
    }

    private void drawCardBitmap(Canvas canvas) {
        Log.v(TAG, "drawCardView:" + background);
        paint.reset();
        paint.setAntiAlias(true);
        // Integer division centres the image: view width 1080 and bitmap 1001 give 79 / 2 = 39; a
        // bitmap wider than the view gives a negative offset, cropping both sides equally.
        float offsetX = (viewWidth - background.getWidth()) / 2;
        float offsetY = (viewHeight - background.getHeight()) / 2;
        if(background != null) {
            canvas.drawBitmap(background, offsetX, offsetY, paint);
        }
    }

    private void drawThumbnailBitmap(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        float offsetX = (viewWidth - background.getWidth()) / 2;
        float offsetY = (viewHeight - background.getHeight()) / 2;
        canvas.drawBitmap(background, offsetX, offsetY, paint);
    }

    /**
     * Only one shake thread can be started while isShakeStopped is false; this method clears it
     * and nothing here sets it back.
     */
    public void headShake() {
        if(isShakeStopped) {
            isShakeStopped = false;
            shakeThread = new Thread(new ShakeAnimRunnable(this));
            shakeThread.start();
        }
    }

    private void init() {
        paint = new Paint();
        ScreenUtils.initFromContext(mContext);
        viewWidth = ScreenUtils.getScreenWidth(mContext);
        viewHeight = ScreenUtils.getScreenHeight(mContext);
    }

    private void updateDrawOrigin() {

    }

    private void recycleBitmap(Bitmap bitmap) {
        if(bitmap != null) {
            bitmap.recycle();
        }
    }

    float distance(PointF p1, PointF p2) {
        float x = p1.x - p2.x, y = p1.y - p2.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Recycles all three bitmaps and resets the load state, leaving the thumbnail flag as it is.
     */
    public void onDestory() {
        backgroundLoadState = STATE_LOADING;
        if(this.background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
        if(loadingBitmap != null && !loadingBitmap.isRecycled()) {
            loadingBitmap.recycle();
            loadingBitmap = null;
        }
        if(loadFailBitmap != null && !loadFailBitmap.isRecycled()) {
            loadFailBitmap.recycle();
            loadFailBitmap = null;
        }
        System.gc();
    }

    /**
     * Also marks the thumbnail absent, so until the caller sets new flags the next draw shows the
     * loading image.
     */
    public void onPause() {
        if(this.background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
        if(loadFailBitmap != null && !loadFailBitmap.isRecycled()) {
            loadFailBitmap.recycle();
            loadFailBitmap = null;
        }
        if(loadingBitmap != null && !loadingBitmap.isRecycled()) {
            loadingBitmap.recycle();
            loadingBitmap = null;
        }
        backgroundLoadState = STATE_LOADING;
        isThumbnailExist = PIC_THUMBNAIL_NO_EXIST;
        System.gc();
    }

    public void setBackgroundLoadState(int state) {
        this.backgroundLoadState = state;
    }

    public int getBackgroundLoadState() {
        return this.backgroundLoadState;
    }

    public void setCard(EmotionItem card) {
        this.card = card;
    }

    public void setIsThumbnailExist(int isExist) {
        this.isThumbnailExist = isExist;
    }

    /**
     * Same offset drawCardBitmap uses; 0 when no image is loaded. The int division happens before
     * the float return.
     */
    public float getWidOffset() {
        if(background == null) {
            return 0;
        } else {
            return (viewWidth - background.getWidth()) / 2;
        }
    }

    public float getHeiOffset() {
        if(background == null) {
            return 0;
        } else {
            return (viewHeight - background.getHeight()) / 2;
        }
    }

    /**
     * Image width over screen width, for example 810 / 1080 = 0.75; 0 when no image is loaded.
     */
    public float getWidScale() {
        if(background == null) {
            return 0;
        } else {
            return background.getWidth() / (float)viewWidth;
        }
    }

    public float getHeiScale() {
        if(background == null) {
            return 0;
        } else {
            return background.getHeight() / (float)viewHeight;
        }
    }

    public void setCardClickListener(ViewActionListener cardClickListener) {
        this.cardClickListener = cardClickListener;
    }

    @Override
    public void singleClick(MotionEvent e) {
        // With no thumbnail, taps are ignored while loading, and a failed load asks the listener
        // to reset. cardClickListener must be set.
        if(isThumbnailExist == PIC_THUMBNAIL_NO_EXIST && backgroundLoadState == STATE_LOADING) {

        } else if(isThumbnailExist == PIC_THUMBNAIL_NO_EXIST && backgroundLoadState == STATE_LOAD_FAIL) {
            cardClickListener.onReset();
        } else {
            // Every other combination, including a loaded image or an available thumbnail, is
            // reported as an outside click.
            cardClickListener.onOutsideClick();
        }
    }

    public interface CardCallback {
         void onEvent();
    }
}
