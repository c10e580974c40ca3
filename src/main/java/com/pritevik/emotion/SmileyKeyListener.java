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
     * Only logs whether the key is back (4) or home (3). Returning false leaves the event to
     * default handling.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.v("EmotionSmileyActivity", new StringBuilder()
                .append("setOnKeyListener keyCode KEYCODE_BACK:")
                .append(keyCode == 4).toString());
        Log.v("EmotionSmileyActivity", new StringBuilder()
                .append("setOnKeyListener keyCode KEYCODE_HOME:")
                .append(keyCode == 3).toString());
        return false;
    }
}
