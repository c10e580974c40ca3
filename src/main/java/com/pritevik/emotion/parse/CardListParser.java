/*
 * Parses only the mood, scene and card tree of a response, keeping for each card just its mood,
 * scene, card id and expression id. parseJson wraps the inherited result in a Result with code
 * 601, or 602 when parsing throws.
 */
package com.pritevik.emotion.parse;

import android.util.Log;

import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.download.DownloadManager.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardListParser extends EmotionResourceParser {

    @Override
    public Object parseJson(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);

            parseMoods(jsonObj);
            return new Result(null, false, result, 601);
        } catch (Exception e) {
            Log.d("GNDownLoadMgr", "startParseJson jsonObj e:" + e);
            e.printStackTrace();
        }
        return new Result(null, false, result, 602);
    }

    @Override
    public void parseCards(int moodId, int sceneId, int sceneIndex, JSONArray array) throws JSONException {
        if (array != null) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                EmotionItem item = new EmotionItem();
                item.setMoodId(moodId);
                item.setSceneId(sceneId);
                JSONObject tmp = array.optJSONObject(i);
                item.setId(tmp.optInt(cardIdKey));
                item.setExpressionId(tmp.optInt(emotionIdKey));
                cards.add(item);
            }
        }
    }
}
