/*
 * Reads rows from the temporary database opened through TempDatabaseBase. User card rows become
 * PageInfo objects by way of DatabaseSchema, and categoryFile rows are copied field by field into
 * SyncRecord objects. getInstance hands out one shared instance. It is built on the first call
 * with the context passed then, and later calls ignore their context argument.
 */
package com.pritevik.emotion.data.db;

import android.content.Context;
import android.database.Cursor;

import com.pritevik.emotion.data.db.base.DatabaseSchema;
import com.pritevik.emotion.data.db.base.TempDatabaseBase;
import com.pritevik.emotion.model.PageInfo;
import com.pritevik.emotion.model.SyncRecord;

import java.util.ArrayList;

public class EmotionCategoryDb extends TempDatabaseBase {
    /**
     * Shared instance, set lazily by getInstance and never cleared.
     */
    private static EmotionCategoryDb instance;

    public EmotionCategoryDb(Context c) {
        super(c);
    }

    /**
     * Synchronized on the class, so two threads making the first call at the same moment still end
     * up with one instance.
     */
    public static synchronized EmotionCategoryDb getInstance(Context c) {
        if (instance == null) {
            instance = new EmotionCategoryDb(c);
        }
        return instance;
    }

    /**
     * Reads every userCardhead row of the temporary database, in SQLite's own row order with no
     * filter.
     */
    public ArrayList<PageInfo> getUserCards() {
        return DatabaseSchema.queryUserCards(readableDb);
    }

    /**
     * Reads the categoryFile rows into SyncRecords. The list holds one record per saved head set,
     * and an empty table gives an empty list.
     */
    public ArrayList<SyncRecord> getCategories() {
        ArrayList<SyncRecord> results = new ArrayList<SyncRecord>();
        // Every argument is null, so all columns and all rows come back, with no ordering applied.
        Cursor cursor = readableDb.query(DatabaseSchema.TABLE_CATEGORY_FILE,
                null,
                null,
                null,
                null,
                null,
                null);
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks the column,
            // and nothing here catches it.
            int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String part_list = cursor.getString(cursor.getColumnIndexOrThrow("part_list"));
            int current = cursor.getInt(cursor.getColumnIndexOrThrow("current"));
            int gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
            long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            long version = cursor.getLong(cursor.getColumnIndexOrThrow("version"));

            SyncRecord syncRecord = new SyncRecord();
            syncRecord.setId(_id);
            syncRecord.setName(name);
            syncRecord.setPartList(part_list);
            syncRecord.setCurrent(current);
            syncRecord.setGender(gender);
            syncRecord.setDate(date);
            syncRecord.setVersion(version);
            results.add(syncRecord);
        }
        // Closing after the loop releases the cursor window before the list is handed back.
        cursor.close();
        return results;
    }
}
