/*
 * Builds an EmotionPack in the public result field from a resource-update JSON response and wraps
 * it in a DownloadManager Result. parseJson runs four steps in order, each writing into result:
 * deleted scene, card and part ids under del, the mood to scene to card tree, the head group name
 * and the server timestamp. Scenes and cards from all moods are flattened into two lists, each
 * item tagged with its mood and scene ids. Errors in a delete list are logged and skipped, while
 * an exception in the tree step stops the remaining steps and gives code 602.
 */
package com.pritevik.emotion.parse;

import android.annotation.SuppressLint;
import android.util.Log;

import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.model.EmotionPack;
import com.pritevik.emotion.model.EmotionRecord;
import com.pritevik.emotion.model.HeadInfo;
import com.pritevik.emotion.model.StickerInfo;
import com.pritevik.emotion.download.DownloadManager.Result;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class EmotionResourceParser extends BaseParser {
    /**
     * One pack per parser instance, reused across parseJson calls, so a field a later response
     * does not set keeps its earlier value.
     */
    public EmotionPack result = new EmotionPack();
    private static final String logTag = "EmotionResourceParse";

    public static final String cardIdKey = "ci";
    public static final String emotionIdKey = "ei";

    /**
     * Some constants share a string: cardListKey and colorKey are both "cl", positionKey and
     * partSizeKey both "ps", ftKey and fontKey both "ft". Each pair is read from a different JSON
     * object.
     */
    private static final String delKey = "del";
    private static final String sceneListKey = "sl";
    private static final String cardListKey = "cl";
    private static final String partListKey = "pl";
    private static final String moodKey = "mood";
    private static final String moodIdKey = "mi";
    private static final String sceneKey = "scene";
    private static final String sceneIdKey = "si";
    private static final String sceneNameKey = "sn";
    private static final String cardKey = "card";

    private static final String tagListKey = "tl";
    private static final String descKey = "desc";
    private static final String textKey = "tt";
    private static final String ftKey = "ft";
    private static final String sizeKey = "sz";
    private static final String colorKey = "cl";
    private static final String widthKey = "wt";
    private static final String lengthKey = "lt";
    private static final String positionKey = "ps";
    private static final String editAreaKey = "ea";
    private static final String thumbnailKey = "ct";
    private static final String retinaImgKey = "cr";
    private static final String bgKey = "bg";
    private static final String ctypeKey = "ctp";

    private static final String partKey = "part";
    private static final String partTypeKey = "pt";
    private static final String partNameKey = "pn";
    private static final String tagKey = "tg";
    private static final String iconUrlKey = "iu";
    private static final String iconKey = "ic";
    private static final String iconRatioKey = "ir";
    private static final String partSizeKey = "ps";
    private static final String partIdKey = "pi";
    private static final String partGroupKey = "pg";
    private static final String fileUrlKey = "fu";
    private static final String fileLenKey = "fl";
    private static final String bundleUrlKey = "bu";
    private static final String bundleLenKey = "bl";
    private static final String defaultKey = "df";
    private static final String fontKey = "ft";
    private static final String boldKey = "bt";

    /**
     * Package-visible so subclasses can append to them; parseMoods creates all three, so they are
     * null until it runs and parseScenes or parseCards called earlier would fail.
     */
    ArrayList<EmotionRecord> scenes;
    ArrayList<EmotionItem> cards;
    ArrayList<HeadInfo> moods;
    /**
     * Groups distinct ids under an integer key; addSceneCard fills it and applyPartType reads it.
     */
    private HashMap<Integer, ArrayList<Integer>> sceneCardMap = new HashMap<Integer, ArrayList<Integer>>();
    private static final String headKey = "head";

    /**
     * A response without del gives a null object, and each helper then returns without touching
     * result. Each list is parsed in its own try, so a failure in one still lets the others run.
     */
    public void parseDelList(JSONObject jsonObj) throws JSONException {
        JSONObject delObj = jsonObj.optJSONObject(delKey);
        try {
            parseSceneList(delObj);
        } catch (Exception e) {
            Log.d("GNDownLoadMgr", "parseDelListJson jsonObj e:" + e);
        }
        try {
            parseCardList(delObj);
        } catch (Exception e) {
            Log.d("GNDownLoadMgr", "parseDelListJson jsonObj e:" + e);
        }
        try {
            parsePartList(delObj);
        } catch (Exception e) {
            Log.d("GNDownLoadMgr", "parseDelListJson jsonObj e:" + e);
        }
    }

    /**
     * Entries are read with optInt, so a non-numeric entry becomes 0; the ids are stored only when
     * the pl array exists.
     */
    private void parsePartList(JSONObject delObj) throws JSONException {
        if (delObj != null) {
            ArrayList<Integer> partList = new ArrayList<Integer>();
            JSONArray delListArray = delObj.optJSONArray(partListKey);
            if (delListArray != null) {
                for (int i = 0; i < delListArray.length(); i++) {
                    partList.add(delListArray.optInt(i));
                }

                Log.d(logTag, "parseDelListJson partList:" + partList.size());
                result.setDeletedPartIds(partList);
            }
        }
    }

    /**
     * Same pattern as parsePartList, for the card ids under cl.
     */
    private void parseCardList(JSONObject delObj) throws JSONException {
        if (delObj != null) {
            ArrayList<Integer> cardList = new ArrayList<Integer>();
            JSONArray delListArray = delObj.optJSONArray(cardListKey);
            if (delListArray != null) {
                for (int i = 0; i < delListArray.length(); i++) {
                    cardList.add(delListArray.optInt(i));
                }

                Log.d(logTag, "parseDelListJson cardList:" + cardList.size());
                result.setDeletedCardIds(cardList);
            }
        }
    }

    /**
     * Same pattern for the scene ids under sl.
     */
    private void parseSceneList(JSONObject delObj) throws JSONException {
        if (delObj != null) {
            ArrayList<Integer> sceneList = new ArrayList<Integer>();
            JSONArray sceneListArray = delObj.optJSONArray(sceneListKey);
            if (sceneListArray != null) {
                for (int i = 0; i < sceneListArray.length(); i++) {
                    sceneList.add(sceneListArray.optInt(i));
                }

                Log.d(logTag, "parseDelListJson sceneList:" + sceneList.size());
                result.setDeletedSceneIds(sceneList);
            }

        }
    }

    /**
     * Each call starts three fresh lists, so items from an earlier call are dropped. For mood
     * [{mi:3, scene:[{si:7, card:[c1,c2]}]}] it yields one mood with id 3, one scene with id 7 and
     * mood 3, and two cards tagged mood 3, scene 7.
     */
    public void parseMoods(JSONObject jsonObj) throws JSONException {
        if (jsonObj != null) {
            moods = new ArrayList<HeadInfo>();
            cards = new ArrayList<EmotionItem>();
            scenes = new ArrayList<EmotionRecord>();
            JSONArray moodsArray = jsonObj.optJSONArray(moodKey);
            if (moodsArray != null) {
                for (int i = 0; i < moodsArray.length(); i++) {
                    HeadInfo item = new HeadInfo();
                    // A mood entry that is not an object gives null here and the optInt call
                    // throws, ending parseJson with 602.
                    JSONObject moodObj = moodsArray.optJSONObject(i);

                    int id = moodObj.optInt(moodIdKey);
                    item.setId(id);

                    JSONArray sceneArray = moodObj.optJSONArray(sceneKey);
                    parseScenes(id, sceneArray);
                    moods.add(item);
                }
                // The lists reach result only after every mood is parsed and only when the mood
                // array exists; otherwise result keeps its previous moods, scenes and cards.
                result.setMoods(moods);
                result.setScenes(scenes);
                result.setCards(cards);
            }
        }
    }

    /**
     * Appends each scene before parsing its cards, and passes the scene's index in the array as
     * sceneIndex.
     */
    public void parseScenes(int moodId, JSONArray sceneArray) throws JSONException {
        if (sceneArray != null) {
            int count = sceneArray.length();
            for (int j = 0; j < count; j++) {
                EmotionRecord record = new EmotionRecord();
                record.setMoodId(moodId);

                JSONObject tmp = sceneArray.optJSONObject(j);
                int sceneId = tmp.optInt(sceneIdKey);
                record.setId(sceneId);
                record.setName(tmp.optString(sceneNameKey));

                scenes.add(record);

                JSONArray cardArray = tmp.optJSONArray(cardKey);
                // Dispatches to the subclass's parseCards when one overrides it, as CardListParser
                // does.
                parseCards(moodId, sceneId, j, cardArray);
            }
        }
    }

    /**
     * Builds one full EmotionItem per card with its text styling in an EmotionDetail. Absent
     * fields fall back to 0 or an empty string through the opt getters, but the desc object is
     * required.
     */
    public void parseCards(int moodId, int sceneId, int sceneIndex, JSONArray cardArray) throws JSONException {
        if (cardArray != null) {
            int len = cardArray.length();
            for (int i = 0; i < len; i++) {
                EmotionItem item = new EmotionItem();
                item.setMoodId(moodId);
                item.setSceneId(sceneId);

                JSONObject tmp = cardArray.optJSONObject(i);

                int id = tmp.optInt(cardIdKey);
                Log.v(logTag, "parseCards cardId:" + id);
                item.setId(id);
                item.setTags(tmp.optString(tagListKey));

                EmotionItem.EmotionDetail detail = new EmotionItem.EmotionDetail();
                JSONObject detailObj = tmp.optJSONObject(descKey);
                // detailObj is null when a card lacks desc, so this call throws and parseJson
                // returns code 602.
                detail.setText(detailObj.optString(textKey));
                detail.setFont(detailObj.optString(ftKey));
                detail.setSize(detailObj.optInt(sizeKey));
                detail.setColor(detailObj.optString(colorKey));
                detail.setWidth(detailObj.optInt(widthKey));
                detail.setLength(detailObj.optInt(lengthKey));
                detail.setPosition(detailObj.optString(positionKey));
                item.setDetail(detail);

                item.setEditArea(tmp.optString(editAreaKey));
                item.setThumbnail(tmp.optString(thumbnailKey));
                item.setRetinaImg(tmp.optString(retinaImgKey));
                item.setBackground(tmp.optString(bgKey));
                item.setClasses(tmp.optInt(ctypeKey));
                item.setExpressionId(tmp.optInt(emotionIdKey));
                cards.add(item);
            }
        }
    }

    /**
     * Adds id to the list under count, creating the list on first use and skipping an id already
     * present; the existing list is changed in place.
     */
    private void addSceneCard(int id, int count) {
        if (sceneCardMap.get(count) != null) {
            ArrayList<Integer> arrays = sceneCardMap.get(count);
            if (!arrays.contains(id)) {
                arrays.add(id);
                sceneCardMap.put(count, arrays);
            }
        } else {
            ArrayList<Integer> arrays = new ArrayList<Integer>();
            arrays.add(id);
            sceneCardMap.put(count, arrays);
        }
    }

    /**
     * Produces one HeadPart per entry in each part's ps array, each taking its type from the
     * enclosing part. The head parts are set on result only when the part array exists.
     */
    private void parseHeadParts(JSONObject jsonObj) throws JSONException {
        ArrayList<HeadPart> headParts = new ArrayList<HeadPart>();
        JSONArray partsArray = jsonObj.optJSONArray(partKey);
        if (partsArray != null) {
            for (int i = 0; i < partsArray.length(); i++) {
                JSONObject jsonPart = partsArray.optJSONObject(i);

                int type = jsonPart.optInt(partTypeKey);

                JSONArray jsonEditItems = jsonPart.optJSONArray(partSizeKey);
                // A part without a ps array makes jsonEditItems null and this loop throws.
                for (int j = 0; j < jsonEditItems.length(); j++) {
                    HeadPart headPart = new HeadPart();
                    headPart.setType(type);
                    JSONObject jsonEditItem = jsonEditItems.optJSONObject(j);
                    headPart.setId(jsonEditItem.optInt(partIdKey));
                    headPart.setGroupId(jsonEditItem.optInt(partGroupKey));
                    headPart.setFrontImage(jsonEditItem.optString(fileUrlKey));
                    headPart.setFrontId(jsonEditItem.optInt(fileLenKey));
                    headPart.setBackImage(jsonEditItem.optString(bundleUrlKey));
                    headPart.setBackId(jsonEditItem.optInt(bundleLenKey));
                    headPart.setSortOrder(jsonEditItem.optInt(defaultKey));

                    headPart.setFrontRetinaImage(jsonEditItem.optString(fontKey));
                    headPart.setBackRetinaImage(jsonEditItem.optString(boldKey));

                    headParts.add(headPart);
                }
            }

            result.setHeadParts(headParts);
        }
    }

    /**
     * Produces one StickerInfo per distinct part type, taking the fields of the first part with
     * that type; for types 1, 2, 1 the third part is skipped and two infos are stored.
     */
    private void parseParts(JSONObject jsonObj) throws JSONException {
        ArrayList<StickerInfo> parts = new ArrayList<StickerInfo>();
        JSONArray partsArray = jsonObj.optJSONArray(partKey);
        if (partsArray != null) {
            ArrayList<Integer> types = new ArrayList<Integer>();
            for (int i = 0; i < partsArray.length(); i++) {
                StickerInfo info = new StickerInfo();
                JSONObject jsonPart = partsArray.optJSONObject(i);
                int type = jsonPart.optInt(partTypeKey);
                if (!types.contains(type)) {
                    types.add(type);
                    info.setId(type);
                    info.setName(jsonPart.optString(partNameKey));
                    info.setImage(jsonPart.optString(iconUrlKey));
                    info.setColor(jsonPart.optString(iconKey));
                    info.setRequired(jsonPart.optInt(iconRatioKey));
                    info.setGender(jsonPart.optInt(tagKey));

                    JSONArray sizes = jsonPart.optJSONArray(partSizeKey);
                    // Layer comes from fl of the first ps entry; an empty array leaves it unset,
                    // and a missing one throws at the length call.
                    if (0 < sizes.length()) {
                        info.setLayer(sizes.optJSONObject(0).optInt(fileLenKey));
                    }
                    parts.add(info);
                }
            }
            result.setPartCategories(parts);
        }
    }

    /**
     * Sets gender to the single id stored under key, or to 2 when several are stored; a key with
     * no list leaves info unchanged.
     */
    private void applyPartType(StickerInfo info, int key) {
        if (sceneCardMap.get(key) != null) {
            ArrayList<Integer> arrays = sceneCardMap.get(key);
            if (arrays.size() == 1)
                info.setGender(arrays.get(0));
            else
                info.setGender(2);
        }
    }

    @Override
    public Object parseJson(String json) {
        Log.d(logTag, "startParseJson start json=" + json);
        try {
            JSONObject jsonObj = new JSONObject(json);
            Log.d("GNDownLoadMgr", "startParseJson jsonObj:" + jsonObj);
            boolean ret = false;
            Log.d(logTag, "startParseJson ret:" + ret);

            // The delete step catches its own errors, so only a failure in the tree step skips the
            // head and timestamp steps.
            parseDelList(jsonObj);
            parseMoods(jsonObj);
            parseHead(jsonObj);
            parseTimestamp(jsonObj);
            // Both codes carry result, so on 602 the caller still receives whatever earlier steps
            // stored.
            return new Result(null, false, result, 601);
        } catch (Exception e) {
            Log.d("GNDownLoadMgr", "startParseJson jsonObj e:" + e);
            e.printStackTrace();
        }
        return new Result(null, false, result, 602);
    }

    /**
     * optString gives an empty string when head is absent, so the previous group name is replaced
     * rather than kept.
     */
    private void parseHead(JSONObject jsonObj) {
        String groupName = jsonObj.optString(headKey);
        result.setGroupName(groupName);

    }

    private void parseTimestamp(JSONObject jsonObj) throws JSONException {
        // optLong yields 0 when ts is missing or not a number.
        long serverTs = jsonObj.optLong(timestampKey);
        result.setTimestamp(serverTs);
    }
}
