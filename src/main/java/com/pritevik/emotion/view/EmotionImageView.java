/*
 * Draws its image as ImageView does, but with anti-aliasing and bitmap filtering forced on.
 */
package com.pritevik.emotion.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EmotionImageView extends ImageView {

    private PaintFlagsDrawFilter drawFilter;

    public EmotionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFilter();
    }

    public EmotionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFilter();
    }

    public EmotionImageView(Context context) {
        super(context);
        initFilter();
    }

    protected void initFilter() {
        // The filter clears no paint flags and sets both, so scaled bitmaps are smoothed and edges
        // are anti-aliased.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // It is set before super.onDraw so that the drawable ImageView draws goes through the
        // filter.
        canvas.setDrawFilter(drawFilter);
        super.onDraw(canvas);
    }
}
