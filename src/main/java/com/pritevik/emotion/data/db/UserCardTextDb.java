/*
 * Keeps a user's text for a card in the userCardText table and reads it back, one text per
 * card_id. Saving goes straight to a replace, with no existence check first.
 */
package com.pritevik.emotion.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pritevik.emotion.data.db.base.DatabaseBase;

public class UserCardTextDb extends DatabaseBase {

    private static final String TAG = "EmotionUserCardTextDb";

    private static UserCardTextDb instance;
    public synchronized static UserCardTextDb getInstance(Context context) {
        if (instance == null) {
            instance = new UserCardTextDb(context);
        }
        return instance;
    }

    public UserCardTextDb(Context context) {
        super(context);
    }

    public void saveCardText(int cardId, String text) {
        ContentValues values = new ContentValues();
        values.put("card_id", cardId);
        values.put("text", text);
        // replaceOrThrow replaces a row that conflicts on a unique key and throws SQLException if
        // the write fails. A null text is stored as NULL.
        writableDb.replaceOrThrow("userCardText", null,values);
    }

    public String getCardText(int cardId) {
        String selection = "card_id =?";
        String[] selectionArgs = {"" + cardId};
        Cursor cursor = readableDb.query("userCardText",
                null, selection, selectionArgs, null, null, null);
        // Stays null when the card has no stored text; otherwise the first row's text is returned.
        String text = null;
        while (cursor.moveToNext()) {
            int index = cursor.getColumnIndex("text");
            text = cursor.getString(index);
            break;
        }
        cursor.close();
        return text;
    }

}
