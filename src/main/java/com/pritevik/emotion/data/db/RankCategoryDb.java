/*
 * Reads the rankCategory rows for one mood and turns each into an EmotionSceneDetail. The row's
 * cards column is stored as the detail's description, which CardSearcher.getSceneDetails later
 * parses as a JSON array of card ids.
 */
package com.pritevik.emotion.data.db;

import android.content.Context;
import android.database.Cursor;

import com.pritevik.emotion.data.db.base.DatabaseBase;
import com.pritevik.emotion.scene.model.EmotionSceneDetail;

import java.util.ArrayList;

public class RankCategoryDb extends DatabaseBase {


    private static RankCategoryDb instance;
    private static final String TAG = "EmotionRankCategoryDb";

    public synchronized static RankCategoryDb getInstance(Context context) {
        if (null == instance) {
            instance = new RankCategoryDb(context);
        }
        return instance;
    }

    public RankCategoryDb(Context context) {
        super(context);
    }


    /**
     * 获取场景
     */
    public synchronized ArrayList<EmotionSceneDetail> getRankCategories(int moodId) {
        ArrayList<EmotionSceneDetail> sceneList = new ArrayList<>();

        String selections = "mood_id =?";
        String[] selectionArgs = {"" + moodId};
        // No sort order is given, so categories come back in the order SQLite returns them. A mood
        // with no rows yields an empty list.
        Cursor cursor = readableDb.query("rankCategory",
                null, selections, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            int gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String cards = cursor.getString(cursor.getColumnIndexOrThrow("cards"));
            EmotionSceneDetail sceneDetail = new EmotionSceneDetail();
            sceneDetail.setId(id);
            // The mood id is copied from the argument, which equals the row's mood_id because of
            // the selection.
            sceneDetail.setMoodId(moodId);
            sceneDetail.setGender(gender);
            sceneDetail.setName(name);
            sceneDetail.setDescription(cards);
            sceneList.add(sceneDetail);
        }
        cursor.close();
        return sceneList;
    }

}
