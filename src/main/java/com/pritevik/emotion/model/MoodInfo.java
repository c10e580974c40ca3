/*
 * A mutable bean for one rank category: the mood it belongs to, its own id, a name, its cards as a
 * JSON array string and a gender.
 */
package com.pritevik.emotion.model;

/**
 * A rank category of one mood.
 */
public class MoodInfo {
    private int moodId;
    /** rank category id */
    private int id;
    private String name;
    /** card ids as a JSON array */
    private String cards;
    /** rank.do does not send it, so it stays 0 */
    private int gender;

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

    public String getCards() {
        // Returns the raw JSON text; turning it into ids is left to the caller.
        return cards;
    }

    public void setCards(String cards) {
        this.cards = cards;
    }

    /**
     * There is no setter, so gender keeps its default of 0.
     */
    public int getGender() {
        return gender;
    }
}
