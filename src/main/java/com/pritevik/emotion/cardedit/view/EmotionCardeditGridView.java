/*
 * A GridView that creates and owns its ExpressionAdapter and reads its column count from an
 * integer resource. setList pads the caller's list in place to full rows before giving it to the
 * adapter, and setCurrentPosition scrolls to a position, marks it selected in the adapter and
 * refreshes the cells.
 */
package com.pritevik.emotion.cardedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.pritevik.emotion.R;
import com.pritevik.emotion.cardedit.adapter.ExpressionAdapter;
import com.pritevik.emotion.cardedit.model.Expression;

import java.util.ArrayList;

public class EmotionCardeditGridView extends GridView {
    private Context context;
    private ExpressionAdapter adapter;
    /**
     * Used as a divisor in padList, so the resource must not be zero.
     */
    private int columnCount = 0;
    
    public EmotionCardeditGridView(Context context) {
        super(context);
        initView(context);
    }

    public EmotionCardeditGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmotionCardeditGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context) {
        this.context = context;
        adapter = new ExpressionAdapter(this.context);
        setAdapter(adapter);
        columnCount = context.getResources().getInteger(R.integer.head_parts_gridview_num_columns);
    }

    public void setList(ArrayList<Expression> list) {
        padList(list);
        adapter.setItems(list);
    }

    // Fills the last row with placeholder cells (id -2)
    private void padList(ArrayList<Expression> list) {
        int size = list.size();
        int remainder = size % columnCount;
        // With 4 columns and 10 items the remainder is 2, so i runs 2 and 3 and two cells are
        // added, giving 12; with 8 items the remainder is 0 and the i > 0 test adds none.
        for (int i = remainder; i < columnCount && i > 0; i++) {
            Expression expression = new Expression();
            expression.setId(Expression.VALUE_INVALID);
            list.add(expression);
        }
    }

    public void setCurrentPosition(int column) {
        if (adapter != null) {
            setSelection(column);
            adapter.setSelectedPosition(column);
            adapter.notifyDataSetChanged();
        }
    }
}
