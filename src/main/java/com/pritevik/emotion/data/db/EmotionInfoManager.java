/*
 * Stores per-card user overrides in the userCardhead table, keyed by user_card_id, which
 * CardManager joins onto card rows. The single-field savers build ContentValues and pass them to
 * saveValues, which checks hasUserCard and then updates or inserts. An update therefore touches
 * only the field being saved and keeps earlier overrides. replaceUserCards writes whole rows in
 * one transaction instead.
 */
package com.pritevik.emotion.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.pritevik.emotion.data.db.base.DatabaseBase;
import com.pritevik.emotion.model.PageInfo;

import java.util.ArrayList;

public class EmotionInfoManager extends DatabaseBase {

    private static final String TAG = "EmotionUserCardHeadDb";

    private static EmotionInfoManager instance;
    public synchronized static EmotionInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmotionInfoManager(context);
        }
        return instance;
    }

    public EmotionInfoManager(Context context) {
        super(context);
    }

    public void saveUserHead(int cardId, int userHeadId) {
        ContentValues values = new ContentValues();
        values.put("user_card_id", cardId);
        values.put("user_head_id", userHeadId);
        saveValues(cardId, values);
    }

    public void saveUserCardText(int cardId, String userText) {
        ContentValues values = new ContentValues();
        values.put("user_card_id", cardId);
        if (TextUtils.isEmpty(userText)) {
            // An emptied text is stored as the NULL_BY_USER marker so that CardManager shows an
            // empty text, whereas a NULL column falls back to the card's default text.
            userText = "NULL_BY_USER";
        }
        values.put("user_card_text", userText);
        saveValues(cardId, values);
    }

    public void saveUserExpression(int cardId, int expId) {
        ContentValues values = new ContentValues();
        values.put("user_card_id", cardId);
        values.put("user_expression_id", expId);
        saveValues(cardId, values);
    }


    /**
     * Updates when a row exists and inserts otherwise. A new row gets only user_card_id and the
     * saved field, and the other columns take the table's defaults.
     */
    private void saveValues(int cardId, ContentValues values) {
        if (hasUserCard(cardId)) {
            String selections = "user_card_id =?";
            String[] selectionArgs = {"" + cardId};
            writableDb.update("userCardhead", values, selections, selectionArgs);
        } else {
            writableDb.insert("userCardhead", null, values);
        }
    }

    public boolean hasUserCard(int cardId) {
        String selections = "user_card_id =?";
        String[] selectionArgs = {"" + cardId};
        Cursor cursor = readableDb.query("userCardhead",
                null, selections, selectionArgs, null, null, null);
        boolean hasCard = false;
        // Any matching row makes the result true.
        while (cursor.moveToNext()) {
            hasCard = true;
            break;
        }
        cursor.close();
        return hasCard;
    }

    public int getUserExpressionId(int cardId) {
        String selections = "user_card_id =?";
        String[] selectionArgs = {"" + cardId};
        Cursor cursor = readableDb.query("userCardhead",
                null, selections, selectionArgs, null, null, null);
        // Stays -1 when no userCardhead row exists for this card.
        int userExpressionId = -1;
        while (cursor.moveToNext()) {
            userExpressionId = cursor.getInt(cursor.getColumnIndex("user_expression_id"));
            break;
        }
        cursor.close();
        return userExpressionId;
    }

    public boolean replaceUserCards(ArrayList<PageInfo> infoArray) {
        boolean result = false;
        SQLiteStatement stmt = null;
        try {
            // REPLACE deletes a row that conflicts on a unique key before inserting. All four
            // columns therefore take the bound values instead of merging with an existing
            // override.
            String sql = "replace into userCardhead(user_card_id,user_expression_id,user_head_id,user_card_text) values(?,?,?,?)";
            // One compiled statement is rebound and executed for each entry.
            stmt = writableDb.compileStatement(sql);
            writableDb.beginTransaction();
            for (PageInfo info : infoArray) {
                stmt.bindLong(1, info.getCardId());
                stmt.bindLong(2, info.getExpressionId());
                stmt.bindLong(3, info.getHeadId());
                // A null card text is stored as "", since bindString rejects null.
                stmt.bindString(4, info.getCardText() == null ? "" : info.getCardText());
                long insert = stmt.executeInsert();
                // A negative row id returns false early. The finally block then ends the
                // transaction without it having been marked successful, so rows written earlier in
                // this batch are rolled back.
                if (insert < 0) {
                    return result;
                }
            }
            // Reached only if every row went in. An empty list commits nothing and still returns
            // true.
            writableDb.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            // Any exception also leaves the transaction unmarked, so it rolls back and false is
            // returned.
            e.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (writableDb != null) {
                    writableDb.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
