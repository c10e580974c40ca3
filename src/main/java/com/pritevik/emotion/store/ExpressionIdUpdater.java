/*
 * Updates one column per card with a separate update call for each item instead of the parent's
 * single bulkInsert. execute runs only this step, so moods, scenes, deletions and preferences are
 * left as they are.
 */
package com.pritevik.emotion.store;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.pritevik.emotion.data.EmotionContract;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.model.EmotionPack;

import java.util.ArrayList;

/**
 * Rewrites only expression_id on card rows that already exist, matched by the item's card id.
 * No rows are inserted, and cardListByName stays empty, so tag lists are untouched.
 */
public class ExpressionIdUpdater extends EmotionResourceWriter {
    @Override
    public void execute(Object target) {
        EmotionPack response = (EmotionPack) target;
        ContentResolver resolver = context.getContentResolver();
        storeCards(response, resolver);
    }

    @Override
    public synchronized void storeCards(EmotionPack response, ContentResolver resolver) {
        ArrayList<EmotionItem> cardList = response.getCards();
        if (cardList == null) {
            return;
        }
        int length = cardList.size();
        if (length == 0) {
            return;
        }
        for (int cardIndex = 0; cardIndex < length; cardIndex++) {
            ContentValues emotionCardValueNew = new ContentValues();

            emotionCardValueNew.put("expression_id", cardList.get(cardIndex).getExpressionId());
            String where = "id=?";

            // The id becomes the selection argument by string concatenation; an id that matches no
            // row updates nothing.
            String[] whereArgs = {cardList.get(cardIndex).getId() + ""};
            resolver.update(EmotionContract.CardColumns.CONTENT_URI, emotionCardValueNew,
                    where,
                    whereArgs);
        }
    }
}
