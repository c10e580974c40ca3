package com.pritevik.emotion.model;

/**
 * A categoryFile row: one saved head set.
 */
public class SyncRecord {
    /** _id */
    private int id;
    /** name */
    private String title;
    /** part_list, part ids separated by ";" */
    private String content;
    /** current */
    private int count;
    /** gender */
    private int rank;
    /** date */
    private long createTime;
    /** version */
    private long updateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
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
