package com.pritevik.emotion.model;

/**
 * A card row of the card table.
 */
public class EmotionItem {
    /** card id */
    private int type;
    /** mood id */
    private int position;
    /** scene id */
    private int count;
    /** gender */
    private int level;
    /** thumbnail URL */
    private String url;
    /** retina image URL */
    private String description;
    /** edit area */
    private String tag;
    /** rank */
    private int number;
    /** background colour, "#rrggbb" */
    private String extra;
    /** classes */
    private int index;
    /** expression id */
    private int flag;
    /** tags separated by ";" */
    private String content;
    /** text settings */
    private EmotionDetail detail;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
        private String title;
        /** font */
        private String author;
        /** text colour */
        private String summary;
        /** length */
        private int rank;
        /** width */
        private int orderIndex;
        /** size */
        private int count;
        /** position */
        private String coverUrl;
        /** text with the name placeholder filled in */
        private String remark;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getOrderIndex() {
            return orderIndex;
        }

        public void setOrderIndex(int orderIndex) {
            this.orderIndex = orderIndex;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
