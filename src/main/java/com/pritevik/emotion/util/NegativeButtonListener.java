/*
 * Forwards a click on the negative button view to the builder's negativeListener, passing the
 * dialog and BUTTON_NEGATIVE. The listener is read at click time.
 */
package com.pritevik.emotion.util;

import android.content.DialogInterface;
import android.view.View;

class NegativeButtonListener implements View.OnClickListener {
    final EmotionDialog.Builder builder;
    final EmotionDialog dialog;

    NegativeButtonListener(EmotionDialog.Builder builder, EmotionDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
