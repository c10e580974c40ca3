/*
 * Holds shared int constants for image sizes and numeric codes that other classes read. The class
 * itself has no logic.
 */
package com.pritevik.emotion.util;

public class EmotionConstants {
    public static final int WIDTH_SMALL = 200;
    public static final int HEIGHT_SMALL = 200;
    public static final int WIDTH_MEDIUM = 400;
    public static final int WIDTH_LARGE = 500;
    
    public static final int SIZE_800 = 800;
    
    public static final int CODE_801 = 801;
    public static final int CODE_802 = 802;
    public static final int CODE_601 = 601;
    public static final int CODE_602 = 602;
}
