/*
 * Turns a downloaded EmotionPack into content provider writes and a few preference updates.
 * execute inserts moods, scenes and cards, writes the tag card lists gathered while cards were
 * stored, and then deletes the scenes and cards the pack lists as removed. Each store step reads
 * one list from the pack, returns early if it is null or empty, and sends all rows in one
 * bulkInsert; each delete step issues one delete per id. The cardListByName map is the only shared
 * state: storeCards fills it through indexCardByText, and insertCardLists reads it, so
 * insertCardLists must run after storeCards. Most methods are synchronized on the instance, so
 * those steps exclude one another when threads share a writer.
 */
package com.pritevik.emotion.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.util.Log;

import com.pritevik.emotion.data.EmotionContract;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.download.DownloadUtils;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.sceneaccess.EmotionInteractive;
import com.pritevik.emotion.data.db.CardManager;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.model.EmotionPack;
import com.pritevik.emotion.model.EmotionRecord;
import com.pritevik.emotion.model.HeadInfo;
import com.pritevik.emotion.model.StickerInfo;
import com.pritevik.emotion.util.EmotionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a downloaded EmotionPack into the content provider. An item's getId value serves as the
 * card id everywhere: in card rows, in tag lists and in the delete and update matches.
 */
public class EmotionResourceWriter extends ResourceTask {
    private static final String logTag = "EmotionAccessResource";
    /**
     * String.split treats this as a regex; the escaped semicolon matches a literal ';', so tag
     * text such as happy;sad splits into two tags.
     */
    private static final String tagSeparator = "\\;";
    private static final String listSeparator = ",";
    /**
     * Maps a tag name to the comma separated ids of the cards carrying it, e.g. happy to 7,9;
     * entries stay for the life of the instance.
     */
    private HashMap<String, String> cardListByName = new HashMap<String, String>();

    @Override
    public void execute(Object target) {
        // The target must be an EmotionPack; any other object fails this cast with a
        // ClassCastException.
        EmotionPack response = (EmotionPack) target;
        ContentResolver resolver = context.getContentResolver();
        // Inserts run before deletions, so an id that the pack both delivers and lists as deleted
        // ends up removed.
        storeMoods(response, resolver);
        storeScenes(response, resolver);
        storeCards(response, resolver);
        // Must follow storeCards, because cardListByName is only filled while cards are stored.
        insertCardLists(resolver);
        deleteScenes(response, resolver);
        deleteEmotionCards(response, resolver);
        // Reads the stored head fill color and sets it again; nothing from the pack is used.
        rewriteHeadFillColor(response);
        storeTimestamp(response);
    }

    public synchronized void deleteScenes(EmotionPack response, ContentResolver resolver) {
        ArrayList<Integer> sceneIdList = response.getDeletedSceneIds();
        // A null or empty id list means there is nothing to delete, and the method returns before
        // any delete call.
        if (sceneIdList == null) {
            return;
        }
        int sceneIndex = 0;
        int length = sceneIdList.size();
        if (length == 0) {
            return;
        }
        String deleteSelection = "id=?";
        // One args array is reused for every id; each delete call reads it before the next
        // iteration overwrites it.
        String[] deleteSelectionArgs = new String[1];
        for (sceneIndex = 0; sceneIndex < length; sceneIndex++) {
            deleteSelectionArgs[0] = String.valueOf(sceneIdList.get(sceneIndex));
            resolver.delete(EmotionContract.SceneColumns.CONTENT_URI, deleteSelection, deleteSelectionArgs);
        }
        Log.v(logTag, "delScenes");
    }

    public synchronized void deleteEmotionCards(EmotionPack response, ContentResolver resolver) {
        ArrayList<Integer> cardIdList = response.getDeletedCardIds();
        if (cardIdList == null) {
            return;
        }
        int cardIndex = 0;
        int length = cardIdList.size();
        if (length == 0) {
            return;
        }
        String deleteSelection = "id=?";
        String[] deleteSelectionArgs = new String[1];
        for (cardIndex = 0; cardIndex < length; cardIndex++) {
            // The cached files go first, using the image urls of the card found by this id, and
            // then its row is deleted.
            deleteResourceFiles(resolver, cardIdList, cardIndex);
            deleteSelectionArgs[0] = String.valueOf(cardIdList.get(cardIndex));
            resolver.delete(EmotionContract.CardColumns.CONTENT_URI, deleteSelection, deleteSelectionArgs);
        }
        Log.v(logTag, "delScenes");
    }

