package com.pritevik.emotion;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

class SmileyKeyListener implements View.OnKeyListener {
    final EmotionSmileyActivity activity;

    SmileyKeyListener(EmotionSmileyActivity a) {
        activity = a;
    }

    /**
     * Only logs whether the key is back or home. Returning false leaves the event to
     * default handling.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.v("EmotionSmileyActivity", new StringBuilder()
                .append("setOnKeyListener keyCode KEYCODE_BACK:")
                .append(keyCode == KeyEvent.KEYCODE_BACK).toString());
        Log.v("EmotionSmileyActivity", new StringBuilder()
                .append("setOnKeyListener keyCode KEYCODE_HOME:")
                .append(keyCode == KeyEvent.KEYCODE_HOME).toString());
        return false;
    }
}
