/*
 * Opens the temporary database file named by EmotionContract.TEMP_DB_NAME. Its creation and
 * upgrades go through DatabaseSchema, and it shares a version number with the user database
 * helper, so both files keep one layout. getInstance keeps one helper per process, so every
 * TempDatabaseBase subclass shares the same open database.
 */
package com.pritevik.emotion.data.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pritevik.emotion.data.EmotionContract;

public class TempSqliteOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "UserTempSQLiteOpenHelper";

    private static TempSqliteOpenHelper instance;
    public Context context;

    public static synchronized TempSqliteOpenHelper getInstance(Context c) {
        if (instance == null) {
            instance = new TempSqliteOpenHelper(c);
        }
        return instance;
    }

    public TempSqliteOpenHelper(Context c) {
        super(c, EmotionContract.TEMP_DB_NAME, null, EmotionContract.EMOTION_DB_VERSION);
        context = c;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "DatabaseHelper onCreate start------");
        DatabaseSchema.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Called when the stored version is older than EMOTION_DB_VERSION.
        DatabaseSchema.upgrade(db, oldVersion, newVersion);
    }
}
