/*
 * Receives broadcasts and forwards three kinds of data change to a single registered listener: a
 * head change, a card text change and a card expression change. The card events carry their card
 * id in intent extras. Nothing is forwarded until setListener supplies a listener.
 */
package com.pritevik.emotion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DataChangedReceiver extends BroadcastReceiver {
    public static final String ACTION_HEAD_CHANGE = "com.pritevik.emotion.headChange";
    public static final String ACTION_CARD_EXPRESSION_CHANGE = "com.pritevik.emotion.cardExpressionChange";
    public static final String ACTION_CARD_TEXT_CHANGE = "com.pritevik.emotion.cardTextChange";
    
    private DataChangedListener listener;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ACTION_HEAD_CHANGE)) {
            if (listener != null) {
                listener.onHeadChanged();
            }
        } else if (action.equals(ACTION_CARD_TEXT_CHANGE)) {
            // A missing card id reads as -1, and such broadcasts are dropped below.
            int cardId = intent.getIntExtra("card_id", -1);
            String text = intent.getStringExtra("card_text");
            if (null != listener && cardId != -1) {
                listener.onCardTextChanged(cardId, text);
            }
        } else if (action.equals(ACTION_CARD_EXPRESSION_CHANGE)) {
            int cardId = intent.getIntExtra("card_id", -1);
            // A missing expression id is not filtered and reaches the listener as -1.
            int expressionId = intent.getIntExtra("card_expression_id", -1);
            if (null != listener && cardId != -1) {
                listener.onCardExpressionChanged(cardId, expressionId);
            }
        }
    }
    
    public interface DataChangedListener {
        public void onHeadChanged();
        
        public void onCardTextChanged(int cardId, String text);
        
        public void onCardExpressionChanged(int cardId, int expressionId);
    }
    
    /**
     * Only one listener is held, so a later call replaces it, and passing null stops forwarding.
     */
    public void setListener(DataChangedListener listener) {
        this.listener = listener;
    }
}
