/*
 * Reads rows of the expression table through PartsDao's readableDb into Expression objects.
 * getAllExpressions builds an ordered map that starts with a placeholder, and getExpression
 * fetches one row by id through queryExpressions. Both copy columns with fillExpression by way of
 * readExpression. Query errors are logged and swallowed, so callers get null or partial results
 * instead of exceptions. The public readers and queryExpressions are synchronized on the one
 * instance getInstance hands out.
 */
package com.pritevik.emotion.db.expression;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.pritevik.emotion.cardedit.model.Expression;
import com.pritevik.emotion.db.expression.base.PartsDao;

import java.util.LinkedHashMap;

public class ExpressionDb extends PartsDao {
    private static final String TAG = "EmotionExpressionDb";
    private static ExpressionDb instance;

    public static synchronized ExpressionDb getInstance(Context c) {
        if (instance == null) {
            instance = new ExpressionDb(c);
        }
        return instance;
    }

    public ExpressionDb(Context c) {
        super(c);
    }

    /**
     * Walks every matching row but keeps only the last one read. With several matches the last one
     * wins; with none, or after an error, the result is null.
     */
    private synchronized Expression queryExpressions(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        Expression expression = null;
        try {
            cursor = readableDb.query("expression", null, selection, selectionArgs, null,
                    null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    expression = readExpression(cursor);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "getSceneListFromDB error");
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return expression;
    }

    /**
     * Keys are expression ids, which are stored through setId. Insertion order is kept, so the
     * placeholder stays first and database rows follow in order_x desc, order_y desc order. A row
     * with id -1 would overwrite the placeholder's value in that first slot. If the query fails,
     * the map keeps whatever was read before the error.
     */
    public synchronized LinkedHashMap<Integer, Expression> getAllExpressions() {
        LinkedHashMap<Integer, Expression> expressions = new LinkedHashMap<Integer, Expression>();
        // first entry, keyed -1
        Expression empty = new Expression();
        // The placeholder's id equals its key, so getId on any value gives back that value's map
        // key.
        empty.setId(-1);
        expressions.put(-1, empty);

        Cursor cursor = null;
        try {
            // Rows with higher order_x come first, and among equal order_x the higher order_y
            // comes first. For example, rows (2,1), (2,5) and (3,0) come back as (3,0), (2,5),
            // (2,1).
            cursor = readableDb.query("expression", null, null, null, null, null,
                    "order_x desc,order_y desc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    Expression expression = readExpression(cursor);
                    // A repeated id replaces the stored value but keeps the key in its first
                    // position.
                    expressions.put(expression.getId(), expression);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllExpressionsFromDb error");
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return expressions;
    }

    public synchronized Expression getExpression(int id) {
        // The id is bound as text, so 7 becomes the argument "7". There is no row for it, or the
        // query fails, the result is null.
        return queryExpressions("id =?", new String[] {
            "" + id
        });
    }

    private Expression readExpression(Cursor cursor) {
        // A fresh Expression per row, so no two map entries share one object.
        Expression expression = new Expression();
        fillExpression(cursor, expression);
        return expression;
    }

    /**
     * A missing column throws IllegalArgumentException, which the calling query logs.
     */
    private void fillExpression(Cursor cursor, Expression expression) {
        // All columns are read before any setter runs, so a missing column throws before the
        // Expression is changed.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        int category_id = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
        int gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
        String front_image = cursor.getString(cursor
                .getColumnIndexOrThrow("front_image"));
        int front_layer = cursor.getInt(cursor.getColumnIndexOrThrow("front_layer"));
        String back_image = cursor.getString(cursor.getColumnIndexOrThrow("back_image"));
        int back_layer = cursor.getInt(cursor.getColumnIndexOrThrow("back_layer"));
        String front_thumbnail = cursor.getString(cursor
                .getColumnIndexOrThrow("front_thumbnail"));
        String back_thumbnail = cursor.getString(cursor
                .getColumnIndexOrThrow("back_thumbnail"));
        int order_x = cursor.getInt(cursor.getColumnIndexOrThrow("order_x"));
        int order_y = cursor.getInt(cursor.getColumnIndexOrThrow("order_y"));
        int front_r_x = cursor.getInt(cursor.getColumnIndexOrThrow("front_r_x"));
        int front_r_y = cursor.getInt(cursor.getColumnIndexOrThrow("front_r_y"));
        int back_r_x = cursor.getInt(cursor.getColumnIndexOrThrow("back_r_x"));
        int back_r_y = cursor.getInt(cursor.getColumnIndexOrThrow("back_r_y"));
        int front_t_x = cursor.getInt(cursor.getColumnIndexOrThrow("front_t_x"));
        int front_t_y = cursor.getInt(cursor.getColumnIndexOrThrow("front_t_y"));
        int back_t_x = cursor.getInt(cursor.getColumnIndexOrThrow("back_t_x"));
        int back_t_y = cursor.getInt(cursor.getColumnIndexOrThrow("back_t_y"));

        expression.setId(id);
        expression.setGender(gender);
        expression.setCategoryId(category_id);
        expression.setFrontImage(front_image);
        expression.setFrontLayer(front_layer);
        expression.setBackImage(back_image);
        expression.setBackLayer(back_layer);
        expression.setFrontThumbnail(front_thumbnail);
        expression.setBackThumbnail(back_thumbnail);
        expression.setOrderX(order_x);
        expression.setOrderY(order_y);
        // The r columns fill the plain front and back coordinates, and the t columns fill the
        // thumbnail ones.
        expression.setFrontX(front_r_x);
        expression.setFrontY(front_r_y);
        expression.setBackX(back_r_x);
        expression.setBackY(back_r_y);
        expression.setFrontThumbnailX(front_t_x);
        expression.setFrontThumbnailY(front_t_y);
        expression.setBackThumbnailX(back_t_x);
        expression.setBackThumbnailY(back_t_y);
    }
}
