/*
 * A mutable bean for one saved head set. It holds an id, a name, the joined part id list, a
 * current marker, a gender, a date and a version, with no logic or checks.
 */
package com.pritevik.emotion.model;

/**
 * A categoryFile row: one saved head set.
 */
public class SyncRecord {
    /** _id */
    private int id;
    private String name;
    /** part ids separated by ";" */
    private String partList;
    /**
     * Stored as a raw int with no range check.
     */
    private int current;
    private int gender;
    /**
     * Kept as a long next to version; neither is compared or updated here.
     */
    private long date;
    private long version;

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

    public String getPartList() {
        return partList;
    }

    /**
     * Stored as the joined string; splitting on ";" is the caller's job.
     */
    public void setPartList(String partList) {
        this.partList = partList;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
