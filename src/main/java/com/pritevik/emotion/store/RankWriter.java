/*
 * Applies a ranking payload to the content provider and preferences: scene ranks, rank categories,
 * card ranks and hot words are written in that order, followed by two timestamps. Rank updates
 * first reset every row's rank to zero and then set the ranks the payload names, so any row it
 * does not name ends at zero. Rank categories and hot words are replaced as a whole by a delete
 * followed by inserts. Each step returns early on a null or empty list, which leaves its table
 * unchanged.
 */
package com.pritevik.emotion.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.pritevik.emotion.data.EmotionContract;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.data.EmotionProvider;
import com.pritevik.emotion.model.EmotionCollection;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.model.EmotionRecord;
import com.pritevik.emotion.model.MoodInfo;

import java.util.ArrayList;

public class RankWriter extends ResourceTask {
    private static final String rankTag = "EmotionAccessRank";
    private static final int defaultType = 0;
    /**
     * Rank written to every card and scene row before the payload's own ranks are applied.
     */
    private static final int defaultRank = 0;

    @Override
    public void execute(Object target) {
        // The target must be an EmotionCollection; any other object fails this cast.
        EmotionCollection emotionRank = (EmotionCollection) target;
        ContentResolver resolver = context.getContentResolver();
        storeSceneRanks(emotionRank, resolver);
        storeRankCategories(emotionRank, resolver);
        storeCardRanks(emotionRank, resolver);
        storeHotWords(emotionRank, resolver);
        saveTimestamp(emotionRank);
        saveResTimestamp(emotionRank);
    }


    private synchronized void storeHotWords(EmotionCollection emotionRank, ContentResolver resolver) {

        ArrayList<String> hotWordList = emotionRank.getHotWords();
        if (hotWordList == null) {
            return;
        }
        int length = hotWordList.size();
        if (length == 0) {
            return;
        }
        String projection[] = new String[]{
                "word"
        };

        Cursor oldWordCursor = resolver.query(EmotionContract.HotWordColumns.CONTENT_URI, projection, null, null, null);
        // Reads the single projected column and joins all stored words with a trailing comma each,
        // e.g. cat,dog, for two rows.
        int wordIndex = oldWordCursor.getColumnIndex("word");
        String oldhotWords = "";
        while (oldWordCursor.moveToNext()) {
            oldhotWords += oldWordCursor.getString(wordIndex) + ",";
        }
        oldWordCursor.close();

        Log.v("oldHotWords", oldhotWords);
        ContentValues hotWordValues[] = new ContentValues[length];
        String differentHotWords = "";
        for (int hotWordIndex = 0; hotWordIndex < length; hotWordIndex++) {
            String word = hotWordList.get(hotWordIndex);

            ContentValues hotWordValue = new ContentValues();
            // Rank counts down from the list length so the first word ranks highest: three words
            // get 3, 2 and 1.
            hotWordValue.put("rank", length - hotWordIndex);
            hotWordValue.put("word", word);
            hotWordValue.put("type", defaultType);

            hotWordValues[hotWordIndex] = hotWordValue;
            // A word counts as new only when it occurs nowhere in the joined old text; this is a
            // substring test, so with cat,dog, stored the word do is not new.
            if (oldhotWords.indexOf(word) == -1) {
                differentHotWords += word + ",";
            }
        }
        Log.v("dirrerentHotWords", differentHotWords);
        // The table is cleared only after the old words were read above, and then refilled with
        // the whole new list.
        resolver.delete(EmotionContract.HotWordColumns.CONTENT_URI, null, null);
        resolver.bulkInsert(EmotionContract.HotWordColumns.CONTENT_URI, hotWordValues);
        EmotionPreferences emotionPreference = EmotionPreferences
                .getInstance(context);

        // Saved even when empty, which replaces the previous new-word list with an empty string
        // while leaving the reminder flag as it was.
        emotionPreference.setDifferentHotWords(differentHotWords);
        // new hot words turn on the search update reminder
        if (!"".equals(differentHotWords)) {
            emotionPreference.setUpdateRemindSearch("1");
        }
    }

