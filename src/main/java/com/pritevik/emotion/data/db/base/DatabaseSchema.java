/*
 * Holds the table names and SQL that both open helpers share, so the user and temporary databases
 * get the same layout. createTables builds the full schema on a new database. upgrade brings an
 * older one forward one version step at a time. The class also turns userCardhead rows into
 * PageInfo objects and writes batches of rows in one transaction. Every method is static and
 * synchronized on the class, so calls from different threads run one at a time.
 */
package com.pritevik.emotion.data.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pritevik.emotion.model.PageInfo;

import java.util.ArrayList;

public class DatabaseSchema {

    /**
     * Not every name gets a table in createTables: category, part and userCardText are not created
     * there.
     */
    public static final String TABLE_HOT_WORDS = "hotWords";
    public static final String TABLE_MOOD = "mood";
    public static final String TABLE_SCENE = "scene";
    public static final String TABLE_RANK_CATEGORY = "rankCategory";
    public static final String TABLE_CARD = "card";
    public static final String TABLE_TAG_CARD = "tagCard";
    public static final String TABLE_CATEGORY = "category";
    public static final String TABLE_PART = "part";
    public static final String TABLE_CATEGORY_FILE = "categoryFile";
    public static final String TABLE_USER_CARD_TEXT = "userCardText";
    public static final String TABLE_USER_CARD_HEAD = "userCardhead";

    /**
     * Versions that upgrade knows how to step from. A database created fresh already has every
     * column these steps add.
     */
    private static final int VERSION_1 = 1;
    private static final int VERSION_2 = 2;
    private static final int VERSION_3 = 3;