    /**
     * Deletes the cached files of a card; stops at the first file that could not be deleted.
     */
    public synchronized void deleteResourceFiles(ContentResolver resolver, ArrayList<Integer> cardIdList, int cardIndex){
        // Unboxes the Integer at this index; a null entry in the list throws a
        // NullPointerException here.
        int id = cardIdList.get(cardIndex);
        // If no card is found for the id, no files are touched, but deleteEmotionCards still
        // deletes the row.
        EmotionItem item = CardManager.getInstance(context).getCardById(id);
        if (item!=null) {
            String url = item.getThumbnail();
            String desUrl = item.getRetinaImg();
            java.io.File file = DownloadUtils.findCachedFileByUrl(url, null);
            java.io.File desFile = DownloadUtils.findCachedFileByUrl(desUrl, null);
            boolean isEmpty = true;
            // A null file, meaning no cached copy was found for the url, counts as success and
            // does not stop the chain.
            isEmpty = isEmpty && deleteFile(file);
            isEmpty = isEmpty && deleteFile(desFile);
        }
    }

    /**
     * Returns true for null, treating a file that was never cached as already gone; otherwise
     * returns File.delete, which is false when the file could not be removed.
     */
    public boolean deleteFile(File file){
        if(file!=null){
            return file.delete();
        }
        return true;
    }

    public synchronized void deleteHeadEditResources(EmotionPack response, ContentResolver resolver) {
        ArrayList<Integer> partIdList = response.getDeletedPartIds();
        if (partIdList == null) {
            return;
        }
        int partIndex = 0;
        int length = partIdList.size();
        if (length == 0) {
            return;
        }
        String deleteSelection = "id=?";
        String[] deleteSelectionArgs = new String[1];
        for (partIndex = 0; partIndex < length; partIndex++) {
            // As with cards, the cached images of a part are removed before its row is deleted.
            deleteHeadEditFiles(resolver, partIdList, partIndex);
            deleteSelectionArgs[0] = String.valueOf(partIdList.get(partIndex));
            resolver.delete(EmotionContract.PartColumns.CONTENT_URI, deleteSelection, deleteSelectionArgs);
        }
        Log.v(logTag, "delScenes");
    }

    /**
     * Deletes the cached images of a head part; stops at the first file that could not be deleted.
     */
    public synchronized void deleteHeadEditFiles(ContentResolver resolver, ArrayList<Integer> partIdList, int partIndex){
        int id = partIdList.get(partIndex);
        // The part is read through the resolver by id; a null result skips all file cleanup.
        HeadPart part = EmotionInteractive.getInstance(context).queryPartById(resolver, id);
        if (part!=null) {
            String url = part.getFrontImage();
            String desUrl = part.getBackImage();
            String desUrlt = part.getFrontRetinaImage();
            String desUrlB = part.getBackRetinaImage();
            java.io.File file = DownloadUtils.findCachedFileByUrl(url, null);
            java.io.File desFile = DownloadUtils.findCachedFileByUrl(desUrl, null);
            java.io.File desFileT = DownloadUtils.findCachedFileByUrl(desUrlt, null);
            java.io.File desFileB = DownloadUtils.findCachedFileByUrl(desUrlB, null);
            boolean isEmpty = true;
            // Deletes run in the order front, back, front retina, back retina; e.g. if the back
            // image fails to delete, both retina files are kept.
            isEmpty = isEmpty && deleteFile(file);
            isEmpty = isEmpty && deleteFile(desFile);
            isEmpty = isEmpty && deleteFile(desFileT);
            isEmpty = isEmpty && deleteFile(desFileB);
        }
    }

    public void rewriteHeadFillColor(EmotionPack emotionResource) {
        EmotionPreferences emotionPreference = EmotionPreferences.getInstance(context);
        emotionPreference.setHeadFillColor(emotionPreference.getHeadFillColor());
    }

    public void storeTimestamp(EmotionPack emotionResource) {
        EmotionPreferences emotionPreference = EmotionPreferences.getInstance(context);
        Log.i("GNDownLoadMgr", "storeTimestamp emotionResource.getTimestamp():" + emotionResource.getTimestamp());
        // A zero pack timestamp writes the stored rank timestamp back unchanged; any other value,
        // e.g. 1500, becomes the new rank timestamp, the same preference RankWriter.saveTimestamp
        // sets.
        if (0 == emotionResource.getTimestamp()) {
            Log.d("GNDownLoadMgr", "storeTimestamp 0:" + emotionPreference.getTimestamp());
            emotionPreference.setRankTimestamp(emotionPreference.getRankTimestamp());
        } else {
            Log.d("GNDownLoadMgr", "storeTimestamp !0:" + emotionResource.getTimestamp());
            emotionPreference.setRankTimestamp(emotionResource.getTimestamp());
        }
    }

