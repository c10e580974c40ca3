package com.pritevik.emotion.model;

import java.util.ArrayList;

/**
 * Everything one rank.do response carries.
 */
public class EmotionCollection {
    /** hot words */
    private ArrayList<String> tags;
    /** card ranks */
    private ArrayList<EmotionItem> emotionItems;
    /** scene ranks */
    private ArrayList<EmotionRecord> records;
    /** rank categories */
    private ArrayList<MoodInfo> moods;
    /** ts */
    private long createTime;
    /** rt */
    private long updateTime;

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<EmotionItem> getEmotionItems() {
        return emotionItems;
    }

    public void setEmotionItems(ArrayList<EmotionItem> emotionItems) {
        this.emotionItems = emotionItems;
    }

    public ArrayList<EmotionRecord> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<EmotionRecord> records) {
        this.records = records;
    }

    public ArrayList<MoodInfo> getMoods() {
        return moods;
    }

    public void setMoods(ArrayList<MoodInfo> moods) {
        this.moods = moods;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
