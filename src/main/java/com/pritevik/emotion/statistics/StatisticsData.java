// Stand-in for the analytics service, which is not rebuilt: events and records are only logged.
package com.pritevik.emotion.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * App statistics: every event and data record is logged under the tag "StatisticsData". The
 * browse screen counts its gestures in horizontalSlideCount and verticalSwipeCount between two
 * reports.
 */
public class StatisticsData {
    private static final String TAG = "StatisticsData";

    /** Horizontal scene scrolls since the last reset. */
    public static int horizontalSlideCount = 0;
    /** Vertical card swipes since the last reset. */
    public static int verticalSwipeCount = 0;

    public static void resetCounters() {
        horizontalSlideCount = 0;
        verticalSwipeCount = 0;
    }

    public static void reportEvent(Context context, String eventId, int count) {
        Log.i(TAG, "event " + eventId + " x" + count);
    }

    public static void reportEventKeyValue(Context context, String key, String value, String eventId, int count) {
        Log.i(TAG, "event " + eventId + " x" + count + " {" + key + "=" + value + "}");
    }

    public static void reportEventMap(Context context, Map<String, String> values, String eventId, int count) {
        Log.i(TAG, "event " + eventId + " x" + count + " " + values);
    }

    public static void sendData(Context context, int type, Object data) {
        Log.i(TAG, "data " + type + ": " + data);
    }

    public static void sendDataWithExtra(Context context, int type, Object data, String extra) {
        Log.i(TAG, "data " + type + ": " + data + " (" + extra + ")");
    }
}
