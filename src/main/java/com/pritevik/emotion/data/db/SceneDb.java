/*
 * Looks up scenes in the scene table in three ways: the distinct scene names, the id of a named
 * scene within one mood, and the scene ids whose names match a LIKE pattern. Each method closes
 * its cursor, and each returns an empty list or -1 when nothing matches.
 */
package com.pritevik.emotion.data.db;

import android.content.Context;
import android.database.Cursor;

import com.pritevik.emotion.data.db.base.DatabaseBase;

import java.util.ArrayList;

public class SceneDb extends DatabaseBase {

    private static SceneDb instance;
    private static final String TAG = "EmotionSceneDb";

    public synchronized static SceneDb getInstance(Context context) {
        if (instance == null) {
            instance = new SceneDb(context);
        }
        return instance;
    }

    public SceneDb(Context context) {
        super(context);
    }

    /**
     * 获取所有场景名称
     */
    public ArrayList<String> getSceneNames() {
        ArrayList<String> sceneNames = new ArrayList<>();


        String[] mColume = {"name"};
        // Grouping by name yields each name once even when several moods share it, so the list
        // spans all moods.
        String groupBy = "name";
        String order = "rank desc";
        Cursor cursor = readableDb.query("scene",
                mColume, null, null, groupBy, null, order);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            sceneNames.add(name);
        }
        cursor.close();
        return sceneNames;
    }

    /**
     * 获取某个场景Id
     */
    public int getSceneId(int moodId, String sceneName) {
        String[] mColume = {"id"};
        String selection = "name =? and mood_id =?";
        // Arguments bind in order: the name first, then the mood id as a string.
        String[] selectionArgs = {sceneName, "" + moodId};
        Cursor cursor = readableDb.query("scene",
                mColume, selection, selectionArgs, null, null, null);
        // Stays -1 when no scene has this name in this mood; otherwise the first row's id is
        // taken.
        int sceneId = -1;
        while (cursor.moveToNext()) {
            sceneId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            break;
        }
        cursor.close();
        return sceneId;
    }


    /**
     * 获取第一个名称匹配的场景Id
     */
    public ArrayList<Integer> getSceneIdsByName(String keyword) {
        ArrayList<Integer> sceneIds = new ArrayList<>();

        String[] mColume = {"id"};
        // The keyword is bound unchanged, so the caller supplies any wildcards.
        String selection = "name like ?";
        String[] selectionArgs = {keyword};
        Cursor cursor = readableDb.query("scene",
                mColume, selection, selectionArgs, null, null, null);
        // Only the first matching row is read, so the list holds at most one id.
        if (cursor.moveToNext()) {
            int sceneId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            sceneIds.add(sceneId);
        }
        cursor.close();
        return sceneIds;
    }

}
