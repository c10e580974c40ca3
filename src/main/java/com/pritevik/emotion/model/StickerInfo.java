/*
 * A mutable bean for a head part category: id, name, image and colour strings, a layer, a required
 * flag and a gender code, each stored as given.
 */
package com.pritevik.emotion.model;

/**
 * A head part category row.
 */
public class StickerInfo {
    private int id;
    private String name;
    private String image;
    private String color;
    /**
     * Stored as a raw int; nothing here orders by it.
     */
    private int layer;
    /**
     * An int rather than a boolean; no values are enforced.
     */
    private int required;
    /** 0 female, 1 male, 2 both */
    private int gender;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        // Accepts any int; nothing limits it to 0, 1 or 2.
        this.gender = gender;
    }
}
