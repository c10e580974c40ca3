/*
 * A mutable scene bean with its own id, the mood it belongs to, a display name and a rank, each
 * stored as given with Java defaults until set.
 */
package com.pritevik.emotion.model;

/**
 * A scene of a resource or rank pack.
 */
public class EmotionRecord {
    /**
     * Refers to the owning mood, the same link EmotionItem keeps.
     */
    private int moodId;
    /** scene id */
    private int id;
    private String name;
    private int rank;

    public int getMoodId() {
        return moodId;
    }

    public void setMoodId(int moodId) {
        this.moodId = moodId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