    public synchronized void insertCardLists(ContentResolver resolver) {
        if (cardListByName == null) {
            return;
        }
        int nameCount = cardListByName.size();
        if (nameCount == 0) {
            return;
        }
        // The array is sized to the map so each entry fills one slot; HashMap iteration gives the
        // rows no fixed order.
        ContentValues tagCardValues[] = new ContentValues[nameCount];
        int nameIndex = 0;
        for (Map.Entry<String, String> entry : cardListByName.entrySet()) {
            String cardName = entry.getKey();
            String cardIds = entry.getValue();
            ContentValues tagCardValue = new ContentValues();
            // One row per tag: name holds the tag text and card_list its comma separated card ids,
            // e.g. happy and 7,9.
            tagCardValue.put("name", cardName);
            tagCardValue.put("card_list", cardIds);
            tagCardValues[nameIndex] = tagCardValue;
            nameIndex++;
        }
        resolver.bulkInsert(EmotionContract.TagCardColumns.CONTENT_URI, tagCardValues);
    }

    public synchronized void storeCards(EmotionPack response, ContentResolver resolver) {
        ArrayList<EmotionItem> cardList = response.getCards();
        if (cardList == null) {
            return;
        }
        int length = cardList.size();
        if (length == 0) {
            return;
        }
        // All card rows are built first and then sent in one bulkInsert after the loop.
        ContentValues emotionCardValues[] = new ContentValues[length];
        for (int cardIndex = 0; cardIndex < length; cardIndex++) {
            ContentValues emotionCardValue = new ContentValues();
            emotionCardValue.put("id", cardList.get(cardIndex).getId());
            emotionCardValue.put("mood_id", cardList.get(cardIndex).getMoodId());
            emotionCardValue.put("scene_id", cardList.get(cardIndex).getSceneId());
            // The text, font, color, width, length, size and position columns all come from the
            // item's detail object, fetched again for each field.
            emotionCardValue.put("text", cardList.get(cardIndex).getDetail().getText());
            emotionCardValue.put("font", cardList.get(cardIndex).getDetail().getFont());
            emotionCardValue.put("color", cardList.get(cardIndex).getDetail().getColor());
            emotionCardValue.put("width", cardList.get(cardIndex).getDetail().getWidth());
            emotionCardValue.put("length", cardList.get(cardIndex).getDetail().getLength());
            emotionCardValue.put("size", cardList.get(cardIndex).getDetail().getSize());
            emotionCardValue.put("position", cardList.get(cardIndex).getDetail().getPosition());
            emotionCardValue.put("gender", cardList.get(cardIndex).getGender());
            emotionCardValue.put("thumbnail", cardList.get(cardIndex).getThumbnail());
            emotionCardValue.put("retinaimg", cardList.get(cardIndex).getRetinaImg());
            emotionCardValue.put("background", cardList.get(cardIndex).getBackground());
            emotionCardValue.put("edit_area", cardList.get(cardIndex).getEditArea());
            emotionCardValue.put("rank", cardList.get(cardIndex).getRank());
            emotionCardValue.put("classes", cardList.get(cardIndex).getClasses());
            emotionCardValue.put("expression_id", cardList.get(cardIndex).getExpressionId());
            emotionCardValues[cardIndex] = emotionCardValue;

            // Tags are indexed in the same loop, so cardListByName covers every card of this pack
            // once the loop ends.
            indexCardByText(cardList, cardIndex);
        }
        resolver.bulkInsert(EmotionContract.CardColumns.CONTENT_URI, emotionCardValues);
    }

    /**
     * Appends the card id to the comma separated card list of each of its tags.
     */
    public void indexCardByText(ArrayList<EmotionItem> cardList, int cardIndex) {
        String tagText = cardList.get(cardIndex).getTags();
        // Tag text rejected by isEmptyString yields no tags and adds nothing to the map; otherwise
        // split drops trailing empty pieces, so happy; gives one tag.
        String tagArray[] = EmotionUtils.isEmptyString(tagText) ? null : tagText.split(tagSeparator);
        if (tagArray != null) {
            int tagCount = tagArray.length;
            for (int tagIndex = 0; tagIndex < tagCount; tagIndex++) {
                String tagIds = cardListByName.get(tagArray[tagIndex]);
                int cardId = cardList.get(cardIndex).getId();
                // The first card for a tag starts its list and later cards append with a comma:
                // card 7 and then card 9 under happy give 7,9. A tag repeated in one card's text
                // appends that id again.
                if (EmotionUtils.isEmptyString(tagIds)) {
                    tagIds = String.valueOf(cardId);
                } else {
                    tagIds += listSeparator + cardId;
                }
                cardListByName.put(tagArray[tagIndex], tagIds);
            }

        }
    }

