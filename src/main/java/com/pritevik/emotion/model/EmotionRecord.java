package com.pritevik.emotion.model;

/**
 * A scene of a resource or rank pack.
 */
public class EmotionRecord {
    /** mood id */
    private int id;
    /** scene id */
    private int type;
    private String name;
    /** rank */
    private int level;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
