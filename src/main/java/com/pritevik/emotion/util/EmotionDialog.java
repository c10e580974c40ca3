package com.pritevik.emotion.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pritevik.emotion.R;

/**
 * The app's two-button dialog on the layout customdialog (title, message, confirm and cancel).
 */
public class EmotionDialog extends Dialog {

    public EmotionDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int titleId;
        private int messageId;
        private int positiveTextId;
        private int negativeTextId;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveTextId = textId;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeTextId = textId;
            this.negativeListener = listener;
            return this;
        }

        /** A button without a listener is hidden. The listeners dismiss the dialog themselves. */
        public EmotionDialog create() {
            EmotionDialog dialog = new EmotionDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.customdialog, null);
            ((TextView) layout.findViewById(R.id.title)).setText(titleId);
            ((TextView) layout.findViewById(R.id.message)).setText(messageId);
            TextView confirm = (TextView) layout.findViewById(R.id.confirm_btn);
            if (positiveListener != null) {
                confirm.setText(positiveTextId);
                confirm.setOnClickListener(new PositiveButtonListener(this, dialog));
            } else {
                confirm.setVisibility(View.GONE);
            }
            TextView cancel = (TextView) layout.findViewById(R.id.cancel_btn);
            if (negativeListener != null) {
                cancel.setText(negativeTextId);
                cancel.setOnClickListener(new NegativeButtonListener(this, dialog));
            } else {
                cancel.setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