    public synchronized void storeScenes(EmotionPack response, ContentResolver resolver) {
        ArrayList<EmotionRecord> sceneList = response.getScenes();
        if (sceneList == null || null == sceneList) {
            return;
        }
        int length = sceneList.size();
        if (length == 0) {
            return;
        }
        ContentValues sceneValues[] = new ContentValues[length];
        for (int sceneIndex = 0; sceneIndex < length; sceneIndex++) {
            ContentValues sceneValue = new ContentValues();
            // RankWriter matches scenes on the same pair of scene id and mood_id.
            sceneValue.put("id", sceneList.get(sceneIndex).getId());
            Log.v(logTag, "storeScene sceneList.get(sceneIndex).getId():" + sceneList.get(sceneIndex).getId());
            // Each scene row stores only id, name and mood_id; its rank column is set later by
            // RankWriter.
            sceneValue.put("name", sceneList.get(sceneIndex).getName());
            sceneValue.put("mood_id", sceneList.get(sceneIndex).getMoodId());
            sceneValues[sceneIndex] = sceneValue;
        }
        resolver.bulkInsert(EmotionContract.SceneColumns.CONTENT_URI, sceneValues);
    }

    public synchronized void storeMoods(EmotionPack response, ContentResolver resolver) {
        ArrayList<HeadInfo> moodList = response.getMoods();
        if (moodList == null) {
            return;
        }
        int length = moodList.size();
        if (length == 0) {
            return;
        }
        ContentValues moodValues[] = new ContentValues[length];

        for (int moodIndex = 0; moodIndex < length; moodIndex++) {
            ContentValues moodValue = new ContentValues();
            // Mood rows carry only the id column.
            moodValue.put("id", moodList.get(moodIndex).getId());
            Log.v(logTag, "storeMood moodList.get(moodIndex).getId():"
                    + moodList.get(moodIndex).getId());
            moodValues[moodIndex] = moodValue;
        }
        resolver.bulkInsert(EmotionContract.MoodColumns.CONTENT_URI, moodValues);
    }

    public synchronized void storeHeadEdits(EmotionPack response, ContentResolver resolver) {
        ArrayList<HeadPart> partList = response.getHeadParts();
        if (partList == null) {
            return;
        }
        int length = partList.size();
        if (length == 0) {
            return;
        }
        ContentValues partValues[] = new ContentValues[length];
        for (int partIndex = 0; partIndex < length; partIndex++) {
            ContentValues partValue = new ContentValues();
            // Columns take values from getters with other names: category_id from getType, gender
            // from getGroupId, front_layer and back_layer from getFrontId and getBackId, and
            // is_default from getSortOrder.
            partValue.put("id", partList.get(partIndex).getId());
            partValue.put("category_id", partList.get(partIndex).getType());
            partValue.put("gender", partList.get(partIndex).getGroupId());
            partValue.put("front_image", partList.get(partIndex).getFrontImage());
            partValue.put("front_layer", partList.get(partIndex).getFrontId());
            partValue.put("back_image", partList.get(partIndex).getBackImage());
            partValue.put("back_layer", partList.get(partIndex).getBackId());
            partValue.put("is_default", partList.get(partIndex).getSortOrder());

            // The thumbnail columns take the retina image urls, the same urls deleteHeadEditFiles
            // resolves to cached files.
            partValue.put("front_thumbnail", partList.get(partIndex).getFrontRetinaImage());
            partValue.put("back_thumbnail", partList.get(partIndex).getBackRetinaImage());
            partValues[partIndex] = partValue;
        }
        resolver.bulkInsert(EmotionContract.PartColumns.CONTENT_URI, partValues);
    }

    public synchronized void storeHeadEditCategories(EmotionPack response, ContentResolver resolver) {
        ArrayList<StickerInfo> categoryList = response.getPartCategories();
        if (categoryList == null) {
            return;
        }
        int length = categoryList.size();
        if (length == 0) {
            return;
        }
        ContentValues categoryValues[] = new ContentValues[length];
        for (int categoryIndex = 0; categoryIndex < length; categoryIndex++) {
            // One row per category with id, name, color, gender, image, layer and required, all
            // sent in a single bulkInsert after the loop.
            ContentValues categoryValue = new ContentValues();
            categoryValue.put("id",
                    categoryList.get(categoryIndex).getId());
            categoryValue.put("name", categoryList.get(
                    categoryIndex).getName());
            categoryValue.put("color",
                    categoryList.get(categoryIndex).getColor());
            categoryValue.put("gender",
                    categoryList.get(categoryIndex).getGender());
            categoryValue.put("image",
                    categoryList.get(categoryIndex).getImage());
            categoryValue.put("layer", categoryList.get(categoryIndex).getLayer());
            categoryValue.put("required", categoryList.get(categoryIndex).getRequired());
            categoryValues[categoryIndex] = categoryValue;
        }
        resolver.bulkInsert(EmotionContract.CategoryColumns.CONTENT_URI, categoryValues);
    }
}
