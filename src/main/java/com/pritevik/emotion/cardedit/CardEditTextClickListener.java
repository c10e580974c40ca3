/*
 * Click handler for the card text: each click writes a verbose log line and then asks the activity
 * to show the text cursor.
 */
package com.pritevik.emotion.cardedit;

import android.util.Log;
import android.view.View;

class CardEditTextClickListener implements View.OnClickListener {
    final EmotionCardEditAcivity activity;
    CardEditTextClickListener(EmotionCardEditAcivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Log.v("EmotionCardEditAcivity", "mCardEdit TextsetOnClickListener");

        activity.showCursor();
    }
}
