package com.pritevik.emotion.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Caches the display metrics and gives the ratios between the screen and the design sizes. The
 * art is drawn for a 1080x1920 screen; the server sends card pictures for the design size of the
 * device's density tier (see updateDesignSize).
 */
public class ScreenUtils {
    private static final int DESIGN_WIDTH = 1080;
    private static final int DESIGN_HEIGHT = 1920;
    /** Design sizes of the tiers 0 (xxhdpi), 1 (xhdpi) and 2 (hdpi). */
    private static final int[][] TIER_DESIGN_SIZES = { { 1080, 1920 }, { 720, 1280 }, { 480, 800 } };

    public static int designWidth = DESIGN_WIDTH;
    public static int designHeight = DESIGN_HEIGHT;

    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static float density = 0;
    private static int densityDpi = 0;

    /**
     * Reads the metrics of the context's display. Later calls read them again, so a rotation or a
     * new display is picked up.
     */
    public static void initFromContext(Context context) {
        setMetrics(context.getResources().getDisplayMetrics());
    }

    private static void setMetrics(DisplayMetrics metrics) {
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        densityDpi = metrics.densityDpi;
    }

    private static void ensureInit(Context context) {
        if (screenWidth == 0) {
            if (context != null) {
                initFromContext(context);
            } else {
                setMetrics(Resources.getSystem().getDisplayMetrics());
            }
        }
    }

    public static int getScreenWidth(Context context) {
        ensureInit(context);
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        ensureInit(context);
        return screenHeight;
    }

    public static int getScreenWidth() {
        return getScreenWidth(null);
    }

    public static int getScreenHeight() {
        return getScreenHeight(null);
    }

    /** Screen width over the 1080 px design width. */
    public static float getWidthScale(Context context) {
        return getScreenWidth(context) / (float) DESIGN_WIDTH;
    }

    /** Screen height over the 1920 px design height. */
    public static float getHeightScale(Context context) {
        return getScreenHeight(context) / (float) DESIGN_HEIGHT;
    }

    /** Screen width over the tier's design width (the size of the pictures the server sends). */
    public static float getWidthDensity(Context context) {
        return getScreenWidth(context) / (float) designWidth;
    }

    /** Screen height over the tier's design height. */
    public static float getHeightDensity(Context context) {
        return getScreenHeight(context) / (float) designHeight;
    }

    /** Rounded to the nearest pixel; negative values keep their sign (-32 dp gives -96 at 3.0). */
    public static int dpToPx(int dp, Context context) {
        ensureInit(context);
        return Math.round(dp * density);
    }

    /**
     * 0 for xxhdpi and above, 1 for xhdpi, 2 for hdpi and anything lower, so the asset folders
     * DBFile_xxhdpi, DBFile_xhdpi and DBFile_hdpi cover every device.
     */
    public static int getDensityTier(Context context) {
        ensureInit(context);
        if (densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
            return 0;
        } else if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            return 1;
        }
        return 2;
    }

    /** Sets designWidth and designHeight to the design size of the cached density tier. */
    public static void updateDesignSize() {
        int[] size = TIER_DESIGN_SIZES[getDensityTier(null)];
        designWidth = size[0];
        designHeight = size[1];
    }
}
