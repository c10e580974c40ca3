/*
 * A plain holder for one ranking response: hot words, ranked cards and scenes, rank categories and
 * two timestamps. It has no logic; lists are stored as given, so they stay null until set and the
 * callers share the same list objects.
 */
package com.pritevik.emotion.model;

import java.util.ArrayList;

/**
 * Everything one rank.do response carries.
 */
public class EmotionCollection {
    private ArrayList<String> hotWords;
    private ArrayList<EmotionItem> cardRanks;
    private ArrayList<EmotionRecord> sceneRanks;
    private ArrayList<MoodInfo> rankCategories;
    /** ts */
    private long timestamp;
    /** rt */
    private long rankTimestamp;

    /**
     * Returns the stored list itself, so changes made through it show up here too.
     */
    public ArrayList<String> getHotWords() {
        return hotWords;
    }

    public void setHotWords(ArrayList<String> hotWords) {
        this.hotWords = hotWords;
    }

    public ArrayList<EmotionItem> getCardRanks() {
        return cardRanks;
    }

    public void setCardRanks(ArrayList<EmotionItem> cardRanks) {
        this.cardRanks = cardRanks;
    }

    public ArrayList<EmotionRecord> getSceneRanks() {
        return sceneRanks;
    }

    public void setSceneRanks(ArrayList<EmotionRecord> sceneRanks) {
        this.sceneRanks = sceneRanks;
    }

    public ArrayList<MoodInfo> getRankCategories() {
        return rankCategories;
    }

    public void setRankCategories(ArrayList<MoodInfo> rankCategories) {
        this.rankCategories = rankCategories;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getRankTimestamp() {
        // Zero until setRankTimestamp is called, as with the other long field.
        return rankTimestamp;
    }

    public void setRankTimestamp(long rankTimestamp) {
        this.rankTimestamp = rankTimestamp;
    }
}
