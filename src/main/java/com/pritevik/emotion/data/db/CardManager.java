/*
 * Reads emotion cards from the card table, left-joined with userCardhead so that a user's saved
 * text and expression override the card's defaults, and turns each row into an EmotionItem through
 * buildCard. The scene, text and id lookups each run one raw query. getCardsFromJson instead calls
 * getCardById once per id in a JSON array. Every query closes its cursor before returning its
 * result.
 */
package com.pritevik.emotion.data.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritevik.emotion.data.db.base.DatabaseBase;
import com.pritevik.emotion.model.EmotionItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CardManager extends DatabaseBase {


    /**
     * Shared instance handed out by getInstance; it is created on the first call with that call's
     * context and reused afterwards.
     */
    private static CardManager instance;
    private static final String TAG = "EmotionCardDb";


    public synchronized static CardManager getInstance(Context context) {
        if (instance == null) {
            instance = new CardManager(context);
        }
        return instance;
    }


    public CardManager(Context context) {
        super(context);
    }

    /**
     * 查询某场景下的表情
     */
    public ArrayList<EmotionItem> getCardsByScene(int sceneId) {
        ArrayList<EmotionItem> items = new ArrayList<>();

        String selection = "scene_id =?";
        // The scene id is bound as a string argument, not concatenated into the SQL.
        String[] selectionArgs = {"" + sceneId};
        // Rows come back highest rank first. A card without a userCardhead row still appears, with
        // the joined columns null.
        String sql = "select * from card left join userCardhead on card.id=userCardhead.user_card_id"
                + " where " + selection
                + " order by rank DESC";
        Cursor cursor = readableDb.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            EmotionItem item = buildCard(cursor);
            items.add(item);
        }
        cursor.close();

        return items;
    }

    /**
     * 根据Json数组中的id查询表情
     */
    public ArrayList<EmotionItem> getCardsFromJson(String json) {
        ArrayList<EmotionItem> itemList = new ArrayList<>();
        try {
            // Expects a JSON array of integer ids such as [3,7], which yields card 3 then card 7
            // in array order rather than rank order; ids that match no card are skipped.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                int ID = array.getInt(i);
                EmotionItem item = getCardById(ID);
                if (null != item) {
                    itemList.add(item);
                }
            }
        } catch (JSONException e) {
            // On malformed JSON or a non-integer entry, the cards found before that point are
            // still returned.
            e.printStackTrace();
        }
        return itemList;
    }

    public ArrayList<EmotionItem> getCardsByText(String keyword) {
        ArrayList<EmotionItem> items = new ArrayList<>();

        String selection = "text like ?";
        // The keyword is bound as-is, so any % or _ wildcards must come from the caller;
        // CardSearcher.search wraps it in %.
        String[] selectionArgs = {keyword};
        String sql = "select * from card left join userCardhead on card.id=userCardhead.user_card_id"
                + " where " + selection
                + " order by rank DESC";
        Cursor cursor = readableDb.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            EmotionItem item = buildCard(cursor);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * 根据id查找表情
     */
    public synchronized EmotionItem getCardById(int id) {
        EmotionItem item = null;
        String selection = "id =?";
        String[] selectionArgs = {"" + id};
        String sql = "select * from card left join userCardhead on card.id=userCardhead.user_card_id"
                + " where " + selection;
        Cursor cursor = readableDb.rawQuery(sql, selectionArgs);
        // Only the first row is used, and null is returned when the id matches no card.
        while (cursor.moveToNext()) {
            item = buildCard(cursor);
            break;
        }
        cursor.close();
        return item;
    }

    private EmotionItem buildCard(Cursor cursor) throws IllegalArgumentException {
        EmotionItem item;
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        int moodId = cursor.getInt(cursor.getColumnIndexOrThrow("mood_id"));
        int sceneId = cursor.getInt(cursor.getColumnIndexOrThrow("scene_id"));
        // User text from userCardhead wins. Null or empty falls back to the card's own text, and
        // the NULL_BY_USER marker stored by EmotionInfoManager.saveUserCardText for a cleared text
        // becomes an empty string.
        String text = cursor.getString(cursor.getColumnIndexOrThrow("user_card_text"));
        if (TextUtils.isEmpty(text)) {
            text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        } else if ("NULL_BY_USER".equals(text)) {
            text = "";
        }
        String font = cursor.getString(cursor.getColumnIndexOrThrow("font"));
        int size = cursor.getInt(cursor.getColumnIndexOrThrow("size"));
        String color = cursor.getString(cursor.getColumnIndexOrThrow("color"));
        int width = cursor.getInt(cursor.getColumnIndexOrThrow("width"));
        int length = cursor.getInt(cursor.getColumnIndexOrThrow("length"));
        String position = cursor.getString(cursor.getColumnIndexOrThrow("position"));
        int gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
        String thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
        String retinaImg = cursor.getString(cursor.getColumnIndexOrThrow("retinaimg"));
        String editArea = cursor.getString(cursor.getColumnIndexOrThrow("edit_area"));
        String background = cursor.getString(cursor.getColumnIndexOrThrow("background"));
        int rank = cursor.getInt(cursor.getColumnIndexOrThrow("rank"));
        int classes = cursor.getInt(cursor.getColumnIndexOrThrow("classes"));
        // A missing joined row gives NULL, which an SQLite cursor reads as 0. So 0 means no
        // override and the card's expression_id is used instead; a saved override of 0 is replaced
        // the same way.
        int userExpressionId = cursor.getInt(cursor.getColumnIndex("user_expression_id"));
        if (userExpressionId == 0) {
            userExpressionId = cursor.getInt(cursor.getColumnIndexOrThrow("expression_id"));
        }

        // Display fields go into the nested detail object, while identity and asset fields are set
        // on the item itself.
        EmotionItem.EmotionDetail detail = new EmotionItem.EmotionDetail();

        detail.setText(text);
        detail.setFont(font);
        detail.setColor(color);
        detail.setLength(length);
        detail.setWidth(width);
        detail.setSize(size);
        detail.setPosition(position);

        item = new EmotionItem();
        // CardSearcher.search drops duplicates by this id.
        item.setId(id);
        item.setMoodId(moodId);
        item.setSceneId(sceneId);
        item.setGender(gender);
        item.setThumbnail(thumbnail);
        item.setRetinaImg(retinaImg);
        item.setEditArea(editArea);
        item.setRank(rank);
        item.setBackground(background);

        item.setDetail(detail);
        item.setClasses(classes);

        item.setExpressionId(userExpressionId);//用户修改后的表情，未修改时为默认表情

        return item;
    }

}
