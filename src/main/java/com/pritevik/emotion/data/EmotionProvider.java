/*
 * Implements the base provider for nine tables, each addressed by a URI whose single path segment
 * is the table name under one authority. uriMatcher turns a URI into a MATCH_ code, and each write
 * and query method switches on that code to pick the table. Category and part use the database
 * from PartsDbHelper, and the rest use the UserSqliteOpenHelper database. Insert and replace both
 * use SQLite replace, and writes that change rows record the URI for the base class to notify.
 * Queries pass through per-table projection maps, and rawQuery runs arbitrary SQL for code that
 * built the provider with a Context.
 */
package com.pritevik.emotion.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.pritevik.emotion.data.db.base.UserSqliteOpenHelper;
import com.pritevik.emotion.db.expression.base.PartsDbHelper;

import java.util.HashMap;

public class EmotionProvider extends EmotionContentProvider {
    private static final String TAG = "EmotionProvider";
    
    /**
     * Each code maps to one table. A URI that matches none gets NO_MATCH, and every switch below
     * throws UnsupportedOperationException for it.
     */
    static final int MATCH_HOT_WORDS = 1000;
    static final int MATCH_MOOD = 2000;
    static final int MATCH_SCENE = 3000;
    static final int MATCH_CARD = 4000;
    static final int MATCH_TAG_CARD = 5000;
    static final int MATCH_CATEGORY = 6000;
    static final int MATCH_PART = 7000;
    static final int MATCH_CATEGORY_FILE = 8000;
    static final int MATCH_RANK_CATEGORY = 9000;

    /**
     * Each table name is also the URI path segment registered for it in the static block.
     */
    static final String HOT_WORDS_TABLE = "hotWords";
    static final String MOOD_TABLE = "mood";
    static final String SCENE_TABLE = "scene";
    static final String RANK_CATEGORY_TABLE = "rankCategory";
    static final String CARD_TABLE = "card";
    static final String TAG_CARD_TABLE = "tagCard";
    static final String CATEGORY_TABLE = "category";
    static final String PART_TABLE = "part";
    static final String CATEGORY_FILE_TABLE = "categoryFile";
    static final String EMPTY_STRING = "";
    
    /**
     * One projection map per table for SQLiteQueryBuilder, each mapping a column name to itself.
     * query can request only columns listed here; naming any other column makes SQLiteQueryBuilder
     * throw IllegalArgumentException, and a null projection selects every mapped column.
     */
    static final HashMap<String, String> hotWordsProjection = new HashMap<String, String>();
    static final HashMap<String, String> moodProjection = new HashMap<String, String>();
    static final HashMap<String, String> sceneProjection = new HashMap<String, String>();
    static final HashMap<String, String> rankCategoryProjection = new HashMap<String, String>();
    static final HashMap<String, String> cardProjection = new HashMap<String, String>();
    static final HashMap<String, String> tagCardProjection = new HashMap<String, String>();
    static final HashMap<String, String> categoryProjection = new HashMap<String, String>();
    static final HashMap<String, String> partProjection = new HashMap<String, String>();
    static final HashMap<String, String> categoryFileProjection = new HashMap<String, String>();
    static final HashMap<String, String> placeholderProjection = new HashMap<String, String>();

    /**
     * Filled once when the class loads, by the static block below.
     */
    static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Set lazily by createOpenHelper and shared by every write and query on the user database.
     */
    private SQLiteOpenHelper openHelper;
    /**
     * Set only by the Context constructor and read only by rawQuery.
     */
    private Context context;

