/*
 * Highlights the page indicator: on each page change, the child of the given layout whose index
 * equals the page number gets the selected colour and every other child gets the normal colour.
 */
package com.pritevik.emotion;

import android.widget.LinearLayout;

import com.pritevik.emotion.widget.HorizontalScrollLayout;

class IndicatorPageListener implements HorizontalScrollLayout.OnPageChangeListener {
    final EmotionSmileyActivity activity;

    final LinearLayout layout;

    IndicatorPageListener(EmotionSmileyActivity a, LinearLayout l) {
        activity = a;
        layout = l;
    }

    @Override
    public void onPageChanged(int page) {
        for (int i = 0; i < this.layout.getChildCount(); i++)
            if (page == i)
                this.layout.getChildAt(i).setBackgroundResource(
                        R.color.version_intro_indicator_select_color);
            else
                this.layout.getChildAt(i).setBackgroundResource(
                        R.color.version_intro_indicator_normal_color);
    }
}
