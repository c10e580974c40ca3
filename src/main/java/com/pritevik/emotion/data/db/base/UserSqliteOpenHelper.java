/*
 * Opens the user database file named by EmotionContract.EMOTION_DB_NAME, which DatabaseBase
 * subclasses such as TagCardDb read. Table creation and version steps are handed to
 * DatabaseSchema, the same code the temporary helper runs. getInstance returns one helper per
 * process, built with the first context it receives.
 */
package com.pritevik.emotion.data.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pritevik.emotion.data.EmotionContract;

public class UserSqliteOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "UserSQLiteOpenHelper";

    private static UserSqliteOpenHelper instance;
    public Context context;

    public static synchronized UserSqliteOpenHelper getInstance(Context c) {
        if (instance == null) {
            instance = new UserSqliteOpenHelper(c);
        }
        return instance;
    }

    public UserSqliteOpenHelper(Context c) {
        super(c, EmotionContract.EMOTION_DB_NAME, null, EmotionContract.EMOTION_DB_VERSION);
        context = c;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "DatabaseHelper onCreate start------");
        DatabaseSchema.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs inside the open call when the file's version is older; DatabaseSchema applies each
        // missing step in order.
        DatabaseSchema.upgrade(db, oldVersion, newVersion);
    }
}