    private synchronized void storeCardRanks(EmotionCollection emotionRank, ContentResolver resolver) {
        ArrayList<EmotionItem> cardList = emotionRank.getCardRanks();
        if (cardList == null) {
            return;
        }
        int length = cardList.size();
        if (length == 0) {
            return;
        }
        ContentValues cardValues[] = new ContentValues[length];
        // Each row holds mood_id, scene_id and id in the order of the placeholders in the clause
        // below.
        String updateWhereCauses[][] = new String[length][3];
        for (int cardIndex = 0; cardIndex < length; cardIndex++) {
            int moodId = cardList.get(cardIndex).getMoodId();
            int sceneId = cardList.get(cardIndex).getSceneId();
            int rank = cardList.get(cardIndex).getRank();
            int cardId = cardList.get(cardIndex).getId();

            ContentValues cardValue = new ContentValues();
            cardValue.put("rank", rank);

            cardValues[cardIndex] = cardValue;
            updateWhereCauses[cardIndex][0] = String.valueOf(moodId);
            updateWhereCauses[cardIndex][1] = String.valueOf(sceneId);
            updateWhereCauses[cardIndex][2] = String.valueOf(cardId);
        }
        // The reset runs after the payload is read and before any update; e.g. with cards A and B
        // and only B listed at rank 5, they end as A 0 and B 5.
        clearCardRanks(resolver);
        String updateWhereClause = "mood_id=? and scene_id=? and id=?";
        for (int cardIndex = 0; cardIndex < cardValues.length; cardIndex++) {
            // An update whose mood, scene and id match no row changes nothing, and that card keeps
            // rank 0.
            resolver.update(EmotionContract.CardColumns.CONTENT_URI, cardValues[cardIndex],
                    updateWhereClause, updateWhereCauses[cardIndex]);
        }
    }

    private synchronized void clearCardRanks(ContentResolver resolver) {

        ContentValues cardValue = new ContentValues();
        cardValue.put("rank", defaultRank);
        // A null selection updates every card row.
        resolver.update(EmotionContract.CardColumns.CONTENT_URI, cardValue, null, null);
    }

    private synchronized void storeSceneRanks(EmotionCollection emotionRank, ContentResolver resolver) {
        ArrayList<EmotionRecord> sceneList = emotionRank.getSceneRanks();
        if (sceneList == null) {
            return;
        }
        int length = sceneList.size();
        if (length == 0) {
            return;
        }
        ContentValues sceneValues[] = new ContentValues[length];
        String updateWhereCauses[][] = new String[length][2];
        for (int sceneIndex = 0; sceneIndex < length; sceneIndex++) {
            int moodId = sceneList.get(sceneIndex).getMoodId();
            int sceneId = sceneList.get(sceneIndex).getId();
            int rank = sceneList.get(sceneIndex).getRank();

            ContentValues sceneValue = new ContentValues();
            sceneValue.put("rank", rank);

            sceneValues[sceneIndex] = sceneValue;
            updateWhereCauses[sceneIndex][0] = String.valueOf(moodId);
            updateWhereCauses[sceneIndex][1] = String.valueOf(sceneId);
        }
        // Same order as for cards: every scene drops to rank 0, then each listed scene, matched by
        // mood_id and id, gets its rank.
        clearSceneRanks(resolver);
        String updateWhereClause = "mood_id=? and id=?";
        for (int sceneIndex = 0; sceneIndex < sceneValues.length; sceneIndex++) {
            resolver.update(EmotionContract.SceneColumns.CONTENT_URI, sceneValues[sceneIndex],
                    updateWhereClause, updateWhereCauses[sceneIndex]);
        }
    }

    private synchronized void clearSceneRanks(ContentResolver resolver) {
        ContentValues sceneValue = new ContentValues();
        sceneValue.put("rank", defaultRank);
        resolver.update(EmotionContract.SceneColumns.CONTENT_URI, sceneValue, null, null);
    }

