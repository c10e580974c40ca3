/*
 * Shows a list of head parts in an adapter view, one EmotionHeadPartView per row, and checks the
 * row whose position equals the selected index. setParts replaces the contents and notifies the
 * view. setSelectedIndex only stores the index, so the checked row changes on the next redraw.
 */
package com.pritevik.emotion.headedit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.headedit.view.EmotionHeadPartView;

import java.util.ArrayList;

public class HeadPartAdapter extends BaseAdapter {
	private final static String TAG = "EmotionHeadPartsAdapter";

	private ArrayList<HeadPart> parts;
	private Context context;
	private int selectedIndex = 0;
	private boolean selectionEnabled = false;

	public HeadPartAdapter(Context context) {
		this.context = context;
		parts = new ArrayList<HeadPart>();
	}

	/**
	 * Copies the references into the adapter's own list, so later changes to the caller's list are
	 * not seen until setParts is called again.
	 */
	public synchronized void setParts(ArrayList<HeadPart> parts) {
		this.parts.clear();
		this.parts.addAll(parts);
		this.notifyDataSetChanged();
	}
	
	public void setSelectedIndex(int selectedIndex){
		this.selectedIndex = selectedIndex;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		// A recycled convertView is cast to EmotionHeadPartView without a check, so it must come
		// from this adapter.
		if (convertView == null) {
			rowView = new EmotionHeadPartView(context);
		} else {
			rowView = convertView;
		}
		
		HeadPart part = parts.get(position);
		((EmotionHeadPartView) rowView).setHeadPart(part);
		// The checked state is set in both branches because a recycled row keeps the state of the
		// position it showed before.
		if (position == selectedIndex) {
			((EmotionHeadPartView) rowView).setChecked(true);
		} else {
			((EmotionHeadPartView) rowView).setChecked(false);
		}
		return rowView;
	}

	@Override
	public int getCount() {
		return parts.size();
	}

	@Override
	public HeadPart getItem(int position) {
		return parts.get(position);
	}

}
