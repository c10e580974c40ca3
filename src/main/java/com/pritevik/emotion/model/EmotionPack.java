/*
 * A mutable holder for one resource or card response. It holds the ids of deleted scenes, cards
 * and parts, the new moods, scenes, cards, head parts and part categories, a group name and a
 * timestamp. Setters store the lists directly and nothing checks them, so unset lists stay null
 * and callers must test for that.
 */
package com.pritevik.emotion.model;

import com.pritevik.emotion.headedit.model.HeadPart;

import java.util.ArrayList;

/**
 * Everything one res.do or qcard.do response carries.
 */
public class EmotionPack {
    /**
     * Boxed Integers, so unboxing a null entry in any of the three id lists would throw.
     */
    private ArrayList<Integer> deletedSceneIds;
    private ArrayList<Integer> deletedCardIds;
    private ArrayList<Integer> deletedPartIds;
    /**
     * Moods arrive as HeadInfo objects, which carry only an id.
     */
    private ArrayList<HeadInfo> moods;
    private ArrayList<EmotionRecord> scenes;
    private ArrayList<EmotionItem> cards;
    private ArrayList<HeadPart> headParts;
    /**
     * Part categories arrive as StickerInfo rows.
     */
    private ArrayList<StickerInfo> partCategories;
    private String groupName;
    /** ts */
    private long timestamp;

    public ArrayList<Integer> getDeletedSceneIds() {
        return deletedSceneIds;
    }

    public void setDeletedSceneIds(ArrayList<Integer> deletedSceneIds) {
        this.deletedSceneIds = deletedSceneIds;
    }

    public ArrayList<Integer> getDeletedCardIds() {
        return deletedCardIds;
    }

    public void setDeletedCardIds(ArrayList<Integer> deletedCardIds) {
        this.deletedCardIds = deletedCardIds;
    }

    public ArrayList<Integer> getDeletedPartIds() {
        return deletedPartIds;
    }

    public void setDeletedPartIds(ArrayList<Integer> deletedPartIds) {
        this.deletedPartIds = deletedPartIds;
    }

    public ArrayList<HeadInfo> getMoods() {
        return moods;
    }

    public void setMoods(ArrayList<HeadInfo> moods) {
        this.moods = moods;
    }

    public ArrayList<EmotionRecord> getScenes() {
        return scenes;
    }

    public void setScenes(ArrayList<EmotionRecord> scenes) {
        this.scenes = scenes;
    }

    public ArrayList<EmotionItem> getCards() {
        return cards;
    }

    public void setCards(ArrayList<EmotionItem> cards) {
        this.cards = cards;
    }

    public ArrayList<HeadPart> getHeadParts() {
        return headParts;
    }

    public void setHeadParts(ArrayList<HeadPart> headParts) {
        this.headParts = headParts;
    }

    public ArrayList<StickerInfo> getPartCategories() {
        return partCategories;
    }

    public void setPartCategories(ArrayList<StickerInfo> partCategories) {
        this.partCategories = partCategories;
    }

    /**
     * Write-only: the class gives no getter for groupName.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
