/*
 * Looks up card lists in the tagCard table of the user database opened by DatabaseBase, matching
 * rows by tag name. getInstance keeps one shared instance, built with the first context it is
 * given.
 */
package com.pritevik.emotion.data.db;

import android.content.Context;
import android.database.Cursor;

import com.pritevik.emotion.data.db.base.DatabaseBase;

import java.util.ArrayList;

public class TagCardDb extends DatabaseBase {

    private static final String TAG = "EmotionTagCardDb";
    private static TagCardDb instance;

    public static synchronized TagCardDb getInstance(Context c) {
        if (instance == null) {
            instance = new TagCardDb(c);
        }
        return instance;
    }

    public TagCardDb(Context c) {
        super(c);
    }

    public ArrayList<String> getCardListByTagName(String name) {
        ArrayList<String> result = new ArrayList<String>();
        String[] selectionArgs = new String[] {
            name
        };
        // The name is bound as a LIKE pattern, so % and _ in it act as wildcards, and ASCII
        // letters match regardless of case. distinct drops repeated card_list strings, and no
        // match gives an empty list.
        Cursor cursor = readableDb.rawQuery(
                "select distinct card_list from tagCard where tagCard.name like ?",
                selectionArgs);
        while (cursor.moveToNext()) {
            String cardList = cursor.getString(cursor.getColumnIndex("card_list"));
            result.add(cardList);
        }
        cursor.close();
        return result;
    }
}
