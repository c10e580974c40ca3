/*
 * Turns a rank JSON payload into an EmotionCollection. For each mood it produces ranked scenes,
 * ranked card ids within each scene and named rank categories, and it also reads hot words and two
 * timestamps. parseJson calls the section parsers in a fixed order with moods first, so an
 * exception there skips hot words and timestamps. A full parse returns errorCode 601 and any
 * exception returns 602. Either way the code is wrapped in a Result around the same collection,
 * which this parser keeps across calls.
 */
package com.pritevik.emotion.parse;

import android.util.Log;

import com.pritevik.emotion.model.EmotionCollection;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.model.EmotionRecord;
import com.pritevik.emotion.model.MoodInfo;
import com.pritevik.emotion.download.DownloadManager.Result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行数据解析器
 */
public class RankJsonParser extends BaseParser {
	private static final String TAG = "EmotionRankParse";
	
	/**
	 * Shape read below: m is an array of moods, each with mi, s (scenes, each with si and c) and
	 * an optional l (categories, each with n and c). h, ts and rt sit at the top level.
	 */
	private static final String KEY_MOODS = "m";
	private static final String KEY_MOOD_ID = "mi";
	
	private static final String KEY_SCENES = "s";
	private static final String KEY_SCENE_ID = "si";
	
	/**
	 * "c" is an int array inside a scene but a string inside a rank category, where it is read
	 * as the category's cards.
	 */
	private static final String KEY_CARD_IDS = "c";
	
	private static final String KEY_HOT_WORDS = "h";
	
	private static final String KEY_RANK_CATEGORIES = "l";
	private static final String KEY_NAME = "n";
	
	/**
	 * One collection per parser instance. Setters replace its lists, but when m is absent from a
	 * later payload the mood lists keep their previous values.
	 */
	private EmotionCollection result = new EmotionCollection();

