package com.pritevik.emotion.util;

import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;

/**
 * Chinese lunar dates and their names, computed by ICU's ChineseCalendar.
 */
public class LunarCalendar {
    private static final String[] STEMS = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
    private static final String[] BRANCHES = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
    private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
    private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
    private static final String LEAP = "闰";
    /** ChineseCalendar's extended year 1 is 2637 BC, so this offset gives the Gregorian-style year. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    /**
     * @param month 1 to 12
     * @return { lunar year, lunar month 1 to 12, lunar day 1 to 30, 1 if the month is a leap month
     *         else 0 }
     */
    public static long[] toLunarDate(int year, int month, int day) {
        TimeZone zone = TimeZone.getDefault();
        GregorianCalendar gregorian = new GregorianCalendar(zone);
        gregorian.clear();
        gregorian.set(year, month - 1, day, 12, 0);
        ChineseCalendar chinese = new ChineseCalendar(zone);
        chinese.setTimeInMillis(gregorian.getTimeInMillis());
        return new long[] { chinese.get(Calendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET,
                chinese.get(Calendar.MONTH) + 1, chinese.get(Calendar.DAY_OF_MONTH),
                chinese.get(Calendar.IS_LEAP_MONTH) };
    }

    /** The stem-branch name of the year, e.g. 2014 gives "甲午". */
    public static String getYearName(int year) {
        int cycle = ((year - 4) % 60 + 60) % 60;
        return STEMS[cycle % 10] + BRANCHES[cycle % 12];
    }

    /** "正" to "腊", with "闰" before a leap month; takes the array of toLunarDate. */
    public static String getMonthName(long[] lunarDate) {
        String name = MONTH_NAMES[(int) lunarDate[1] - 1];
        return lunarDate[3] == 1 ? LEAP + name : name;
    }

    /** "初一" to "三十". */
    public static String getDayName(int day) {
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        } else if (day < 20) {
            return "十" + DIGITS[day - 11];
        } else if (day == 20) {
            return "二十";
        } else if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }
}
