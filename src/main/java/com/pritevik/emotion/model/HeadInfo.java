/*
 * Holds only the mood id, through a getter and setter; it is 0 until set.
 */
package com.pritevik.emotion.model;

/**
 * A mood of a resource pack.
 */
public class HeadInfo {
    /** mood id */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
