/*
 * Single-method callback through which download results reach EmotionSetActivity as untyped
 * objects.
 */
package com.pritevik.emotion.settings.callback;

public interface ResultCallback{
    public void onResult(Object curResult);
}
