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
        // msg.obj must be a String and pendingQuery must not be null. A result containing the
        // pending query becomes the query.
        String localObject = (String) msg.obj;
        if (localObject.indexOf(activity.pendingQuery) != -1)
            activity.query = localObject;
        else
            activity.recordQuery();
    }
}
