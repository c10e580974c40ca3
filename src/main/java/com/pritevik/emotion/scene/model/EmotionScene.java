/*
 * Adds to EmotionInfo a public, mutable list of EmotionItem entries that starts empty.
 */
package com.pritevik.emotion.scene.model;

import com.pritevik.emotion.model.EmotionItem;

import java.util.ArrayList;

public class EmotionScene extends EmotionInfo {

    public ArrayList<EmotionItem> items = new ArrayList<EmotionItem>();
}