	@Override
	public Object parseJson(String json) {
		JSONObject jsonObj;
		boolean ret = false;
		int errorCode = -1;
		Log.d(TAG, "startParseJson start json="+json);
		try {
			jsonObj = new JSONObject(json);
			Log.d(TAG, "startParseJson ret:" + ret);
			Log.d("GNDownLoadMgr", "startParseJson jsonObj:" + jsonObj);
			
			parseMoods(jsonObj);//解析mood
			parseHotWords(jsonObj);//解析热词
			parseTimestamp(jsonObj);
			parseResTimestamp(jsonObj);
			
			// Reached only if every section parsed. The catch covers JSONException and also
			// runtime failures such as a missing s or c array or a non-string hot word.
			errorCode = 601;
		} catch (Exception e) {
			Log.d("GNDownLoadMgr", "startParseJson Exception e:" + e);
			errorCode = 602;
			e.printStackTrace();
		}
		
		// The collection comes back even with 602, holding whatever sections were set before the
		// failure.
		return new Result(null, false, result, errorCode);
	}

	
	/**
	 * Hot words are replaced only when "h" exists; without it the collection keeps the hot words it
	 * already had.
	 */
	private void parseHotWords(JSONObject jsonObj) {
		ArrayList<String> hotWords = new ArrayList<String>();
		
		JSONArray hotWordArr = jsonObj.optJSONArray(KEY_HOT_WORDS);
		if (hotWordArr != null) {
			int hotwordCount =  hotWordArr.length();
			for (int i = 0; i < hotwordCount; i++) {
				try {
					// A non-string element throws ClassCastException, which this catch does not
					// handle, so it reaches parseJson and yields 602.
					hotWords.add((String)hotWordArr.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			result.setHotWords(hotWords);
		}
	}
	
	private void parseMoods(JSONObject jsonObj) throws JSONException {
	    ArrayList<EmotionRecord> sceneRanks = new ArrayList<EmotionRecord>();
        ArrayList<EmotionItem> cardRanks = new ArrayList<EmotionItem>();
        ArrayList<MoodInfo> rankCategories = new ArrayList<MoodInfo>();
        
	    JSONArray moodArr = jsonObj.optJSONArray(KEY_MOODS);	    
	    Log.d("GNDownLoadMgr", "parseMoodId moodArr:" + moodArr);
	    if (moodArr != null) {	        
        	for (int index = 0; index < moodArr.length(); index++) {
        	    // A missing mi reads as 0. A non-object entry makes moodObj null and ends the
        	    // parse with 602.
        	    JSONObject moodObj = moodArr.optJSONObject(index);
        	    int moodId = moodObj.optInt(KEY_MOOD_ID);
            	parseScenes(sceneRanks, cardRanks, moodObj, moodId);
            	parseRankCategories(rankCategories, moodObj, moodId);
        	}
        	
        	// The lists gather entries from every mood and are set only when m exists.
        	result.setSceneRanks(sceneRanks);
	        result.setCardRanks(cardRanks);
	        result.setRankCategories(rankCategories);
	    }
	}
	
	private void parseScenes(ArrayList<EmotionRecord> sceneRanks, ArrayList<EmotionItem> cardRanks, JSONObject moodObj, int moodId) throws JSONException {
	    // optJSONArray returns null when s is missing, so length() throws and the whole parse
	    // fails.
	    JSONArray sceneArr = moodObj.optJSONArray(KEY_SCENES);
    	int sceneNum = sceneArr.length();
    	for (int i = 0; i < sceneNum; i++) {
    	    EmotionRecord temp = new EmotionRecord();
    	    JSONObject sceneObj = sceneArr.optJSONObject(i);    	    
    	    int sceneId = sceneObj.optInt(KEY_SCENE_ID);
    	    
    	    temp.setMoodId(moodId);
    	    temp.setId(sceneId);
    	    // Ranks count down so the first scene ranks highest: three scenes get ranks 3, 2, 1.
    	    temp.setRank(sceneNum - i);
    	    sceneRanks.add(temp);
    	    
    	    parseCardIds(cardRanks, moodId, sceneObj, sceneId);
    	}
	}
	
	private void parseRankCategories(ArrayList<MoodInfo> rankCategories, JSONObject moodObj, int moodId) throws JSONException {
	    JSONArray categoryArr = moodObj.optJSONArray(KEY_RANK_CATEGORIES);
    	if (categoryArr != null) {
    	    int categoryNum = categoryArr.length();
    	    for (int i = 0; i < categoryNum; i++) {
    	        MoodInfo temp = new MoodInfo();
    	        JSONObject categoryObj = categoryArr.optJSONObject(i);    	        
    	        String name = categoryObj.optString(KEY_NAME);
    	        
    	        temp.setMoodId(moodId);
    	        // Ids count down from -10000 by position: the first category gets -10000, the third
    	        // -10002.
    	        temp.setId(-10000 - i);
    	        temp.setName(name);
    	        // getString makes "c" required on every category; a missing one throws and fails the
    	        // whole parse.
    	        temp.setCards(categoryObj.getString(KEY_CARD_IDS));
                rankCategories.add(temp);
    	    }
    	}
	}
	
	private void parseCardIds(ArrayList<EmotionItem> cardRanks, int moodId, JSONObject sceneObj, int sceneId) throws JSONException {
	    JSONArray cardIdArray = sceneObj.optJSONArray(KEY_CARD_IDS);
    	// Likewise, a scene without a c array fails the whole parse.
    	int cardIdNum = cardIdArray.length();
    	for (int i = 0; i < cardIdNum; i++) {
    	    EmotionItem temp = new EmotionItem();
    	    int cardId = cardIdArray.optInt(i);
    	    
    	    temp.setMoodId(moodId);
    	    temp.setSceneId(sceneId);
    	    temp.setId(cardId);
    	    // Rank counts down as for scenes: ids 7, 9, 4 get ranks 3, 2, 1. A non-numeric id
    	    // reads as 0.
    	    temp.setRank(cardIdNum - i);
    	    cardRanks.add(temp);
    	}
	}
	
	private void parseTimestamp(JSONObject jsonObj) throws JSONException {		
		// optLong gives 0 when ts is missing, so the collection's timestamp is overwritten with 0.
		long timestamp = jsonObj.optLong("ts");
		Log.d("GNDownLoadMgr", "parseTimestamp timestamp:" + timestamp);
		result.setTimestamp(timestamp);
	}
	
	private void parseResTimestamp(JSONObject jsonObj) throws JSONException {		
		// As with ts, a missing rt sets 0.
		long timestamp = jsonObj.optLong("rt");
		Log.d("GNDownLoadMgr", "parseResTimestamp resTimestamp:" + timestamp);
		result.setRankTimestamp(timestamp);
	}

}
