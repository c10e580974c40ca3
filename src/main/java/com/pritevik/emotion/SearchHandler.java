/*
 * Handles a message whose obj is the query string: if that text still contains the query pending
 * before the last edit, it becomes the activity's query; otherwise the activity records its query.
 */
package com.pritevik.emotion;

import android.os.Handler;
import android.os.Message;

class SearchHandler extends Handler {
    final EmotionSearchActivity activity;

    SearchHandler(EmotionSearchActivity a) {
        activity = a;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String text = (String) msg.obj;
        if (text.indexOf(activity.pendingQuery) != -1)
            activity.query = text;
        else
            activity.recordQuery();
    }
}
