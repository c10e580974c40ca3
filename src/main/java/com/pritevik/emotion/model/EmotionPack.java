package com.pritevik.emotion.model;

import com.pritevik.emotion.headedit.model.HeadPart;

import java.util.ArrayList;

/**
 * Everything one res.do or qcard.do response carries.
 */
public class EmotionPack {
    /** deleted scene ids */
    private ArrayList<Integer> ids;
    /** deleted card ids */
    private ArrayList<Integer> selectedIds;
    /** deleted part ids */
    private ArrayList<Integer> hiddenIds;
    /** moods */
    private ArrayList<HeadInfo> headItems;
    /** scenes */
    private ArrayList<EmotionRecord> recordItems;
    /** cards */
    private ArrayList<EmotionItem> emotionItems;
    private ArrayList<HeadPart> headEdits;
    private ArrayList<StickerInfo> stickers;
    private String groupName;
    /** ts */
    private long timestamp;

    public ArrayList<Integer> getIds() {
        return ids;
    }

    public void setIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(ArrayList<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public ArrayList<Integer> getHiddenIds() {
        return hiddenIds;
    }

    public void setHiddenIds(ArrayList<Integer> hiddenIds) {
        this.hiddenIds = hiddenIds;
    }

    public ArrayList<HeadInfo> getHeadItems() {
        return headItems;
    }

    public void setHeadItems(ArrayList<HeadInfo> headItems) {
        this.headItems = headItems;
    }

    public ArrayList<EmotionRecord> getRecordItems() {
        return recordItems;
    }

    public void setRecordItems(ArrayList<EmotionRecord> recordItems) {
        this.recordItems = recordItems;
    }

    public ArrayList<EmotionItem> getEmotionItems() {
        return emotionItems;
    }

    public void setEmotionItems(ArrayList<EmotionItem> emotionItems) {
        this.emotionItems = emotionItems;
    }

    public ArrayList<HeadPart> getHeadEdits() {
        return headEdits;
    }

    public void setHeadEdits(ArrayList<HeadPart> headEdits) {
        this.headEdits = headEdits;
    }

    public ArrayList<StickerInfo> getStickers() {
        return stickers;
    }

    public void setStickers(ArrayList<StickerInfo> stickers) {
        this.stickers = stickers;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
