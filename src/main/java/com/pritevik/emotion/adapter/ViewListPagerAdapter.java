/*
 * Pages through a list of ready-made views, adding each page to the ViewPager when it is needed
 * and removing it when dropped. The page object is the view itself, so isViewFromObject compares
 * by identity.
 */
package com.pritevik.emotion.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<View>();

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        return views.get(position);
    }
    
    /**
     * The list is copied into the adapter's own list, so later changes to the caller's list do not
     * reach the pager until setViews is called again.
     */
    public synchronized void setViews(List<View> list) {
        this.views.clear();
        this.views.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void finishUpdate(View container) {
    }
}