    static {
        // Each pattern is a bare table name with no # or * segment, so only the table URI itself
        // matches. A URI with an id appended, like the one insertInTransaction returns, gets
        // NO_MATCH.
        UriMatcher matcher = uriMatcher;
        matcher.addURI("com.pritevik.emotion.data.EmotionProvider", HOT_WORDS_TABLE, MATCH_HOT_WORDS);
        matcher.addURI("com.pritevik.emotion.data.EmotionProvider", MOOD_TABLE, MATCH_MOOD);
        matcher.addURI("com.pritevik.emotion.data.EmotionProvider", SCENE_TABLE, MATCH_SCENE);
        matcher.addURI("com.pritevik.emotion.data.EmotionProvider", RANK_CATEGORY_TABLE, MATCH_RANK_CATEGORY);
        matcher.addURI("com.pritevik.emotion.data.EmotionProvider", CARD_TABLE, MATCH_CARD);
        matcher.addURI("com.pritevik.emotion.data.EmotionProvider", TAG_CARD_TABLE, MATCH_TAG_CARD);
        matcher.addURI("com.pritevik.emotion.data.EmotionProvider", CATEGORY_TABLE, MATCH_CATEGORY);
        matcher.addURI("com.pritevik.emotion.data.EmotionProvider", PART_TABLE, MATCH_PART);
        matcher.addURI("com.pritevik.emotion.data.EmotionProvider", CATEGORY_FILE_TABLE, MATCH_CATEGORY_FILE);

        hotWordsProjection.put("word", "word");
        hotWordsProjection.put("type", "type");
        hotWordsProjection.put("rank", "rank");

        moodProjection.put("id", "id");
        moodProjection.put("documents", "documents");
        moodProjection.put("audio", "audio");

        sceneProjection.put("id", "id");
        sceneProjection.put("mood_id", "mood_id");
        sceneProjection.put("gender", "gender");
        sceneProjection.put("name", "name");
        sceneProjection.put("rank", "rank");

        rankCategoryProjection.put("id", "id");
        rankCategoryProjection.put("mood_id", "mood_id");
        rankCategoryProjection.put("gender", "gender");
        rankCategoryProjection.put("name", "name");
        rankCategoryProjection.put("cards", "cards");

        cardProjection.put("id", "id");
        cardProjection.put("mood_id", "mood_id");
        cardProjection.put("scene_id", "scene_id");
        cardProjection.put("text", "text");
        cardProjection.put("font", "font");
        cardProjection.put("size", "size");
        cardProjection.put("color", "color");
        cardProjection.put("width", "width");
        cardProjection.put("length", "length");
        cardProjection.put("position", "position");
        cardProjection.put("gender", "gender");
        cardProjection.put("thumbnail", "thumbnail");
        cardProjection.put("retinaimg", "retinaimg");
        cardProjection.put("background", "background");
        cardProjection.put("edit_area", "edit_area");
        cardProjection.put("rank", "rank");
        cardProjection.put("classes", "classes");
        cardProjection.put("expression_id", "expression_id");

        tagCardProjection.put("name", "name");
        tagCardProjection.put("py_abbr", "py_abbr");
        tagCardProjection.put("py_full", "py_full");
        tagCardProjection.put("card_list", "card_list");

        categoryProjection.put("id", "id");
        categoryProjection.put("name", "name");
        categoryProjection.put("image", "image");
        categoryProjection.put("color", "color");
        categoryProjection.put("layer", "layer");
        categoryProjection.put("gender", "gender");
        categoryProjection.put("required", "required");

        partProjection.put("id", "id");
        partProjection.put("category_id", "category_id");
        partProjection.put("gender", "gender");
        partProjection.put("front_image", "front_image");
        partProjection.put("front_layer", "front_layer");
        partProjection.put("back_image", "back_image");
        partProjection.put("back_layer", "back_layer");
        partProjection.put("front_thumbnail", "front_thumbnail");
        partProjection.put("back_thumbnail", "back_thumbnail");
        partProjection.put("is_default", "is_default");

        // categoryFile exposes _id where the other tables use id, so queries on it must ask for
        // _id.
        categoryFileProjection.put("_id", "_id");
        categoryFileProjection.put("gender", "gender");
        categoryFileProjection.put("current", "current");
        categoryFileProjection.put("name", "name");
        categoryFileProjection.put("part_list", "part_list");
        categoryFileProjection.put("date", "date");
        categoryFileProjection.put("version", "version");
    }

