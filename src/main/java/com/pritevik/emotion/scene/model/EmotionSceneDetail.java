/*
 * Extends EmotionScene with a description that defaults to an empty string rather than null, and a
 * gender value that can only be set.
 */
package com.pritevik.emotion.scene.model;

public class EmotionSceneDetail extends EmotionScene {

    private String description = "";
    private int gender;

    public String getDescription() {
        return description;
    }

    public void setDescription(String pDescription) {
        description = pDescription;
    }

    public void setGender(int pGender) {
        gender = pGender;
    }

}
