/*
 * Data model for one selectable expression: four image slots, each pairing an image name with x, y
 * coordinates, plus layer, foot and tail index, gender, category, id and order values. The slot
 * getters and setters forward to private Slot objects, so callers see flat properties while clone
 * can copy each slot on its own.
 */
package com.pritevik.emotion.cardedit.model;

import android.util.Log;

/**
 * Holds four image slots (front, front thumbnail, back, back thumbnail), each with an image name
 * and an x, y position, plus layer, gender, category, id and order values. All ints start at 0.
 */
public class Expression  implements Cloneable{
    public static final int VALUE_NONE = -1;
    /**
     * The four slots are assigned only in the constructor and in clone.
     */
    private Slot front;
    private Slot frontThumbnail;
    private Slot back;
    private Slot backThumbnail;
    private int frontLayer;
    private int backLayer;
    private int footIndex;
    private int tailIndex;
    private int gender;
    private int categoryId;
    private int id;
    private int orderX;
    private int orderY;
    public static final int VALUE_INVALID = -2;

    /**
     * Shared by the log calls in clone and in Slot.clone.
     */
    private static final String TAG = "EmotionExpression";
    /**
     * Every slot is created up front, so the slot getters never hit a null slot. Slot images stay
     * null until they are set.
     */
    public Expression() {
        front = new Slot();
        frontThumbnail = new Slot();
        back = new Slot();
        backThumbnail = new Slot();
    }

    public String getFrontImage() {
        return front.getImage();
    }

    public void setFrontImage(String frontImage) {
        this.front.setImage(frontImage);
    }

    public int getFrontLayer() {
        return frontLayer;
    }

    public void setFrontLayer(int frontLayer) {
        this.frontLayer = frontLayer;
    }

    public String getBackImage() {
        return back.getImage();
    }

    public void setBackImage(String backImage) {
        this.back.setImage(backImage);
    }

    public int getBackLayer() {
        return backLayer;
    }

    public void setBackLayer(int backLayer) {
        this.backLayer = backLayer;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getFootIndex() {
        return footIndex;
    }

    public void setFootIndex(int footIndex) {
        this.footIndex = footIndex;
    }

    public int getTailIndex() {
        return tailIndex;
    }

    public void setTailIndex(int tailIndex) {
        this.tailIndex = tailIndex;
    }

    public String getFrontThumbnail() {
        return this.frontThumbnail.getImage();
    }

    public  void setFrontThumbnail(String frontThumbnail) {
        this.frontThumbnail.setImage(frontThumbnail);
    }

    public String getBackThumbnail() {
        return this.backThumbnail.getImage();
    }

    public void setBackThumbnail(String backThumbnail) {
        this.backThumbnail.setImage(backThumbnail);
    }

    public int getOrderX() {
        return orderX;
    }

    public void setOrderX(int orderX) {
        this.orderX = orderX;
    }

    public int getOrderY() {
        return orderY;
    }

    public void setOrderY(int orderY) {
        this.orderY = orderY;
    }

    /**
     * Coordinate accessors forward to their slot; for example setFrontX(5) then getFrontX() gives
     * 5, while the front thumbnail keeps its own separate x.
     */
    public int getFrontX() {
        return this.front.getX();
    }

    public void setFrontX(int frontX) {
        this.front.setX(frontX);
    }

    public int getFrontY() {
        return this.front.getY();
    }

    public void setFrontY(int frontY) {
        this.front.setY(frontY);
    }

    public int getFrontThumbnailX() {
        return this.frontThumbnail.getX();
    }

    public void setFrontThumbnailX(int frontThumbnailX) {
        this.frontThumbnail.setX(frontThumbnailX);
    }

    public int getFrontThumbnailY() {
        return this.frontThumbnail.getY();
    }

    public void setFrontThumbnailY(int frontThumbnailY) {
        this.frontThumbnail.setY(frontThumbnailY);
    }

    public int getBackX() {
        return this.back.getX();
    }

    public void setBackX(int backX) {
        this.back.setX(backX);
    }

    public int getBackY() {
        return this.back.getY();
    }

    public void setBackY(int backY) {
        this.back.setY(backY);
    }

    public int getBackThumbnailX() {
        return this.backThumbnail.getX();
    }

    public void setBackThumbnailX(int backThumbnailX) {
        this.backThumbnail.setX(backThumbnailX);
    }

    public int getBackThumbnailY() {
        return this.backThumbnail.getY();
    }

    public void setBackThumbnailY(int backThumbnailY) {
        this.backThumbnail.setY(backThumbnailY);
    }

    /**
     * Makes a deep copy of the slots. Changing the copy's images or numbers then leaves the original
     * unchanged. The int fields are copied by value, and the shared Strings cannot be changed.
     */
    @Override
    public Object clone() {
        Expression copy = null;
        try{
            // super.clone copies the slot references, so until they are replaced below, the copy
            // and this object share the same four Slot instances.
            copy = (Expression)super.clone();   //浅复制
        }catch(CloneNotSupportedException e){
            Log.e(TAG, "clone e:" + e.toString());
        }
        // Replacing each slot with its own clone is what separates the copies: without it,
        // copy.setFrontX(5) would also change this object's getFrontX().
        copy.front = (Slot) this.front.clone();
        copy.frontThumbnail = (Slot) this.frontThumbnail.clone();
        copy.back = (Slot) this.back.clone();
        copy.backThumbnail = (Slot) this.backThumbnail.clone();
        return copy;
    }

    /**
     * Inner class holding one image name and its x, y position; its fields are a String and two
     * ints, so a field-by-field copy already gives an independent slot.
     */
    private class Slot implements Cloneable {
        @Override
        public Object clone() {
            Object o=null;
            try{
                // Object.clone copies image, x and y field by field.
                o=super.clone();
            }catch(CloneNotSupportedException e) {
                Log.e(TAG, "BitmapResource clone e:" + e.toString());
            }
            return o;
        }
        private String image;
        private int x;
        private int y;
        public String getImage() {
            return image;
        }
        public void setImage(String image) {
            this.image = image;
        }
        public int getX() {
            return x;
        }
        public void setX(int x) {
            this.x = x;
        }
        public int getY() {
            return y;
        }
        public void setY(int y) {
            this.y = y;
        }

    }

}