    /**
     * Called by the base onCreate and by rawQuery. Keeps one helper per provider, taken from
     * UserSqliteOpenHelper.getInstance; once it is set, later calls ignore the context argument.
     */
    @Override
    public SQLiteOpenHelper createOpenHelper(Context context) {
        synchronized (this) {
            if(openHelper == null) {
                openHelper = UserSqliteOpenHelper.getInstance(context);
            }
            return openHelper;
        }
    }
    
    /**
     * The category and part tables live in emotionAPP.db, which HeadPartsDb and ExpressionDb read,
     * not in the database of openHelper.
     */
    private SQLiteDatabase partsDb() {
        return PartsDbHelper.getInstance(getContext()).getWritableDatabase();
    }

    /**
     * The platform uses the no-argument constructor to instantiate a provider and then calls
     * onCreate, which sets dbHelper and openHelper.
     */
    public EmotionProvider() {
        super();
    }
    
    /**
     * Stores the context for rawQuery. This path does not run onCreate, so the base class fields
     * and getContext() stay unset.
     */
    public EmotionProvider(Context context) {
        this.context = context;
    }
    
    @Override
    public synchronized Uri insertInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter) {
        // Both insert and replace end in replaceOrThrow. A row whose key already exists is
        // replaced, and a constraint failure throws SQLException rather than returning -1.
        final int match = uriMatcher.match(uri);
        Uri result = null;
        long id = -1;
        
        // openHelper is the helper the base class got from createOpenHelper, so this write joins
        // its open transaction.
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        // Category and part go through partsDb(), a different database from db, so those writes
        // are not inside the transaction the base class opened on db.
        switch (match) {
            case MATCH_HOT_WORDS:
                id = db.replaceOrThrow(HOT_WORDS_TABLE, null, values); 
                break;
            case MATCH_MOOD:
                id = db.replaceOrThrow(MOOD_TABLE, null, values);
                break;
            case MATCH_SCENE:
                id = db.replaceOrThrow(SCENE_TABLE, null, values);
                break;
            case MATCH_CARD:
                id = db.replaceOrThrow(CARD_TABLE, null, values);
                break;
            case MATCH_TAG_CARD:
                id = db.replaceOrThrow(TAG_CARD_TABLE, null, values);
                break;
            case MATCH_CATEGORY:
                id = partsDb().replaceOrThrow(CATEGORY_TABLE, null, values);
                break;
            case MATCH_PART:
                id = partsDb().replaceOrThrow(PART_TABLE, null, values);
                break;
            case MATCH_CATEGORY_FILE:
                id = db.replaceOrThrow(CATEGORY_FILE_TABLE, null, values);
                break;
            case MATCH_RANK_CATEGORY:
                id = db.replaceOrThrow(RANK_CATEGORY_TABLE, null, values);
                break;
            default:
                Log.e(TAG, "insertInTransaction ------ match error!!!");
                throw new UnsupportedOperationException("Unknown insert URI " + uri);
        }
        
        // A non-negative row id queues the URI for notification and builds the result by appending
        // the id. For example, a card insert that gets row 42 returns the card URI with 42 as its
        // last segment.
        if (id >= 0) {
            addPendingUri(uri);
            result = ContentUris.withAppendedId(uri, id);
        }
        return result;
    }
    
    @Override
    public synchronized Uri replaceInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter) {
        // Same table switch and result as insertInTransaction; the base class calls this from
        // bulkInsert once per row.
        final int match = uriMatcher.match(uri);
        Uri result = null;
        long id = -1;
        
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        switch (match) {
            case MATCH_HOT_WORDS:
                id = db.replaceOrThrow(HOT_WORDS_TABLE, null, values); 
                break;
            case MATCH_MOOD:
                id = db.replaceOrThrow(MOOD_TABLE, null, values);
                break;
            case MATCH_SCENE:
                id = db.replaceOrThrow(SCENE_TABLE, null, values);
                break;
            case MATCH_CARD:
                id = db.replaceOrThrow(CARD_TABLE, null, values);
                break;
            case MATCH_TAG_CARD:
                id = db.replaceOrThrow(TAG_CARD_TABLE, null, values);
                break;
            case MATCH_CATEGORY:
                id = partsDb().replaceOrThrow(CATEGORY_TABLE, null, values);
                break;
            case MATCH_PART:
                id = partsDb().replaceOrThrow(PART_TABLE, null, values);
                break;
            case MATCH_CATEGORY_FILE:
                id = db.replaceOrThrow(CATEGORY_FILE_TABLE, null, values);
                break;
            case MATCH_RANK_CATEGORY:
                id = db.replaceOrThrow(RANK_CATEGORY_TABLE, null, values);
                break;
            default:
                Log.e(TAG, "insertInTransaction ------ match error!!!");
                throw new UnsupportedOperationException("Unknown insert URI " + uri);
        }
        
        if (id >= 0) {
            addPendingUri(uri);
            result = ContentUris.withAppendedId(uri, id);
        }
        return result;
    }

    @Override
    public synchronized int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs,
            boolean callerIsSyncAdapter) {
        // selection and selectionArgs go straight to SQLiteDatabase.update, so a null selection
        // updates every row of the matched table.
        final int match = uriMatcher.match(uri);
        int result = 0;
        
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        switch (match) {
            case MATCH_HOT_WORDS:
                result = db.update(HOT_WORDS_TABLE, values, selection, selectionArgs);
                break;
            case MATCH_MOOD:
                result = db.update(MOOD_TABLE, values, selection, selectionArgs);
                break;
            case MATCH_SCENE:
                result = db.update(SCENE_TABLE, values, selection, selectionArgs);
                break;
            case MATCH_CARD:
                result = db.update(CARD_TABLE, values, selection, selectionArgs);
                break;
            case MATCH_TAG_CARD:
                result = db.update(TAG_CARD_TABLE, values, selection, selectionArgs);
                break;
            case MATCH_CATEGORY:
                result = partsDb().update(CATEGORY_TABLE, values, selection, selectionArgs);
                break;
            case MATCH_PART:
                result = partsDb().update(PART_TABLE, values, selection, selectionArgs);
                break;
            case MATCH_CATEGORY_FILE:
                result = db.update(CATEGORY_FILE_TABLE, values, selection, selectionArgs);
                break;
            case MATCH_RANK_CATEGORY:
                result = db.update(RANK_CATEGORY_TABLE, values, selection, selectionArgs);
                break;
            default:
                Log.e(TAG, "updateInTransaction ------ match error!!!");
                throw new UnsupportedOperationException("Unknown update URI " + uri);
        }
        
        // Only a nonzero count queues the URI, so an update that matches no rows sends no
        // notification.
        if (result > 0) {
            addPendingUri(uri);
        }
        return result;
    }

    @Override
    public synchronized int deleteInTransaction(Uri uri, String selection, String[] selectionArgs,
            boolean callerIsSyncAdapter) {
        // A null selection deletes every row of the matched table.
        final int match = uriMatcher.match(uri);
        int result = 0;
        
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        switch (match) {
            case MATCH_HOT_WORDS:
                result = db.delete(HOT_WORDS_TABLE, selection, selectionArgs);
                break;
            case MATCH_MOOD:
                result = db.delete(MOOD_TABLE, selection, selectionArgs);
                break;
            case MATCH_SCENE:
                result = db.delete(SCENE_TABLE, selection, selectionArgs);
                break;
            case MATCH_CARD:
                result = db.delete(CARD_TABLE, selection, selectionArgs);
                break;
            case MATCH_TAG_CARD:
                result = db.delete(TAG_CARD_TABLE, selection, selectionArgs);
                break;
            case MATCH_CATEGORY:
                result = partsDb().delete(CATEGORY_TABLE, selection, selectionArgs);
                break;
            case MATCH_PART:
                result = partsDb().delete(PART_TABLE, selection, selectionArgs);
                break;
            case MATCH_CATEGORY_FILE:
                result = db.delete(CATEGORY_FILE_TABLE, selection, selectionArgs);
                break;
            case MATCH_RANK_CATEGORY:
                result = db.delete(RANK_CATEGORY_TABLE, selection, selectionArgs);
                break;
            default:
                Log.e(TAG, "deleteInTransaction ------ match error!!!");
                throw new UnsupportedOperationException("Unknown delete URI " + uri);
        }
        
        // As with update, zero deleted rows queues nothing for notification.
        if (result > 0) {
            addPendingUri(uri);
        }
        return result;
    }
    
    @Override
    public String getType(Uri uri) {                
        return null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the writes, this picks the database before the switch: partsDb for category and
        // part, and the readable user database for every other code.
        final int match = uriMatcher.match(uri);
        final SQLiteDatabase db = (match == MATCH_CATEGORY || match == MATCH_PART) ? partsDb() : openHelper.getReadableDatabase();
        Log.i(TAG, "query ------ match = " + match);  
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();        
        switch (match) {
            case MATCH_HOT_WORDS:
                builder.setProjectionMap(hotWordsProjection);
                builder.setTables(HOT_WORDS_TABLE);
                break;
            case MATCH_MOOD:
                builder.setProjectionMap(moodProjection);
                builder.setTables(MOOD_TABLE);
                break;
            case MATCH_SCENE:
                builder.setProjectionMap(sceneProjection);
                builder.setTables(SCENE_TABLE);
                break;
            case MATCH_CARD:
                builder.setProjectionMap(cardProjection);
                builder.setTables(CARD_TABLE);
                break;
            case MATCH_TAG_CARD:
                builder.setProjectionMap(tagCardProjection);
                builder.setTables(TAG_CARD_TABLE);
                break;
            case MATCH_CATEGORY:
                builder.setProjectionMap(categoryProjection);
                builder.setTables(CATEGORY_TABLE);
                break;
            case MATCH_PART:
                builder.setProjectionMap(partProjection);
                builder.setTables(PART_TABLE);
                break;
            case MATCH_CATEGORY_FILE:
                builder.setProjectionMap(categoryFileProjection);
                builder.setTables(CATEGORY_FILE_TABLE);
                break;
            case MATCH_RANK_CATEGORY:
                builder.setProjectionMap(rankCategoryProjection);
                builder.setTables(RANK_CATEGORY_TABLE);
                break;
            default:
                Log.e(TAG, "query ------ match error!!!");
                throw new UnsupportedOperationException("Unknown query URL " + uri.toString());
        }   
        // The two nulls are groupBy and having, and the last argument is the limit. The projection
        // is checked against the table's map at this point.
        final Cursor result = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
        // Every cursor watches EmotionContract.BASE_URI whatever its table. getContext() needs
        // onCreate to have run, so providers built with the Context constructor should use
        // rawQuery.
        result.setNotificationUri(getContext().getContentResolver(), EmotionContract.BASE_URI);

        return result;
    }   
    
    /**
     * sql goes to SQLiteDatabase.rawQuery unchanged, with ? placeholders bound from selectionArgs
     * in order. The cursor has no notification URI, and the caller must close it.
     */
    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        Log.v(TAG, "query sql:" + sql);
        Log.v(TAG, "query selectionArgs:" + selectionArgs);
        if (selectionArgs != null && selectionArgs.length > 0) {
            Log.v(TAG, "query selectionArgs[0]:" + selectionArgs[0]);
        }
        
        openHelper = createOpenHelper(this.context);    
        SQLiteDatabase db = openHelper.getReadableDatabase();
        return db.rawQuery(sql, selectionArgs);
    }
    
    public void closeDatabase(SQLiteDatabase db) {
        // Null is ignored; any database may be passed, including one from openHelper.
        if (db != null) {
            db.close();
        }
        
    }
    
}
