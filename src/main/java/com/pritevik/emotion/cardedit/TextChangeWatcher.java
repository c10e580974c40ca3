/*
 * Text watcher that, after every edit, passes the whole current text to the activity's
 * updateTextSize; the before-change and during-change callbacks do nothing.
 */
package com.pritevik.emotion.cardedit;

import android.text.Editable;
import android.text.TextWatcher;

class TextChangeWatcher implements TextWatcher {
    final EmotionCardEditAcivity activity;
    TextChangeWatcher(EmotionCardEditAcivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        activity.updateTextSize(text);
    }

  }
