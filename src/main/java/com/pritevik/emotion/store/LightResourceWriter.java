/*
 * Runs only the insert steps of EmotionResourceWriter: moods, scenes, cards and tag card lists,
 * skipping deletions, the head fill color and the timestamp.
 */
package com.pritevik.emotion.store;

import android.content.ContentResolver;

import com.pritevik.emotion.model.EmotionPack;

public class LightResourceWriter extends EmotionResourceWriter {
    @Override
    public void execute(Object target) {
        EmotionPack response = (EmotionPack) target;
        ContentResolver resolver = context.getContentResolver();
        storeMoods(response, resolver);
        storeScenes(response, resolver);
        storeCards(response, resolver);
        insertCardLists(resolver);
    }
}
