/*
 * Shows a grid of expression cells inflated from a layout and reports taps on real cells to one
 * registered OnCellClickListener. setExpressionList hands the list to the grid, which pads it in
 * place, then re-applies the remembered current expression so its cell stays highlighted under the
 * new list. setCurrentExpression and taps both move the highlight through the grid's
 * setCurrentPosition. The page-change and click callbacks have empty bodies.
 */
package com.pritevik.emotion.cardedit.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritevik.emotion.R;
import com.pritevik.emotion.cardedit.model.Expression;

import java.util.ArrayList;

public class EmotionCardeditBottomLayout extends FrameLayout implements 
        ViewPager.OnPageChangeListener, View.OnClickListener, 
        AdapterView.OnItemClickListener
{
    private static final String TAG = "EmotionExpressionView";
    private Context context;
    /**
     * Holds the same list object given to the grid, so after setExpressionList it also contains
     * the padding entries the grid appends.
     */
    private ArrayList<Expression> expressionList = new ArrayList<Expression>();
    /**
     * Stays null until setCurrentExpression gets a non-null value; taps do not update it.
     */
    private Expression currentExpression;
    private TextView btnExpression;
    private EmotionCardeditGridView gridView;
    
    private OnCellClickListener clickListener;
    
    public interface OnCellClickListener {
        void onCellClick(Expression p);
    }
    
    public EmotionCardeditBottomLayout(Context context) {
        super(context);
        initView(context);
    }

    public EmotionCardeditBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmotionCardeditBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.emotion_cardedit_bottom_view, this);
        btnExpression = (TextView) findViewById(R.id.btn_expression);
        gridView = (EmotionCardeditGridView) findViewById(R.id.expression_gridview);
        gridView.setOnItemClickListener(this);
    }

    public void setExpressionList(ArrayList<Expression> expressions) {
        this.expressionList = expressions;
        gridView.setList(expressions);
        // Re-highlights the last chosen expression against the new list; before any expression was
        // chosen this does nothing, since null is ignored.
        setCurrentExpression(currentExpression);
    }


    /**
     * A null argument is ignored, keeping the previous choice and highlight.
     */
    public void setCurrentExpression(Expression p) {
        if (p != null) {
            currentExpression = p;
            int column = indexOfExpression(p);
            gridView.setCurrentPosition(column);
        }
    }

    /**
     * Matches on id only, so the first entry with the same id wins. A null list or no match
     * gives 0, which highlights the first cell.
     */
    private int indexOfExpression(Expression expression) {
        if (expressionList != null) {
            for (int i =0; i < expressionList.size(); i ++)
            {
                Expression tmp = expressionList.get(i);
                if (tmp.getId() == expression.getId())
                    return i;
            }
        }
        return 0;
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (clickListener != null) {
            // The cast requires every item view the grid hands out to be an
            // EmotionCardeditCellView.
            Expression p = ((EmotionCardeditCellView) view).getExpression();
                // -2 marks a padding cell
                if (p.getId() != Expression.VALUE_INVALID) {
                    ((EmotionCardeditGridView) parent).setCurrentPosition(position);
                    // The highlight moves before the listener runs, but currentExpression is left
                    // as it was.
                    clickListener.onCellClick(p);
                }
        }
    }
    
    /**
     * Only one listener is kept; passing null also stops taps from moving the highlight, since
     * onItemClick checks the listener first.
     */
    public void setOnClickCellListener(OnCellClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_expression:
            default:
                // do nothing
                break;
        }
    }
}
