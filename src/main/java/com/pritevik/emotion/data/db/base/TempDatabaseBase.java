/*
 * Same as DatabaseBase but bound to the temporary database from TempSqliteOpenHelper. The
 * constructor opens both handles, so subclasses such as EmotionCategoryDb can query at once.
 */
package com.pritevik.emotion.data.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TempDatabaseBase {
    private SQLiteOpenHelper helper;
    protected SQLiteDatabase readableDb;
    protected SQLiteDatabase writableDb;
    protected Context context;

    public TempDatabaseBase(Context c) {
        context = c;
        helper = TempSqliteOpenHelper.getInstance(c);
        writableDb = helper.getWritableDatabase();
        readableDb = helper.getReadableDatabase();
    }

}
