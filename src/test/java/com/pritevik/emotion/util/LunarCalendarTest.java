package com.pritevik.emotion.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

    /** The line EmotionInfoZone shows, without its year and month words. */
    private static String lunarText(int year, int month, int day) {
        long[] lunar = LunarCalendar.toLunarDate(year, month, day);
        return LunarCalendar.getYearName((int) lunar[0]) + " " + LunarCalendar.getMonthName(lunar)
                + LunarCalendar.getDayName((int) lunar[2]);
    }

    @Test
    public void knownDaysAcrossNewYearAndLeapMonth() {
        // Spring Festival 2014 and the day before it, which ends the twelfth month of 2013.
        assertArrayEquals(new long[] { 2014, 1, 1, 0 }, LunarCalendar.toLunarDate(2014, 1, 31));
        assertEquals("甲午 正初一", lunarText(2014, 1, 31));
        assertArrayEquals(new long[] { 2013, 12, 30, 0 }, LunarCalendar.toLunarDate(2014, 1, 30));
        assertEquals("癸巳 腊三十", lunarText(2014, 1, 30));
        // 2023 has a leap second month from 22 March to 19 April.
        assertEquals("癸卯 闰二初一", lunarText(2023, 3, 22));
        assertEquals("癸卯 闰二廿九", lunarText(2023, 4, 19));
        assertEquals("癸卯 三初一", lunarText(2023, 4, 20));
        // Days 10 to 21 change their prefix.
        assertEquals("庚子 正初十", lunarText(2020, 2, 3));
        assertEquals("庚子 正二十", lunarText(2020, 2, 13));
        assertEquals("庚子 正廿一", lunarText(2020, 2, 14));
    }
}
