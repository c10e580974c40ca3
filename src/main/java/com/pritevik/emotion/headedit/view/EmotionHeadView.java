/*
 * A custom view that draws a face-coloured circle with the head bitmap a HeadCompositor renders
 * from the current parts inside it. Every edit call (defaults, sex, part) goes to the compositor
 * first; refresh then renders again through HeadController and invalidates, so the drawn head
 * follows the last change. HeadController owns the display bitmap and recycles the previous one on
 * each render. release frees that bitmap and the compositor together, after which onDraw paints
 * only the circle.
 */
package com.pritevik.emotion.headedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pritevik.emotion.R;
import com.pritevik.emotion.headedit.compose.HeadCompositor;
import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.util.ScreenUtils;
import com.pritevik.emotion.view.EmotionHeadBaseView;

import java.util.HashMap;

/**
 * The head on the head editor screen: a circle in the face colour below the nickname field, with
 * the head composed from the current parts drawn inside it.
 */
public class EmotionHeadView extends EmotionHeadBaseView {

    HeadController headController;
    private Paint paint;
    /**
     * Stays white until setFaceColor changes it.
     */
    private int faceColor = Color.WHITE;

    public EmotionHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor runs init after super, so paint and the controller exist before the
        // first draw.
        init();
    }

    public EmotionHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmotionHeadView(Context context) {
        super(context);
        init();
    }

    /**
     * The compositor scales its renders by the screen scale, as the saved heads of
     * EmotionDataModel do.
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Uses mContext from EmotionHeadBaseView, whose constructor has already run by this point.
        headController = new HeadController(new HeadCompositor(ScreenUtils.getWidthScale(mContext),
                ScreenUtils.getHeightScale(mContext), mContext));
    }

    /**
     * Makes the view visible and schedules a redraw; the head is not rendered again here.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        invalidate();
    }

    /**
     * Starts the scale-in animation. Its start renders the head and shows the view.
     */
    public void setScaleAnimBegin(Context context) {
        Animation scaleIn = AnimationUtils.loadAnimation(context, R.anim.head_scale_in);
        scaleIn.setAnimationListener(new HeadViewAnimationListener(this));
        startAnimation(scaleIn);
    }

    public void setFaceColor(int color) {
        // Only the circle's colour changes; the rendered head bitmap is kept as it is.
        faceColor = color;
        invalidate();
    }

    /**
     * With a null saved head, the woman default (key 0) is shown.
     */
    public void initDefaultAndSavedData(HashMap<Integer, HeadConfig> defaultHeads, HeadConfig savedHead) {
        headController.compositor.init(defaultHeads, savedHead);
        refresh();
    }

    public void updateViewBecauseSexChange(int sex) {
        // The compositor switches sex first, so the refresh that follows renders the head for the
        // new sex.
        headController.compositor.setSex(sex);
        refresh();
    }

    /**
     * A part whose id is HeadPart.ID_NONE removes the parts of its type.
     */
    public void updateViewBecausePartChange(HeadPart part) {
        headController.compositor.onPartChanged(part);
        refresh();
    }

    /**
     * Shared by every editing method: it renders the head anew, then asks for a redraw that uses
     * it.
     */
    private void refresh() {
        headController.prepareShow();
        invalidate();
    }

    /**
     * The head made of the current sex's parts; the caller sets its id, name and time.
     */
    public HeadConfig getSavedHead() {
        return headController.compositor.buildHead();
    }

    public boolean getIsHeadDifferent() {
        // Delegates to the compositor's own comparison; this view keeps no copy of the starting
        // head.
        return headController.compositor.hasChanged();
    }

    /**
     * A new bitmap (the "saved_head" thumbnail) that the caller recycles.
     */
    public Bitmap getCompoundThumbHead() {
        return headController.compositor.getSavedBitmap();
    }

    /**
     * A new bitmap (the "saved_Retina_head" image) that the caller recycles.
     */
    public Bitmap getCompoundRetinaHead() {
        return headController.compositor.getCompoundBitmap();
    }

    /**
     * Frees every bitmap; the view cannot render afterwards.
     */
    public void recyleHeadsBitmap() {
        headController.release();
        // The redraw after release shows just the circle, since head is now null.
        invalidate();
    }

    /**
     * The circle sits mCircleMarginTop below the top, centred horizontally; the head fills the
     * circle's square.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With width 300, mCircleMarginTop 20 and mCircleRadius 100, the centre is (150, 120) and
        // the head fills the square from (50, 20) to (250, 220).
        float centerX = getWidth() / 2f;
        float centerY = mCircleMarginTop + mCircleRadius;
        paint.setColor(faceColor);
        canvas.drawCircle(centerX, centerY, mCircleRadius, paint);
        Bitmap head = headController.head;
        // Drawing a recycled bitmap would throw, so a frame after release or recycling paints only
        // the circle.
        if (head != null && !head.isRecycled()) {
            RectF dst = new RectF(centerX - mCircleRadius, centerY - mCircleRadius,
                    centerX + mCircleRadius, centerY + mCircleRadius);
            // A null source rect scales the whole bitmap into the square, whatever its pixel size.
            canvas.drawBitmap(head, null, dst, paint);
        }
    }

    /**
     * Holds the compositor and the head it last rendered for display.
     */
    static class HeadController {
        final HeadCompositor compositor;
        /**
         * The bitmap onDraw reads: null before the first render and after release.
         */
        Bitmap head;

        HeadController(HeadCompositor compositor) {
            this.compositor = compositor;
        }

        /**
         * Renders the current parts for display, replacing the previous render.
         */
        void prepareShow() {
            // The old bitmap is recycled only after the new one is stored, so head never points at
            // a recycled bitmap.
            Bitmap old = head;
            head = compositor.getCompoundBitmap();
            EmotionUtils.recycleBitmap(old);
        }

        void release() {
            // The display bitmap is freed and set to null before the compositor releases its own,
            // so onDraw's null check covers this state.
            EmotionUtils.recycleBitmap(head);
            head = null;
            compositor.release();
        }
    }
}
