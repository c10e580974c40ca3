/*
 * Shows the current time, the Gregorian date with weekday, and the Chinese lunar date in three
 * text views inflated from one layout. initTime reads the clock once and fills all three, and the
 * constructor calls it at creation. A receiver for the system's minute tick is registered on
 * attach and unregistered on detach.
 */
package com.pritevik.emotion.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.emotion.R;
import com.pritevik.emotion.util.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EmotionInfoZone extends LinearLayout {
    private static final String LOG_TAG = "EmotionInfoZone";
    private TextView timeView;
    private TextView dateView;
    private TextView lunarDateView;

    private Context context;
    private static final String DATE_FORMAT = "yyyy-MM-dd EEEE";
    private static final String TIME_FORMAT = "HH:mm";

    BroadcastReceiver timeTickReceiver = new InfoZoneTimeReceiver(this);

    public EmotionInfoZone(Context context) {
        // The shorter constructors chain into the three-argument one, which passes only the
        // attributes to LinearLayout.
        this(context, null);
    }

    public EmotionInfoZone(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionInfoZone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        Log.i(LOG_TAG, "inflate emotion_info_zone_layout");
        // With attachToRoot true the inflated views are added to this LinearLayout and the
        // returned view is this, so the lookups below search it.
        View view = LayoutInflater.from(this.context).inflate(R.layout.emotion_info_zone_layout, this, true);

        timeView = (TextView) view.findViewById(R.id.info_zone_hour_minute);
        dateView = (TextView) view.findViewById(R.id.info_zone_year_month_day_week);
        lunarDateView = (TextView) view.findViewById(R.id.info_zone_chineseyear_date);

        initTime();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter timeTickIntentFilter = new IntentFilter();
        timeTickIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK can only be received by a receiver registered in code, and it arrives
        // once a minute. Registered while attached, so the receiver does not outlive the view.
        this.context.registerReceiver(timeTickReceiver, timeTickIntentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Each attach registers the receiver once, and this unregister balances it.
        this.context.unregisterReceiver(timeTickReceiver);
        super.onDetachedFromWindow();
    }

    public void initTime() {
        // Both formatters use the default locale, so the EEEE weekday name follows the device
        // language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
        Calendar calendar = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);

        int gregorianYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1: a date in March gives 2, which is passed on
        // as 3.
        int gregorianMonth = calendar.get(Calendar.MONTH) + 1;
        int gregorianDay = calendar.get(Calendar.DAY_OF_MONTH);
        long[] cal = LunarCalendar.toLunarDate(gregorianYear, gregorianMonth, gregorianDay);

        timeView.setText(timeFormat.format(calendar.getTime()));
        dateView.setText(dateFormat.format(calendar.getTime()));
        // Index 0 of the lunar result gives the year name and index 2 gives the day name, while
        // getMonthName takes the whole array. The parts are joined with the year and month strings
        // and one space.
        lunarDateView.setText(LunarCalendar.getYearName((int) cal[0]) + getResources().getString(R.string.emtion_year)
                + " " + LunarCalendar.getMonthName(cal) + getResources().getString(R.string.emtion_month)
                + LunarCalendar.getDayName((int) (cal[2])));
    }
}
