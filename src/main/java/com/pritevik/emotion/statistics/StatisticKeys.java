package com.pritevik.emotion.statistics;

/**
 * Names shared by the statistics calls.
 */
public class StatisticKeys {
    /** The screen a card detail was opened from ("Browse" or "Search"), sent with the share event. */
    public static String currentStatisticId = "";
}
