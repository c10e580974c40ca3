/*
 * Creates the category, part and expression tables the first time the database under
 * EmotionContract's name is opened. It hands out one process-wide helper, so every caller shares
 * the same connection. Callers go through getInstance, which PartsDao calls before opening its
 * handles.
 */
package com.pritevik.emotion.db.expression.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritevik.emotion.data.EmotionContract;

public class PartsDbHelper extends SQLiteOpenHelper {

	private static final String CATEGORY_TABLE = "category";
	private static final String PART_TABLE = "part";
	private static final String EXPRESSION_TABLE = "expression";
	private static PartsDbHelper instance;

	/**
	 * Synchronized so that two threads racing on the first call cannot build two helpers. The
	 * context passed on the first call is the one the helper keeps; later arguments are ignored.
	 */
	public static synchronized PartsDbHelper getInstance(Context c) {
		if(null == instance) {
			instance = new PartsDbHelper(c);
		}
		return instance;
	}

	public PartsDbHelper(Context context) {
		super(context, EmotionContract.DB_NAME, null, EmotionContract.DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file is first created. Edits to these
	 * statements reach existing installs only through a DB_VERSION bump and onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE ");
		stringBuilder.append(CATEGORY_TABLE);
		stringBuilder
				.append(" (id INTEGER PRIMARY KEY,name TEXT NOT NULL,layer INT,image TEXT NOT NULL,")
				.append("color TEXT NOT NULL,gender INT NOT NULL,required INT,sort INT")
				.append(");");
		db.execSQL(stringBuilder.toString());

		stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE ");
		stringBuilder.append(PART_TABLE);
		// category_id links each part to a category row by value only. No foreign key constraint
		// is declared, so SQLite does not check it.
		stringBuilder
				.append(" (id INTEGER PRIMARY KEY ,category_id INT NOT NULL,gender INT NOT NULL DEFAULT 0,")
				.append("front_image TEXT NOT NULL,front_layer INT NOT NULL,back_image TEXT,front_thumbnail TEXT,back_thumbnail TEXT,back_layer INT,")
				.append("is_default INT,").append("order_x INT,").append("order_y INT,").append("front_t_x INT,")
				.append("front_t_y INT,").append("back_t_x INT,").append("back_t_y INT,").append("front_r_x INT,")
				.append("front_r_y INT,").append("back_r_x INT,").append("back_r_y INT").append(");");
		
		db.execSQL(stringBuilder.toString());

		stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE ");
		stringBuilder.append(EXPRESSION_TABLE);
		// The expression table has the same columns as the part table.
		stringBuilder
				.append(" (id INTEGER PRIMARY KEY ,category_id INT NOT NULL,gender INT NOT NULL DEFAULT 0,")
				.append("front_image TEXT NOT NULL,front_layer INT NOT NULL,back_image TEXT,front_thumbnail TEXT,back_thumbnail TEXT,back_layer INT,")
				.append("is_default INT,").append("order_x INT,").append(
						"order_y INT,").append("front_t_x INT,").append(
						"front_t_y INT,").append("back_t_x INT,").append(
						"back_t_y INT,").append("front_r_x INT,").append(
						"front_r_y INT,").append("back_r_x INT,").append(
						"back_r_y INT").append(");");
		db.execSQL(stringBuilder.toString());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
