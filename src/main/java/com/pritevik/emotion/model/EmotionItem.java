/*
 * A mutable bean for one card. It holds ids linking it to a mood, a scene and an expression, image
 * URLs, layout and style strings, a rank, and an EmotionDetail with the text settings. No setter
 * checks its input, and unset fields keep Java defaults (0 or null).
 */
package com.pritevik.emotion.model;

/**
 * A card row of the card table.
 */
public class EmotionItem {
    /** card id */
    private int id;
    /**
     * Links the card to a mood; EmotionRecord and MoodInfo carry the same moodId link.
     */
    private int moodId;
    /**
     * Links the card to a scene, matching EmotionRecord's id.
     */
    private int sceneId;
    /**
     * Kept as a raw int; no values are checked here.
     */
    private int gender;
    /** thumbnail URL */
    private String thumbnail;
    /** retina image URL */
    private String retinaImg;
    /**
     * Kept as an unparsed string; parsing it is left to the reader.
     */
    private String editArea;
    /**
     * An ordering value carried as given; nothing here sorts by it.
     */
    private int rank;
    /** background colour, "#rrggbb" */
    private String background;
    private int classes;
    /**
     * Links the card to an expression, like PageInfo's expressionId.
     */
    private int expressionId;
    /** tags separated by ";" */
    private String tags;
    /** text settings */
    private EmotionDetail detail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMoodId() {
        return moodId;
    }

    public void setMoodId(int moodId) {
        this.moodId = moodId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getRetinaImg() {
        return retinaImg;
    }

    public void setRetinaImg(String retinaImg) {
        this.retinaImg = retinaImg;
    }

    public String getEditArea() {
        return editArea;
    }

    public void setEditArea(String editArea) {
        this.editArea = editArea;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getBackground() {
        // Returned unchecked, so a caller parsing the colour must handle null or a bad value.
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getClasses() {
        return classes;
    }

    public void setClasses(int classes) {
        this.classes = classes;
    }

    public int getExpressionId() {
        return expressionId;
    }

    public void setExpressionId(int expressionId) {
        this.expressionId = expressionId;
    }

    public String getTags() {
        // The whole joined string; splitting on ";" is the caller's job.
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public EmotionDetail getDetail() {
        return detail;
    }

    public void setDetail(EmotionDetail detail) {
        this.detail = detail;
    }

    /**
     * The text settings of a card.
     */
    public static class EmotionDetail {
        /** text, may hold the {%n} name placeholder */
        private String text;
        /**
         * A font name as a string, not resolved to a typeface here.
         */
        private String font;
        /** text colour */
        private String color;
        /**
         * length, width and size are raw ints with no units or ranges enforced here.
         */
        private int length;
        private int width;
        private int size;
        /**
         * Stored as an unparsed string.
         */
        private String position;
        /** text with the name placeholder filled in */
        private String displayText;

        /**
         * Returns the raw text, with any {%n} placeholder still in it.
         */
        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getFont() {
            return font;
        }

        public void setFont(String font) {
            this.font = font;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        /**
         * Only the filled-in copy goes here; text keeps the {%n} form, so both versions are held
         * side by side.
         */
        public void setDisplayText(String displayText) {
            this.displayText = displayText;
        }
    }
}
