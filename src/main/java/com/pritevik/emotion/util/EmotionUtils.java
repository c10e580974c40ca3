/*
 * Static helpers for an Android app: a cached user-agent string built from system properties read
 * by reflection, bitmap loading from files, assets, bytes and a download cache, view animations,
 * click throttling, installed-package checks, a lazily cached typeface, SQL LIKE escaping and a
 * database copy to external storage. The methods are independent apart from shared static state:
 * the reflected property methods, the cached user agent, the cached typefaces, the last click time
 * and the database file paths fixed when the class loads. Every static synchronized method locks
 * the same class monitor, so the bitmap loaders, getTypeface and escapeSql never run at the same
 * time as each other.
 */
package com.pritevik.emotion.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.pritevik.emotion.data.EmotionContract;
import com.pritevik.emotion.download.DownloadUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EmotionUtils {
    private final static String TEXT_DIR = "t";
    private final static String RESOURCE_DIR = "r";
    /**
     * Sentinel returned by checkThrottle and checkInterval; it cannot equal a real reading of
     * System.currentTimeMillis, which is positive.
     */
    public static final long THROTTLED = -1L;
    private static final long THROTTLE_INTERVAL_MS = 2000;
    private final static String FILE_SUFFIX = "ami";
    private final static int DEFAULT_WIDTH = 600;
    private final static int DEFAULT_HEIGHT = 600;
    private static final String DATABASE_NAME = "amigoEmotion.db";
    /**
     * Set only by getTypeface after the external font file loads; fallbackTypeface holds the asset
     * font used when that fails.
     */
    public static Typeface typeface = null;
    public static Typeface fallbackTypeface = null;
    /**
     * Filled once by initSystemProperties and reused by both property getters.
     */
    private static Class<?> systemPropertiesClass = null;
    private static Method getMethod = null;
    private static Method getIntMethod = null;
    private static String userAgent = null;
    /**
     * Both database paths and their File objects are fixed when the class loads, so the external
     * path reflects the storage state at that moment, not when copyDatabase later runs.
     */
    private static String dbPath = "/data/data/com.pritevik.emotion/databases/" + DATABASE_NAME;
    private static String externalDbPath = EmotionUtils.getExternalStoragePath() + java.io.File.separator + DATABASE_NAME;
    private static File dbFile = new java.io.File(dbPath);
    private static File externalDbFile = new java.io.File(externalDbPath);

    public static String gnGetUserAgent(Context context) {
        return loadUserAgent(context);
    }

    /**
     * Builds the string on the first call and returns the cached value afterwards, so a locale
     * change after that call is not reflected.
     */
    public static String loadUserAgent(Context context) {
        if (null == userAgent) {
            userAgent = buildUserAgent(context);
        }
        Log.d("EmotionUtils", "gnGetUserAgent sUa:" + userAgent);
        return userAgent;

    }

    /**
     * Combines the OS release, default locale (language plus lower-cased country, e.g. "en-us"),
     * brand and model properties and fixed engine tokens, then appends the telephony device id.
     */
    public static String buildUserAgent(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = mgr.getDeviceId();
        String brand = getSystemProperty("ro.product.brand", "GiONEE");
        String extmodel = getSystemProperty("ro.gn.extmodel", "Phone");
        String model = getSystemProperty("ro.product.model", "Phone");
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage() + "-" + locale.getCountry().toLowerCase();
        String uacontent = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + lang + ";"
                + brand + "-" + model + "/" + extmodel + " Build/IMM76D) AppleWebKit 534.30 (KHTML,like Gecko) "
                + "Version/4.0 Mobile Safari/534.30";
        Log.v("EmotionUtils", "getUaString uacontent:" + uacontent);
        // The built string always ends with "Safari/534.30", never a space, so the result always
        // ends with " Id/" followed by the device id.
        return (null == uacontent || uacontent.isEmpty()) ? uacontent :
            (uacontent.endsWith(" ") ? (uacontent + "Id/" + id) : (uacontent + " Id/" + id));
    }

    /**
     * Looks up the class and its get/getInt methods only while the class reference is still null;
     * any failure is printed and leaves getMethod or getIntMethod null.
     */
    private static void initSystemProperties() {
        try {
            if (null == systemPropertiesClass) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class, int.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * If reflection setup failed, invoke on a null method throws, the exception is caught, and the
     * result is null rather than defValue.
     */
    public static String getSystemProperty(String key, String defValue) {
        initSystemProperties();
        String returnVal = null;
        try {
            returnVal = (String)getMethod.invoke(systemPropertiesClass, key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnVal;
    }
    /**
     * Unlike getSystemProperty, any failure here returns defValue, because returnVal starts as
     * defValue.
     */
    public static int getSystemPropertyInt(String key, int defValue) {
        initSystemProperties();
        int returnVal = defValue;
        try {
            returnVal = (Integer)getIntMethod.invoke(systemPropertiesClass, key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Returns 0 when the package lookup throws.
     */
    public static int getVersionCode(Context context){
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

    /**
     * Reads one byte at a time until end of stream and decodes the bytes with the platform default
     * charset; on IOException it returns whatever was read so far. The stream is left open for the
     * caller to close.
     */
    public static String readStreamToString(InputStream json){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int next;
        try {
            next = json.read();
            while (next != -1) {
                baos.write(next);
                next = json.read();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toString();
    }

    /**
     * Only null and the exact empty string count as empty; "  " returns false.
     */
    public static boolean isEmptyString(String s){
        return (s == null || "".equals(s));
    }

    public synchronized static BitmapDrawable toBitmapDrawable(Bitmap bmp){
        if(bmp != null){
            return new BitmapDrawable(bmp);
        }else{
            return null;
        }
    }

    /**
     * Returns null when decoding fails or runs out of memory, since the OutOfMemoryError is caught
     * and logged instead of propagating.
     */
    public synchronized static Bitmap loadBitmap(File file){
        Bitmap b = null;
        try{
            b = BitmapFactory.decodeFile(file.toString());
            return b;
        }catch(Exception ex){
            ex.printStackTrace();
        }catch(OutOfMemoryError e){
            Log.e("EmotionUtils", "getBitmapFormPath OutOfMemoryError");
        }
        return b;
    }

    /**
     * First pass reads only the bounds; the second decodes at half resolution and the result is
     * stretched to exactly maxWidth by maxHeight without keeping the aspect ratio. Example: a
     * 1200x800 file with 600x600 decodes to about 600x400, then becomes 600x600.
     */
    public static Bitmap decodeScaledBitmap(String filePath, int maxWidth, int maxHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the first decodeFile returns no bitmap but fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // A zero target size keeps the original dimensions
        if(maxWidth == 0 || maxHeight == 0){
            maxHeight = height;
            maxWidth = width;
        }
        float scaleWidth = 0;
        float scaleHeight = 0;
        if(width > maxWidth || height > maxHeight){
            scaleWidth = (float) width / maxWidth;
            scaleHeight = (float) height / maxHeight;
        }
        options.inJustDecodeBounds = false;
        float max = Math.max(scaleWidth, scaleHeight);
        // The sample size is fixed at 2 whatever the source and target sizes are.
        options.inSampleSize = 2;
        final Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
        // A missing or undecodable file gives null.
        if (bmp == null) {
            return null;
        }
        // The half-size intermediate is recycled once the scaled copy exists, so only scaledBmp
        // stays referenced.
        Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, maxWidth, maxHeight, true);
        if(bmp != null && !bmp.isRecycled()){
            bmp.recycle();
            System.gc();
        }
        return scaledBmp;
    }

    /**
     * Empty paths and missing files give null; decoding uses full 32-bit ARGB_8888.
     */
    public synchronized static Bitmap loadBitmapIfExists(String filePath){
        Bitmap b = null;
        if(TextUtils.isEmpty(filePath)){
            return b;
        }
        try{
            File file = new File(filePath);
            if (file.exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                b = BitmapFactory.decodeFile(filePath, opts);
                return b;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return b;
    }

    /**
     * A file that exists but decodes to null is deleted so it is not tried again. An
     * OutOfMemoryError is thrown before b is assigned, so the delete is skipped and the file kept.
     */
    public synchronized static Bitmap loadBitmapOrDelete(String filePath){
        Bitmap b = null;
        if(TextUtils.isEmpty(filePath)){
            return b;
        }
        try{
            java.io.File file = new java.io.File(filePath);
            if (file.exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                b = BitmapFactory.decodeFile(filePath, opts);
                if(b == null){
                    file.delete();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }catch(OutOfMemoryError e){
            Log.e("EmotionUtils", "OutOfMemoryError");
        }
        return b;
    }


    /**
     * Returns null when the package lookup throws.
     */
    public static String getVersionName(Context context){
        String versionName = null;
        try{
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch(Exception e){
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * All three parts last 1000 ms; AnimationSet(true) makes them share one interpolator. The
     * rotation and scale use the default pivot, the view's top-left corner, so the view turns from
     * -20 degrees and shrinks from 1.2x around that corner.
     */
    public static void playEntranceAnimation(View view) {
        Animation rotationAnim = new RotateAnimation(-20, 0);
        rotationAnim.setDuration(1000);
        Animation translationAnim = new BezierTranslateAnimation(-500, 0, 500, 0);
        translationAnim.setDuration(1000);
        Animation scaleAnim = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f);
        scaleAnim.setDuration(1000);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(translationAnim);
        animSet.addAnimation(rotationAnim);
        animSet.addAnimation(scaleAnim);
        view.setAnimation(animSet);
        animSet.start();
    }

    /**
     * Pivots at the view's centre (0.5 of its own size), so the 100 ms shrink from 1.2x to 1x
     * stays centred.
     */
    public static void playScaleAnimation(ImageView iv) {
        Animation scaleAnim = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnim.setDuration(100);
        iv.setAnimation(scaleAnim);
        iv.startAnimation(scaleAnim);
    }

    /**
     * Grows fallIv from 0.1x to 1.05x about its centre over 500 ms. The animation is only attached
     * with setAnimation and not started here, and rippleIv is handed to ScaleEndListener for when
     * it ends.
     */
    public static void playPulseAnimation(ImageView fallIv, ImageView rippleIv) {
        Animation scaleAnim = new ScaleAnimation(0.1f, 1.05f, 0.1f, 1.05f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnim.setDuration(500);
        fallIv.setAnimation(scaleAnim);
        scaleAnim.setAnimationListener(new ScaleEndListener(rippleIv));
    }

    /**
     * Requires a non-null target; a string of only whitespace gives false.
     */
    public static boolean isNotBlank(String target){
        return !"".equals(target.trim());
    }

    /**
     * Copies every installed package name into a list and searches it linearly; a null package
     * list gives false.
     */
    public static boolean hasInstalledPackage(Context context, String packageName){
        List<PackageInfo> installedPackageInfos = context.getPackageManager().getInstalledPackages(0);
        List<String> installedPackageNames = new ArrayList<String>();
        if(installedPackageInfos != null){
            for(int i = 0; i < installedPackageInfos.size(); i++){
                PackageInfo packageInfo = installedPackageInfos.get(i);
                installedPackageNames.add(packageInfo.packageName);
            }
        }
        return installedPackageNames.contains(packageName);
    }

    /**
     * Asset paths are "t/<name>" for text images and "r/<name>" for resource images.
     */
    public static Bitmap loadTextAsset(Context context, String emotionName){
        String filePath = TEXT_DIR + java.io.File.separator + emotionName;
        return EmotionUtils.decodeAssetBitmap(context, filePath);
    }

    /**
     * True when the asset opens without any exception; any failure, such as a missing asset, gives
     * false. The opened stream is not read.
     */
    public static boolean hasTextAsset(Context context, String emotionName){
        boolean has = true;
        String filePath = TEXT_DIR + java.io.File.separator + emotionName;
        try{
            InputStream is = context.getAssets().open(filePath);
        }catch(Exception e){
            has = false;
        }
        return has;
    }

    public static Bitmap loadResourceAsset(Context context, String emotionName){
        String filePath = RESOURCE_DIR + java.io.File.separator + emotionName;
        return EmotionUtils.decodeAssetBitmap(context, filePath);
    }

    public static boolean hasResourceAsset(Context context, String emotionName){
        boolean has = true;
        String filePath = RESOURCE_DIR + java.io.File.separator + emotionName;
        InputStream is;
        try{
            is = context.getAssets().open(filePath);
        }catch(Exception e){
            has = false;
        }
        return has;
    }

    /**
     * Returns null if the asset cannot be opened or the data does not decode.
     */
    public static Bitmap decodeAssetBitmap(Context context, String filePath){
        Bitmap bitmap = null;
        try{
            InputStream in = context.getAssets().open(filePath);
            bitmap = BitmapFactory.decodeStream(in);
        }catch(IOException e){
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String getExternalStoragePath(){
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File sdDir = null;
        if(sdCardExist){
            sdDir = Environment.getExternalStorageDirectory();
        }
        // null when the external storage is not mounted
        return sdDir == null ? null : sdDir.toString();
    }

    /**
     * New dimensions are truncated to int, so a 101-pixel side at scale 0.5 becomes 50.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale){
        return Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale), true);

    }

    /**
     * Replaces every character except ASCII letters, digits and '.' with '_' and appends the
     * suffix with no separator: "a b/c.png" becomes "a_b_c.pngami". Null gives null.
     */
    public static String toSafeFileName(String fileName){
        String retName = null;
        if (fileName != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(fileName.replaceAll("[^A-Za-z0-9.]", "_")).append(FILE_SUFFIX);
            retName = stringBuffer.toString();
        }
        return retName;
    }

    public static Bitmap loadBitmapFromUrl(String remoteUrl){
        return loadBitmapFromLocalUrl(remoteUrl, null);
    }

    /**
     * Lookup of the cached file is delegated to DownloadUtils; null means no cached file, and null
     * is returned.
     */
    public static Bitmap loadBitmapFromLocalUrl(String remoteUrl, String cacheDir){
        File file = DownloadUtils.findCachedFileByUrl(remoteUrl, cacheDir);
        Log.v("EmotionUtils", "getBitmapFromLocalUrl file:" + file);
        Bitmap bitmap = null;
        if(file == null) return null;
        bitmap = loadBitmap(file);
        Log.v("EmotionUtils", "getBitmapFromLocalUrl bitmap:" + bitmap);
        // A cached file that no longer decodes is removed, but only when a non-empty URL was
        // given.
        if (bitmap == null && !TextUtils.isEmpty(remoteUrl) && file.exists()) {
            file.delete();
        }
        return bitmap;
    }

    /**
     * Sizes the array from available() and fills it with one read call; gives null if the file
     * does not exist or cannot be opened or read.
     */
    public static byte[] readFileBytes(File fIn) {
        InputStream input = null;
        byte[] buffer = null;
        if (fIn.exists()) {
            try {
                input = new BufferedInputStream(new FileInputStream(fIn));
                byte[] data = new byte[input.available()];
                input.read(data);
                buffer = data;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return buffer;
    }

    /**
     * Empty paths and missing files give null; the stream is closed in finally whether decoding
     * succeeds or throws.
     */
    public static Bitmap decodeBitmapFromPath(String filePath) {
        File file ;

        Bitmap bmp = null;
        InputStream input = null;


        if(!TextUtils.isEmpty(filePath) && (file = new File(filePath)).exists()){
            try {
                input = new BufferedInputStream(new FileInputStream(file));
                bmp = BitmapFactory.decodeStream(input);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                if(input != null){
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bmp;
    }

    /**
     * Requires non-null data. The bounds pass fills the sizes, which are read but do not affect
     * the result; the real decode is always at sample size 2, about half width and half height.
     */
    public static Bitmap decodeSampledBitmap(byte[] data){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int height = options.outHeight;
        int width = options.outWidth;
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Same as decodeBitmapFromPath but takes a File and gives null when it does not exist.
     */
    public static Bitmap decodeBitmapStream(File fIn) {
        Bitmap bmp = null;
        if (fIn.exists()) {
            BufferedInputStream buf = null;
            try {
                buf = new BufferedInputStream(new FileInputStream(fIn));
                bmp = BitmapFactory.decodeStream(buf);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (buf != null) {
                    try {
                        buf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bmp;
    }

    /**
     * Null or zero-length input gives null; RGB_565 uses 2 bytes per pixel and drops alpha.
     */
    public static Bitmap decodeBitmapBytes(byte[] bytes) {
        Bitmap bmp = null;
        if (bytes != null && bytes.length != 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length , options);
        }
        return bmp;
	}

    /**
     * Despite scaling from 0.1x up to 1.1x about the centre, it is attached with setAnimation
     * only, not started here.
     */
    public static void playShrinkAnimation(View view) {
        Animation animation = new ScaleAnimation(0.1f, 1.1f, 0.1f, 1.1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        // 0.8 times 800 gives a 640 ms duration.
        animation.setDuration((long) (.8f * 800));
        view.setAnimation(animation);
    }

    /**
     * Moves the view 10 px right and back; the view is attached to the animation but not started
     * here.
     */
    public static void shakeView(EditText view) {
        Animation animation = new TranslateAnimation(0f, 10f, 0f, 0f);
        animation.setDuration(40);
        // 9 repeats mean 10 runs of 40 ms, about 400 ms of shaking.
        animation.setRepeatCount(9);
        view.setAnimation(animation);
    }

    /**
     * Uses the fixed 2000 ms window; the caller stores a non-THROTTLED result as its next
     * lastTime.
     */
    public static long checkInterval(long lastTime) {
        return checkThrottle(lastTime, THROTTLE_INTERVAL_MS);
    }

    // Returns THROTTLED when called again within the threshold, otherwise the current time
    public static long checkThrottle(long lastTime, long threshold) {
        long now  = System.currentTimeMillis();
        long interval = now - lastTime;
        // Example with a 2000 ms threshold: lastTime 1000 and now 2500 give 1500, so THROTTLED;
        // now 3500 gives 2500, so 3500 is returned. A zero or negative interval (clock moved back)
        // also returns now.
        if((0 < interval) && (interval < threshold)) {
            return THROTTLED;
        }
        return now;
    }

    public static boolean isVoiceRecognizerInstalled(Context context){
        return EmotionUtils.isPackageInstalled(context, VOICE_PACKAGE);
    }

    private static final String VOICE_PACKAGE = "gn.com.voice";
    /**
     * Same linear search as hasInstalledPackage; a null package list gives false.
     */
    public static boolean isPackageInstalled(Context context, final String packageNameStr){
        List<PackageInfo> installedPackageInfos = context.getPackageManager().getInstalledPackages(0);
        List<String> installedPackageNames = new ArrayList<String>();
        if(installedPackageInfos != null){
            for(int i = 0; i < installedPackageInfos.size(); i++){
                PackageInfo packageInfo = installedPackageInfos.get(i);
                installedPackageNames.add(packageInfo.packageName);
            }
        }
        return installedPackageNames.contains(packageNameStr);
    }
    
    /**
     * True when at least one activity answers ACTION_RECOGNIZE_SPEECH.
     */
    public static boolean hasSpeechRecognizer(Context context){
    	PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {
            return false;
        } else
            return true;
    }
    private static long lastClickTime;
    /**
     * A click within 500 ms of the last accepted click is a double click and does not move
     * lastClickTime, so the window is measured from the last accepted one: clicks at 1000, 1300
     * and 1600 give false, true, false. A clock that went backwards just resets the time.
     */
    public static boolean isDoubleClick(){
        long curClickTime = System.currentTimeMillis();
        if(lastClickTime > curClickTime){
            lastClickTime = curClickTime;
        }else if(curClickTime - lastClickTime < 500){
            return true;
        }else{
            lastClickTime = curClickTime;
        }
        return false;
    }
    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse; PorterDuff
     * SRC paints the shape in exactly that color.
     */
    public static ShapeDrawable createColorDrawable(String color) {
        ShapeDrawable bgDrawable = new ShapeDrawable();
        bgDrawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC);
        return bgDrawable;

    }
    /**
     * The drawable is cleared before the cached bitmap is recycled, so the view is not left
     * holding a recycled bitmap; a null view is ignored.
     */
    public static void releaseImageView(android.widget.ImageView imageView) {
        Bitmap overlayBitmap;
        if (imageView != null) {
            overlayBitmap = imageView.getDrawingCache();
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                imageView.setImageDrawable(null);
                overlayBitmap.recycle();
            }
            if (imageView.getBackground() != null) {
                imageView.setBackgroundDrawable(null);
            }
        }
    }
    /**
     * Null and already-recycled bitmaps are skipped.
     */
    public static void recycleBitmap(android.graphics.Bitmap bitmap) {
        if (bitmap != null && (!bitmap.isRecycled())) {
            bitmap.recycle();
        }
    }
    /**
     * Tries the font file under external storage first and caches it on success. On failure it
     * returns the asset font, itself created once, and leaves typeface null, so later calls try
     * the external file again.
     */
    public synchronized static Typeface getTypeface(Context context){
        if (typeface == null ){
            boolean succeed = false;
            String fontpath = getExternalStoragePath() + EmotionContract.FONT_PATH + "miaowu";
            File fontFile = new File(fontpath);
            if (fontFile.exists()) {
                try {
                    typeface = Typeface.createFromFile(fontFile);
                    succeed = true;
                } catch (Exception e) {
                }
            }
            if(!succeed){
                if(fallbackTypeface == null){
                    fallbackTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/FZMWFont.ttf");
                }
                return fallbackTypeface;
            }
        }
        return typeface;
    }
    /**
     * Draws the source at 0,0 onto a new ARGB_4444 bitmap of the same size, so the copy keeps only
     * 4 bits per channel.
     */
    public static android.graphics.Bitmap copyBitmap(android.graphics.Bitmap bitmap) {
        android.graphics.Bitmap copyBitmap = android.graphics.Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_4444);
        android.graphics.Canvas mCanvas = new android.graphics.Canvas(copyBitmap);
        final android.graphics.Paint paint = new Paint();
        paint.setAntiAlias(true);
        mCanvas.drawBitmap(bitmap, 0, 0, paint);
        // Detaches the canvas from copyBitmap before it is returned.
        mCanvas.setBitmap(null);
        return copyBitmap;
    }

    // Escapes SQL LIKE special characters, using '/' as the escape character
    public synchronized static String escapeSql(String origin){
        if (TextUtils.isEmpty(origin)) {
            return "";
        }
        // '/' must be doubled first; otherwise the escape slashes added by the later replacements
        // would be doubled too. Example: "a_b%" becomes "a/_b/%", and a quote is doubled for SQL
        // string literals.
        return origin.replace("/", "//").replace("'", "''")
                .replace("[", "/[").replace("]", "/]").replace("%", "/%")
                .replace("&","/&").replace("_", "/_").replace("(", "/(").replace(")", "/)");
    }

    /**
     * Copies the internal database file byte for byte, 1 KB at a time, to the external path fixed
     * at class load; any exception is printed, and the streams are closed only when the copy
     * finishes normally.
     */
    public static void copyDatabase() {
        try{
			InputStream internalDbStream = new FileInputStream(dbFile);
			OutputStream externalDbStream = new FileOutputStream(externalDbFile);
		  	byte[] buf = new byte[1024];
		  	int len;
		  	while ((len = internalDbStream.read(buf)) > 0) 
		  		externalDbStream.write(buf, 0, len);
	  		internalDbStream.close();
	  		externalDbStream.close();
      	} catch (Exception e) { 
        	e.printStackTrace();
      	}
   	}
}
