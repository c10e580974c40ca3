package com.pritevik.emotion.util;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Chinese lunar dates and their names for the lunar years 1900 to 2100, from a table of month
 * lengths (android.icu's ChineseCalendar needs API 24).
 */
public class LunarCalendar {
    /**
     * One entry a lunar year from 1900: bits 0-3 the leap month (0 for none), bit 16 - m set when
     * month m has 30 days rather than 29, bit 16 set when the leap month has 30 days.
     */
    private static final int[] YEAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
            0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };
    /** Lunar 1900-01-01 as a Gregorian date. */
    private static final long FIRST_DAY = dayNumber(1900, 1, 31);
    private static final String[] STEMS = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
    private static final String[] BRANCHES = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
    private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
    private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
    private static final String LEAP = "闰";

    /**
     * @param month 1 to 12
     * @return { lunar year, lunar month 1 to 12, lunar day 1 to 30, 1 if the month is a leap month
     *         else 0 }
     */
    public static long[] toLunarDate(int year, int month, int day) {
        long offset = dayNumber(year, month, day) - FIRST_DAY;
        int lunarYear = 1900;
        for (int days = yearDays(YEAR_INFO[0]); offset >= days; days = yearDays(YEAR_INFO[lunarYear - 1900])) {
            offset -= days;
            lunarYear++;
        }
        int info = YEAR_INFO[lunarYear - 1900];
        int lunarMonth = 1;
        int leap = 0;
        for (int days = monthDays(info, 1); offset >= days; days = leap == 1 ? leapDays(info) : monthDays(info, lunarMonth)) {
            offset -= days;
            if (leap == 0 && lunarMonth == (info & 0xf)) {
                leap = 1;
            } else {
                leap = 0;
                lunarMonth++;
            }
        }
        return new long[] { lunarYear, lunarMonth, offset + 1, leap };
    }

    private static long dayNumber(int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis() / (24 * 60 * 60 * 1000L);
    }

    private static int monthDays(int info, int month) {
        return (info & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int leapDays(int info) {
        return (info & 0xf) == 0 ? 0 : (info & 0x10000) != 0 ? 30 : 29;
    }

    private static int yearDays(int info) {
        int days = leapDays(info);
        for (int month = 1; month <= 12; month++) {
            days += monthDays(info, month);
        }
        return days;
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
