package com.pritevik.emotion.model;

/**
 * A rank category of one mood.
 */
public class MoodInfo {
    /** mood id */
    private int id;
    /** rank category id */
    private int type;
    private String name;
    /** card ids as a JSON array */
    private String icon;
    /** gender; rank.do does not send it, so it stays 0 */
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getLevel() {
        return level;
    }
}
