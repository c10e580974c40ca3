/*
 * An image view that can turn itself by a stored angle about the centre of the image size read
 * from dimension resources. setDegree only records the angle. showRotateAnimation then makes the
 * view visible and either plays a 200 ms rotation from 0 to that angle, which stays applied after
 * it ends, or clears any rotation. hide clears the rotation and takes the view out of layout. draw
 * sets bitmap filtering and anti-aliasing on the canvas so rotated bitmaps draw smoothly.
 */
package com.pritevik.emotion.scene.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.pritevik.emotion.R;
import com.pritevik.emotion.view.ImageViewForHeadCompound;

public class EmotionCardImageView extends ImageViewForHeadCompound {

    private static final int DEFAULT_OFFSET = 0;

    private static final int ANIMATION_DURATION = 200;

    PaintFlagsDrawFilter drawFilter;

    private float angle = 0F;

    private int pivotX = DEFAULT_OFFSET;

    private int pivotY = DEFAULT_OFFSET;

    private int top = DEFAULT_OFFSET;

    private int left = DEFAULT_OFFSET;

    private int spare = DEFAULT_OFFSET;

    public EmotionCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmotionCardImageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The pivot is half the configured image size, so a 200x300 px dimension gives pivot (100,
        // 150), in pixels from the view's own top-left corner.
        pivotX = context.getResources()
                .getDimensionPixelOffset(R.dimen.sence_view_image_width) / 2;
        pivotY = context.getResources()
                .getDimensionPixelOffset(R.dimen.sence_view_image_height) / 2;
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onLayout(boolean changed, int leftP, int topP, int rightP, int bottomP) {
        super.onLayout(changed, leftP, topP, rightP, bottomP);
        top = topP;
        left = leftP;
    }

    public void setDegree(float degree) {
        angle = degree;
    }

    @Override
    public void draw(Canvas pCanvas) {
        pCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                | Paint.ANTI_ALIAS_FLAG));
        super.draw(pCanvas);
    }

    public void showRotateAnimation(boolean pAnimation) {
        setVisibility(View.VISIBLE);
        if (pAnimation) {
            RotateAnimation rotateAnimation = new RotateAnimation(0, angle, pivotX, pivotY);
            rotateAnimation.setDuration(ANIMATION_DURATION);
            // Keeps the card at the final angle after the animation ends; without this the view
            // would snap back to 0 degrees.
            rotateAnimation.setFillAfter(true);
            startAnimation(rotateAnimation);
        } else {
            // Without animation, any earlier fill-after rotation is dropped and the view shows
            // unrotated.
            clearAnimation();
        }
    }

    public void hide() {
        clearAnimation();
        // GONE, unlike INVISIBLE, also frees the view's layout space.
        setVisibility(View.GONE);
    }
}
