/*
 * Opens the shared parts database once per instance and keeps a writable and a readable handle
 * that subclasses use for their queries.
 */
package com.pritevik.emotion.db.expression.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PartsDao {

	private SQLiteOpenHelper dbHelper;
	protected Context context;
	protected SQLiteDatabase writableDb;
	protected SQLiteDatabase readableDb;

	public PartsDao(Context pContext) {
		context = pContext;
		dbHelper = PartsDbHelper.getInstance(context);
		writableDb = dbHelper.getWritableDatabase();
		readableDb = dbHelper.getReadableDatabase();
	}

}