    private synchronized void storeRankCategories(EmotionCollection emotionRank, ContentResolver resolver) {
        try {
            ArrayList<MoodInfo> categoryList = emotionRank.getRankCategories();
            if (categoryList == null) {
                return;
            }
            int length = categoryList.size();
            if (length > 0) {
                // Categories are written only when the rankCategory table exists; otherwise
                // existing data stays and nothing is inserted.
                boolean isTable = isTableExist("rankCategory");
                Log.i(rankTag, "isTableExist:" + isTable);
                if (isTable) {
                    // Old categories are deleted only after the list is known to be non-empty and
                    // the table is confirmed.
                    clearRankCategories(resolver);
                    for (int categoryIndex = 0; categoryIndex < length; categoryIndex++) {
                        MoodInfo category = categoryList.get(categoryIndex);
                        ContentValues categoryValue = new ContentValues();
                        categoryValue.put("id", category.getId());
                        categoryValue.put("mood_id", category.getMoodId());
                        categoryValue.put("gender", category.getGender());
                        categoryValue.put("name", category.getName());
                        categoryValue.put("cards", category.getCards());
                        // Rows are inserted one at a time; if one throws, the rows inserted before
                        // it remain and the exception is caught below.
                        resolver.insert(EmotionContract.RankCategoryColumns.CONTENT_URI, categoryValue);
                    }
                }

            }
        } catch (Exception ex) {
            // The exception is printed and logged and not rethrown, so execute goes on with card
            // ranks.
            ex.printStackTrace();
            Log.i(rankTag, ex.getMessage());
        }


    }

    private synchronized void clearRankCategories(ContentResolver resolver) {
        resolver.delete(EmotionContract.RankCategoryColumns.CONTENT_URI, null, null);
    }

    private synchronized boolean isTableExist(String name) {
        Cursor cursor = null;
        boolean result = false;
        try {
            EmotionProvider dbProvider = new EmotionProvider(context);
            // Counts sqlite_master entries of type table with this name; a count above zero means
            // the table exists.
            String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + name + "'";
            cursor = dbProvider.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // count(*) is read through its column label, the only column this query returns.
                int count = cursor.getInt(cursor.getColumnIndex("count(*)"));
                Log.i(rankTag, "table count: " + count);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception ex) {
            // Any failure, including a missing provider query, leaves result false.
            ex.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return result;
    }

    /**
     * Writes the collection's getTimestamp into the general timestamp preference, while
     * saveTimestamp handles the rank timestamp.
     */
    private void saveResTimestamp(EmotionCollection emotionRank) {
        EmotionPreferences emotionPreference = EmotionPreferences.getInstance(context);
        Log.i("GNDownLoadMgr", "storeTimestamp emotionPreference.getTimestamp():" + emotionPreference.getTimestamp());
        Log.i("GNDownLoadMgr", "storeTimestamp emotionRank.getResTimestamp():" + emotionRank.getTimestamp());
        // A zero ts keeps the stored timestamp; any other value replaces it.
        if (0 == emotionRank.getTimestamp()) {
            emotionPreference.setTimestamp(emotionPreference.getTimestamp());
        } else {
            emotionPreference.setTimestamp(emotionRank.getTimestamp());
        }

    }

    private void saveTimestamp(EmotionCollection emotionRank) {
        EmotionPreferences emotionPreference = EmotionPreferences.getInstance(context);
        Log.d("GNDownLoadMgr", "storeTimestamp emotionPreference.getTimestamp():" + emotionPreference.getTimestamp());
        Log.d("GNDownLoadMgr", "storeTimestamp emotionRank.getTimestamp():" + emotionRank.getRankTimestamp());
        // A zero rank timestamp keeps the stored value; any other, e.g. 2000, replaces it.
        // EmotionResourceWriter.storeTimestamp writes this same preference.
        if (0 == emotionRank.getRankTimestamp()) {
            emotionPreference.setRankTimestamp(emotionPreference.getRankTimestamp());
        } else {
            emotionPreference.setRankTimestamp(emotionRank.getRankTimestamp());
        }

    }

}
