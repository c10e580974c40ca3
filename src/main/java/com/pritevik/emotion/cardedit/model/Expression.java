package com.pritevik.emotion.cardedit.model;

import android.util.Log;

/**
 * Holds four text slots (head, body, foot, tail), each with text and two ints, plus index, scale,
 * position, alpha and color values. All ints start at 0.
 */
public class Expression  implements Cloneable{
    public static final int VALUE_NONE = -1;
    private Slot head;
    private Slot body;
    private Slot foot;
    private Slot tail;
    private int headIndex;
    private int bodyIndex;
    private int footIndex;
    private int tailIndex;
    private int scale;
    private int posX;
    private int posY;
    private int alpha;
    private int color;
    public static final int VALUE_INVALID = -2;

    private static final String TAG = "EmotionExpression";
    /**
     * Every slot is created up front, so the slot getters never hit a null slot. Slot text stays
     * null until it is set.
     */
    public Expression() {
        head = new Slot();
        body = new Slot();
        foot = new Slot();
        tail = new Slot();
    }

    public String getHeadText() {
        return head.getText();
    }

    public void setHeadText(String headText) {
        this.head.setText(headText);
    }

    public int getHeadIndex() {
        return headIndex;
    }

    public void setHeadIndex(int headIndex) {
        this.headIndex = headIndex;
    }

    public String getFootText() {
        return foot.getText();
    }

    public void setFootText(String footText) {
        this.foot.setText(footText);
    }

    public int getBodyIndex() {
        return bodyIndex;
    }

    public void setBodyIndex(int bodyIndex) {
        this.bodyIndex = bodyIndex;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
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

    public String getBodyText() {
        return this.body.getText();
    }

    public  void setBodyText(String bodyText) {
        this.body.setText(bodyText);
    }

    public String getTailText() {
        return this.tail.getText();
    }

    public void setTailText(String tailText) {
        this.tail.setText(tailText);
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHeadFirst() {
        return this.head.getFirst();
    }

    public void setHeadFirst(int headFirst) {
        this.head.setFirst(headFirst);
    }

    public int getHeadSecond() {
        return this.head.getSecond();
    }

    public void setHeadSecond(int headSecond) {
        this.head.setSecond(headSecond);
    }

    public int getBodyFirst() {
        return this.body.getFirst();
    }

    public void setBodyFirst(int bodyFirst) {
        this.body.setFirst(bodyFirst);
    }

    public int getBodySecond() {
        return this.body.getSecond();
    }

    public void setBodySecond(int bodySecond) {
        this.body.setSecond(bodySecond);
    }

    public int getFootFirst() {
        return this.foot.getFirst();
    }

    public void setFootFirst(int footFirst) {
        this.foot.setFirst(footFirst);
    }

    public int getFootSecond() {
        return this.foot.getSecond();
    }

    public void setFootSecond(int footSecond) {
        this.foot.setSecond(footSecond);
    }

    public int getTailFirst() {
        return this.tail.getFirst();
    }

    public void setTailFirst(int tailFirst) {
        this.tail.setFirst(tailFirst);
    }

    public int getTailSecond() {
        return this.tail.getSecond();
    }

    public void setTailSecond(int tailSecond) {
        this.tail.setSecond(tailSecond);
    }

    /**
     * Makes a deep copy of the slots. Changing the copy's text or numbers then leaves the original
     * unchanged. The int fields are copied by value, and the shared Strings cannot be changed.
     */
    @Override
    public Object clone() {
        Expression témp = null;
        try{
            témp = (Expression)super.clone();   //浅复制
        }catch(CloneNotSupportedException e){
            Log.e(TAG, "clone e:" + e.toString());
        }
        témp.head = (Slot) this.head.clone();
        témp.body = (Slot) this.body.clone();
        témp.foot = (Slot) this.foot.clone();
        témp.tail = (Slot) this.tail.clone();
        return témp;
    }

    /**
     * The copy made here is shallow. That is enough because the fields are one String and two
     * ints.
     */
    private class Slot implements Cloneable {
        @Override
        public Object clone() {
            Object o=null;
            try{
                o=super.clone();
            }catch(CloneNotSupportedException e) {
                Log.e(TAG, "BitmapResource clone e:" + e.toString());
            }
            return o;
        }
        private String text;
        private int first;
        private int second;
        public String getText() {
            return text;
        }
        public void setText(String text) {
            this.text = text;
        }
        public int getFirst() {
            return first;
        }
        public void setFirst(int first) {
            this.first = first;
        }
        public int getSecond() {
            return second;
        }
        public void setSecond(int second) {
            this.second = second;
        }

    }

}
