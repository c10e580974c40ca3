/*
 * Displays one expression in a grid cell, either as a bitmap from the application's dataModel or,
 * for the VALUE_NONE id, as a remove drawable, with a pressed or normal background chosen by
 * setChecked. The cell owns the bitmap it shows and recycles it when it is replaced, when the
 * remove drawable takes over, or when the view is detached.
 */
package com.pritevik.emotion.cardedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritevik.emotion.EmotionApplication;
import com.pritevik.emotion.R;
import com.pritevik.emotion.cardedit.model.Expression;
import com.pritevik.emotion.util.EmotionUtils;

public class EmotionCardeditCellView extends FrameLayout {
    private Context context;
    private ImageView imageView;
    private Expression expression;
    /**
     * The bitmap currently set on imageView and owned by this cell; null while the remove drawable
     * shows or after detach.
     */
    private Bitmap bitmap;
    
    public EmotionCardeditCellView(Context context) {
        super(context);
        initView(context);
    }

    public EmotionCardeditCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmotionCardeditCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.emotion_head_parts_type_gridview_item, this);
        imageView = (ImageView) findViewById(R.id.part_view);
    }

    /**
     * expression must not be null. Id -1 shows the remove-part drawable instead of a bitmap and
     * releases any held bitmap.
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
        if (expression.getId() == Expression.VALUE_NONE) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_remove_part));
            EmotionUtils.recycleBitmap(bitmap);
            bitmap = null;
        } else {
            EmotionApplication application = (EmotionApplication) context.getApplicationContext();
            Bitmap back = application.dataModel.getExpressionBitmap(expression);
            // The reference check stops the cell from recycling a bitmap the data model handed
            // back unchanged; when it differs, the new one is shown before the old one is
            // recycled.
            if(back != bitmap){
                imageView.setImageBitmap(back);
                EmotionUtils.recycleBitmap(bitmap);
                bitmap = back;
            }
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmotionUtils.recycleBitmap(bitmap);
        // With the field cleared, the next setExpression treats any bitmap as new and sets it
        // again.
        bitmap = null;
    }

    public void setChecked(boolean selected) {
        if (selected)
            setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_head_parts_gridview_item_pressed));
        else
            setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_head_parts_gridview_item_normal));
    }

    /**
     * Null until setExpression is first called.
     */
    public Expression getExpression() {
        return expression;
    }
}
