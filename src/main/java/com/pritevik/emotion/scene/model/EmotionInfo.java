/*
 * Mutable data holder with two ids, a name, weight, rank and duration, each with a getter and
 * setter and no validation.
 */
package com.pritevik.emotion.scene.model;

public class EmotionInfo {
    private int moodId;
    private int id;
    private String name;
    private int weight;
    private int rank;
    private int duration;

    public int getMoodId() {
        return moodId;
    }

    public void setMoodId(int pMoodId) {
        moodId = pMoodId;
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

    public int getWeight() {
        return weight;
    }

    public void setWeight(int pWeight) {
        weight = pWeight;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int pRank) {
        rank = pRank;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int pDuration) {
        duration = pDuration;
    }

    @Override
    public String toString() {
        // Weight and duration are left out; an unset name prints as null.
        return "id = " + id + "  moodId = " + moodId + "  name = " + name + "  rank = " + rank;
    }
}
