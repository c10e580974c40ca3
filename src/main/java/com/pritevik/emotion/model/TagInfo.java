/*
 * A mutable bean of a name, a type and a rank, stored without checks.
 */
package com.pritevik.emotion.model;

/**
 * A hot word row: the word, its type and its rank.
 */
public class TagInfo {
    /** the hot word */
    private String name;
    /**
     * A raw int code; no values are checked.
     */
    private int type;
    private int rank;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
