/*
 * Adapter that feeds Expression items to a list view as EmotionCardeditCellView cells, marking the
 * cell at the selected position as checked. It keeps its own list, which setItems replaces, and
 * reuses recycled cell views.
 */
package com.pritevik.emotion.cardedit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritevik.emotion.cardedit.model.Expression;
import com.pritevik.emotion.cardedit.view.EmotionCardeditCellView;

import java.util.ArrayList;

/**
 *
 * @Description : by this adapter, we show the expression cells that user can select
 *
 */
public class ExpressionAdapter extends BaseAdapter {
    private static final String TAG = "EmotionHeadPartsAdapter";
    private Context context;
    private ArrayList<Expression> items = new ArrayList<Expression>();
    /**
     * Starts at 0, so the first cell shows as checked until another position is set.
     */
    private int selectedPosition = 0;
    private boolean selectionEnabled = false;

    /**
     * @param context
     */
    public ExpressionAdapter(Context context) {
        this.context = context;
    }

    /**
     * @param items
     * Set the data to this adapter.
     */
    public synchronized void setItems(ArrayList<Expression> items) {
        // Clearing then copying into the adapter's own list means later changes to the caller's
        // list do not reach the adapter; a null argument makes addAll throw after the clear.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * @param selectedPosition
     * set setSelectedPosition
     */
    public void setSelectedPosition(int selectedPosition) {
        // No refresh is triggered here, so the checked mark moves only when the view next calls
        // getView, for example after notifyDataSetChanged.
        this.selectedPosition = selectedPosition;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Expression getItem(int index) {
        return items.get(index);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int index) {
        // The position doubles as the id.
        return index;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view is assumed to be a cell this adapter created, since it is cast without a
        // check.
        if (view == null) {
            view = new EmotionCardeditCellView(context);
        }
        ((EmotionCardeditCellView) view).setExpression(items.get(index));
        // Every call sets checked explicitly, because a recycled cell may still carry the mark
        // from its previous position.
        if(index == selectedPosition) {
            ((EmotionCardeditCellView) view).setChecked(true);
        } else {
            ((EmotionCardeditCellView) view).setChecked(false);
        }
        return view;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }

}
