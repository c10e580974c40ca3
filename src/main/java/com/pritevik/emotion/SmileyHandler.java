/*
 * Routes messages to the smiley activity's texts: what -1 clears the mood text, 4 and 3 show the
 * hello text with true and false, and 0 to 2 show that mood's text; other codes are ignored.
 */
package com.pritevik.emotion;

import android.os.Handler;
import android.os.Message;

class SmileyHandler extends Handler {
    final EmotionSmileyActivity activity;

    SmileyHandler(EmotionSmileyActivity a) {
        activity = a;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -1:
                activity.mEmotionMoodText.setText("");
                break;
            case 4:
                activity.showHelloText(true);
                break;
            case 3:
                activity.showHelloText(false);
                break;
            case 0:
            case 1:
            case 2:
                activity.showMoodText(msg.what);
        }
    }
}
