/*
 * Base for classes that read the user database. The constructor takes the shared
 * UserSqliteOpenHelper and opens both handles up front, so subclasses use readableDb and
 * writableDb directly.
 */
package com.pritevik.emotion.data.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseBase {
    private SQLiteOpenHelper helper;
    protected SQLiteDatabase readableDb;
    protected SQLiteDatabase writableDb;
    protected Context context;

    public DatabaseBase(Context c) {
        context = c;
        helper = UserSqliteOpenHelper.getInstance(c);
        writableDb = helper.getWritableDatabase();
        readableDb = helper.getReadableDatabase();
    }

}
