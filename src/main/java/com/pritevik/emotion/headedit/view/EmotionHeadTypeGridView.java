/*
 * A grid for one group of head parts, backed by a HeadPartAdapter made at construction. Before the
 * parts reach the adapter, setList pads them with placeholder parts so the last row is full.
 * setCurrentPosition scrolls to an index and makes the adapter highlight it.
 */
package com.pritevik.emotion.headedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.pritevik.emotion.R;
import com.pritevik.emotion.headedit.adapter.HeadPartAdapter;
import com.pritevik.emotion.headedit.model.HeadPart;

import java.util.ArrayList;

public class EmotionHeadTypeGridView extends GridView {

	private Context context;
	private HeadPartAdapter adapter;
	private int numColumns = 0;
	
	public EmotionHeadTypeGridView(Context context) {
		super(context);
		initView(context);
	}

	public EmotionHeadTypeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmotionHeadTypeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		adapter = new HeadPartAdapter(this.context);
		setAdapter(adapter);
		numColumns = context.getResources().getInteger(R.integer.head_parts_gridview_num_columns);
	}
	
	public void setList(ArrayList<HeadPart> parts) {
		// 最后一行不足的item用空填充
		padWithEmptyItems(parts);
		adapter.setParts(parts);
	}

	/**
	 * The caller's list is changed in place. With 4 columns, 10 parts leave a remainder of 2, so 2
	 * placeholders are added to reach 12. With 8 parts the remainder is 0, and the i > 0 condition
	 * adds nothing.
	 */
	private void padWithEmptyItems(ArrayList<HeadPart> parts) {
		int lastSize = parts.size() % numColumns;
		for (int i = lastSize; i < numColumns && i > 0; i++) {
			HeadPart headPart = new HeadPart();
			// id为-2表示空占位项
			headPart.setId(HeadPart.ID_PLACEHOLDER);
			parts.add(headPart);
		}
	}
	
	public void setCurrentPosition(int position) {
		if (adapter != null) {
			setSelection(position);
			adapter.setSelectedIndex(position);
			// The adapter needs a data refresh before its items redraw with the new highlight.
			adapter.notifyDataSetChanged();
		}
	}
}