    /**
     * Runs only on an empty database, so plain CREATE TABLE is enough. card and userCardhead are
     * built with classes, expression_id and user_card_text already in place.
     */
    public static synchronized void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_HOT_WORDS
         + " (word TEXT PRIMARY KEY,type INT NOT NULL DEFAULT 0,rank INT NOT NULL DEFAULT 0);");

        db.execSQL("CREATE TABLE " + TABLE_MOOD + " (id INTEGER PRIMARY KEY,documents TEXT,audio TEXT);");

        db.execSQL("CREATE TABLE " + TABLE_SCENE + " (id INTEGER PRIMARY KEY,"
         + "mood_id INT NOT NULL,gender INT NOT NULL DEFAULT 0,"
         + "name TEXT NOT NULL,rank INT NOT NULL DEFAULT 0);");

        db.execSQL("CREATE TABLE " + TABLE_RANK_CATEGORY + " (name"
         + " TEXT NOT NULL ,id INT NOT NULL DEFAULT 0,"
         + "mood_id INT NOT NULL,gender INT NOT NULL DEFAULT 0,"
         + "cards TEXT NOT NULL );");

        db.execSQL("CREATE TABLE " + TABLE_CARD + " (id"
         + " INTEGER PRIMARY KEY,mood_id INT NOT NULL,"
         + "scene_id INT NOT NULL,text TEXT NOT NULL,"
         + "font TEXT NOT NULL,size INT NOT NULL,"
         + "color TEXT NOT NULL,width INT NOT NULL,"
         + "length INT NOT NULL,position TEXT NOT NULL,"
         + "gender INT NOT NULL DEFAULT 0,thumbnail TEXT NOT NULL,"
         + "retinaimg TEXT NOT NULL,background TEXT NOT NULL,"
         + "edit_area TEXT NOT NULL,classes INT NOT NULL DEFAULT 0,"
         + "expression_id INT NOT NULL DEFAULT -1,rank INT NOT NULL DEFAULT 0);");

        db.execSQL("CREATE TABLE " + TABLE_TAG_CARD + " (name TEXT PRIMARY KEY,"
         + "py_abbr TEXT,py_full TEXT,"
         + "card_list TEXT NOT NULL);");

        // AUTOINCREMENT keeps _id values from being handed out again after deletes. date and
        // version read 0 when an insert omits them.
        db.execSQL("CREATE TABLE " + TABLE_CATEGORY_FILE + " (_id"
         + " INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,"
         + "part_list TEXT NOT NULL,current INTEGER,"
         + "gender INTEGER,"
         + "date LONG NOT NULL DEFAULT 0,"
         + "version LONG NOT NULL DEFAULT 0);");

        db.execSQL("CREATE TABLE " + TABLE_USER_CARD_HEAD + " (user_card_id"
         + " INTEGER PRIMARY KEY,user_head_id INTEGER,"
         + "user_expression_id INTEGER,user_card_text TEXT);");
    }

    /**
     * The added columns declare only a default and no type, so rows that already exist read 0 for
     * classes and -1 for expression_id.
     */
    private static final String ADD_CLASSES_COLUMN = "ALTER TABLE " + TABLE_CARD + " ADD COLUMN "
    + "classes DEFAULT 0";

    private static final String ADD_EXPRESSION_ID_COLUMN = "ALTER TABLE " + TABLE_CARD + " ADD COLUMN "
    + "expression_id DEFAULT -1";

    private static final String ADD_USER_CARD_TEXT_COLUMN = "ALTER TABLE " + TABLE_USER_CARD_HEAD + " ADD COLUMN "
    + "user_card_text TEXT";

    // applies every step from the old version onward
    public synchronized static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step raises oldVersion so the next if also runs. From 1, all three steps run in
        // order; from 3, only user_card_text is added. newVersion is never read, and an oldVersion
        // outside 1 to 3 changes nothing.
        if (oldVersion == VERSION_1) {
            addClassesColumn(db);
            oldVersion++;
        }
        if (oldVersion == VERSION_2) {
            addExpressionIdColumn(db);
            oldVersion++;
        }
        if (oldVersion == VERSION_3) {
            addUserCardTextColumn(db);
        }
    }

    private synchronized static void addClassesColumn(SQLiteDatabase db) throws SQLException {
        db.execSQL(ADD_CLASSES_COLUMN);
    }

    private synchronized static void addExpressionIdColumn(SQLiteDatabase db) throws SQLException {
        // userCardhead first appears in this step without user_card_text, which the version 3 step
        // then adds.
        db.execSQL("CREATE TABLE " + TABLE_USER_CARD_HEAD + " (user_card_id"
                + " INTEGER PRIMARY KEY,user_head_id INTEGER,"
                + "user_expression_id INTEGER);");
        db.execSQL(ADD_EXPRESSION_ID_COLUMN);
    }

    private synchronized static void addUserCardTextColumn(SQLiteDatabase db) throws SQLException {
        db.execSQL(ADD_USER_CARD_TEXT_COLUMN);
    }

    /**
     * Reads the current userCardhead row into a PageInfo.
     */
    public synchronized static PageInfo readUserCard(Cursor cursor) {
        PageInfo pageInfo = new PageInfo();
        // The cursor must already sit on a row. It is neither moved nor closed here, so the caller
        // keeps ownership of it.
        int cardId = cursor.getInt(cursor.getColumnIndex("user_card_id"));
        int headId = cursor.getInt(cursor.getColumnIndex("user_head_id"));
        int expressionId = cursor.getInt(cursor.getColumnIndex("user_expression_id"));
        String text = cursor.getString(cursor.getColumnIndex("user_card_text"));
        pageInfo.setCardId(cardId);
        pageInfo.setHeadId(headId);
        pageInfo.setExpressionId(expressionId);
        pageInfo.setCardText(text);
        return pageInfo;
    }

    public synchronized static ArrayList<PageInfo> queryUserCards(SQLiteDatabase db) {
        ArrayList<PageInfo> results = new ArrayList<PageInfo>();

        // No selection and no order, so an empty table yields an empty list.
        Cursor cursor = db.query(TABLE_USER_CARD_HEAD, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            PageInfo pageInfo = readUserCard(cursor);
            results.add(pageInfo);
        }
        cursor.close();
        return results;
    }

    public synchronized static void replaceRows(String table, SQLiteDatabase db, ContentValues[] cvs) {
        // One transaction commits the whole batch together. replace inserts each row, or deletes a
        // row with a clashing key and inserts the new one in its place. An empty array commits an
        // empty transaction.
        db.beginTransaction();
        for (ContentValues values : cvs) {
            db.replace(table, null, values);
        }
        // endTransaction commits only because success was marked first; without that mark it rolls
        // every replace back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
