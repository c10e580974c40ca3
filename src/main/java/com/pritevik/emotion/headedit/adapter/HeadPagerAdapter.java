package com.pritevik.emotion.headedit.adapter;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages are the views passed to setViews. Each page's object is the view itself, so the
 * identity test in isViewFromObject matches a page to its view.
 */
public class HeadPagerAdapter extends PagerAdapter {

	private List<View> views;

	public HeadPagerAdapter() {
		views = new ArrayList<View>();
	}

	@Override
	public Object instantiateItem(View container, int position) {

		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}

	/**
	 * 删除当前的页
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));

	}

	@Override
	public void finishUpdate(View container) {
	}

	/**
	 * 返回一共有几个view
	 */
	@Override
	public int getCount() {
		return views.size();
	}

	/**
	 * Copies the given views into this adapter's own list, so later edits to the caller's list are
	 * not seen here.
	 */
	public synchronized void setViews(List<View> views) {
		this.views.clear();
		this.views.addAll(views);
		notifyDataSetChanged();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
