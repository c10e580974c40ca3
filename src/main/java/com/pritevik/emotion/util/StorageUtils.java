/*
 * Static helpers for the app's storage work. They check two fixed sdcard mount points and the
 * `StorageManager` volume list, reached by reflection, for whether each is usable and how much
 * space is free. They write bitmaps as JPEG or PNG to external storage or to app-private files,
 * and seed databases from assets chosen by a test-flag file and a screen density tier. When the
 * stored version is older than the asset timestamp, the old database is renamed to a temp file
 * before user data is synced. `APP_DB_DIR` is shared state: the two database entry points set it,
 * and `copyAssetDb`, `renameToTempDb` and `restoreDbFromTemp` read it. Callers must set
 * `unzipAborted` to false before each `unzipFile` call.
 */
package com.pritevik.emotion.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.data.db.EmotionCategoryDb;
import com.pritevik.emotion.data.db.EmotionInfoManager;
import com.pritevik.emotion.data.db.RankInfoManager;
import com.pritevik.emotion.model.PageInfo;
import com.pritevik.emotion.model.SyncRecord;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StorageUtils {

    public static final String LOG_TAG = "GNStorage";
    public static final String SDCARD_PATH = "/mnt/sdcard";
    public static final String SDCARD2_PATH = "/mnt/sdcard2";
    /**
     * 1,048,576 bytes; the `*SpaceLow` checks compare free space against this with a strict
     * less-than.
     */
    public static final long ONE_MB = 1024 * 1024;

    /**
     * Slashes on both ends are needed because `getExternalPath` appends this directly to the
     * storage root and `saveBitmapToSaveDir` appends the file name directly to the result.
     */
    public static final String EMOTION_SAVE_DIR = "/emotion_save/";
    public static final String EMOTION_WALLPAPER_DIR = "emotion_wallpaper";
    public static final String SAVED_RETINA_HEAD_DIR = "saved_Retina_head";
    public static final String SAVED_HEAD_DIR = "saved_head";
    public static final String SAVED_TEXT_DIR = "saved_text";
    public static final String HEAD_DIR = "head";

    public static final String DB_DATA_REAL_DIR = "DBdataReally";
    public static final String DB_DATA_TEST_DIR = "DBdataTest";
    // Set from context.getDatabasePath by the two entry points below, so the copies land where the
    // database helpers open them.
    private static String APP_DB_DIR = "/data/data/com.pritevik.emotion/databases/";
    private static final String DB_DATA_REAL_NAME = "DBdataReally";
    private static final String DB_DATA_TEST_NAME = "DBdataTest";
    /**
     * Each of the three density paths below is prefixed with `DBdataReally` or `DBdataTest` by
     * `getDbAssetPath`.
     */
    private static final String DB_FILE_NAME = "amigoEmotion.db";
    private static final String EMOTION_APP_DB_NAME = "emotionAPP.db";
    private static final String DB_XXHDPI_PATH = "/DBFile_xxhdpi/" + DB_FILE_NAME;
    private static final String DB_XHDPI_PATH = "/DBFile_xhdpi/" + DB_FILE_NAME;
    private static final String DB_HDPI_PATH = "/DBFile_hdpi/" + DB_FILE_NAME;
    private static final String DB_PART_DIR = "DBForPart/";
    public static final String INIT_DATA_XXHD_XML = "/init_data_xxhd.xml";
    public static final String INIT_DATA_XHD_XML = "/init_data_xhd.xml";
    public static final String INIT_DATA_HD_XML = "/init_data_hd.xml";

    /**
     * The asset's lines are joined without separators and then split on ';'. Pairs 0 and 2 carry
     * resource times and pairs 1 and 3 carry rank times, each written as `key=value`.
     */
    private static final String RES_TIME_FILE = "resFile/resTime.txt";
    private static final String PRODUCE_RES_TIME_KEY = "produceResTime";
    private static final String PRODUCE_RANK_TIME_KEY = "produceRankTime";
    private static final String TEST_RES_TIME_KEY = "testResTime";
    private static final String TEST_RANK_TIME_KEY = "testRankTime";
    private static final String KV_PAIR_SEPARATOR = ";";
    private static final String KEY_VALUE_SEPARATOR = "=";

    private static final String TEST_FLAG_FILE = "emotion_test";
    private static final String CRASH_FLAG_FILE = "emotion_crash";
    public static final String EMOTION_ZIP_DIR = "emotion_zip";

    /**
     * Joins the storage root and a flag-file name; `java.io.File` collapses the repeated separator
     * when it normalises the path.
     */
    private static final String DOUBLE_SLASH = "//";
    private static final String EMPTY_STRING = "";
    private static final String EMOTION_PIC_DIR_NAME = "emotion_pic";
    private static final String EMOTION_PIC_ASSET_DIR = EMOTION_PIC_DIR_NAME;
    /**
     * Appended to a storage root by `findFileInStorage`, so it starts with a separator.
     */
    public static final String EMOTION_PIC_PATH = File.separator + EMOTION_PIC_DIR_NAME;

    /**
     * 是否有可用的sdcard
     */
    public static boolean isSdcardReady() {
        // 是否有内置sdcard
        File sdcard = new File(SDCARD_PATH);
        // A mount point counts as usable only if it exists and is both readable and writable.
        boolean sdcard1_ok = false;
        if (sdcard.exists() && sdcard.canRead() && sdcard.canWrite()) {
            sdcard1_ok = true;
        }

        // 是否有外置sdcard
        sdcard = new File(SDCARD2_PATH);
        boolean sdcard2_ok = false;
        if (sdcard.exists() && sdcard.canRead() && sdcard.canWrite()) {
            sdcard2_ok = true;
        }

        // sdcard的类型
        String sdcardType = EmotionUtils
                .getSystemProperty("ro.gn.sdcard.type", EMPTY_STRING);
        // Unless the property reads "external", both mount points must be usable. An unset
        // property also falls here, since the default is the empty string. For example, with the
        // property empty, /mnt/sdcard usable and /mnt/sdcard2 missing, the result is false. With
        // "external", only /mnt/sdcard is checked.
        if (!"external".equals(sdcardType)) {
            // 都有
            if (sdcard1_ok && sdcard2_ok) {
                return true;
            } else {
                return false;
            }
        }

        return sdcard1_ok;
    }

    /**
     * 是否有可用的sdcard
     */
    public static boolean hasAnySdcard() {
        boolean sdcard1_ok = false;
        boolean sdcard2_ok = false;
        // sdcard的类型
        String sdcardType = EmotionUtils
                .getSystemProperty("ro.gn.sdcard.type", EMPTY_STRING);

        // With the property set to "external", this returns false without looking at either path.
        // Otherwise one usable mount point is enough, which is looser than `isSdcardReady`.
        if (!"external".equals(sdcardType)) {
            // 是否有内置sdcard
            File sdcard = new File(SDCARD_PATH);
            if (sdcard.exists() && sdcard.canRead() && sdcard.canWrite()) {
                sdcard1_ok = true;
            }

            // 是否有外置sdcard
            sdcard = new File(SDCARD2_PATH);
            if (sdcard.exists() && sdcard.canRead() && sdcard.canWrite()) {
                sdcard2_ok = true;
            }

            // 有一个就返回true；
            return sdcard1_ok || sdcard2_ok;
        }

        return false;
    }

    /**
     * 获取可用sdcard的完整路径
     * 
     * @return 可用sdcard的完整路径
     */
    public static String getSdcardCanonicalPath() {
        // Null when `isSdcardReady` fails. Otherwise the path is always /mnt/sdcard, resolved to
        // canonical form so symlinks are followed, with the literal path as the fallback on
        // `IOException`.
        if (!isSdcardReady()) {
            return null;
        }

        try {
            File sdcard = new File(SDCARD_PATH);
            return sdcard.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return SDCARD_PATH;
    }

    /**
     * 优先返回sdcard2的完整路径，如果没有，返回sdcard1的完整路径；
     */
    public static String getInternalStoragePath() {
        // Null when `hasAnySdcard` is false, including every "external" device. Otherwise
        // /mnt/sdcard2 is preferred, then /mnt/sdcard.
        String path = null;

        if (hasAnySdcard()) {
            File file = new File(SDCARD2_PATH);
            if (file.exists() && file.canRead() && file.canWrite()) {
                try {
                    path = file.getCanonicalPath();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "getInternalStroageCanonicalPath error");
                    path = SDCARD2_PATH;
                }
            } else {
                file = new File(SDCARD_PATH);
                if (file.exists() && file.canRead() && file.canWrite()) {
                    try {
                        path = file.getCanonicalPath();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "getInternalStroageCanonicalPath error");
                        path = SDCARD_PATH;
                    }
                }
            }
        }

        return path;
    }

    /**
     * 返回指定路径的剩余字节数
     * 
     * @return 剩余字节
     */
    public static long getRemainedSize(String path) {
        // Zero is returned both for a null path and for a path `StatFs` rejects. Callers that
        // compare with a threshold therefore treat unavailable storage as low.
        long size = 0;

        Log.i(LOG_TAG, "getRemainedSize path: " + path);
        if (path != null) {
            StatFs stat;
            try {
                stat = new StatFs(path);
            } catch (Exception e) {
                Log.e(LOG_TAG, "getRemainedSize :" + e.getMessage());
                return size;
            }
            // Casting before multiplying keeps the product in long. For example, 4096-byte blocks
            // times 1,000,000 blocks is 4,096,000,000, which is past the int range.
            size = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }

        return size;
    }

    /**
     * 内部存储空间是否不足1M
     * 
     * @return 是否不足1M
     */
    public static boolean isInternalSpaceLow() {
        // A null path from `getInternalStoragePath` gives 0 here, so missing storage reports as
        // low.
        return getRemainedSize(getInternalStoragePath()) < ONE_MB;
    }

    /**
     * 内部存储剩余空间是否小于指定字节数
     * 
     * @return 是否不足
     */
    public static boolean isInternalSpaceLessThan(long size) {
        return getRemainedSize(getInternalStoragePath()) < size;
    }

    /**
     * sdcard是否不足1M
     * 
     * @return 是否不足1M
     */
    public static boolean isSdcardSpaceLow() {
        return getRemainedSize(getSdcardCanonicalPath()) < ONE_MB;
    }

    /**
     * Sdcard剩余空间是否小于指定字节数
     * 
     * @return 是否不足
     */
    public static boolean isSdcardSpaceLessThan(long size) {
        return getRemainedSize(getSdcardCanonicalPath()) < size;
    }

    /**
     * 判断 存储卡 路径 是否已经被挂载
     * @return true : 已准备使用 false : 未被挂载
     */
    private static boolean isVolumeMounted(Context context, String sdRoot) {
        String state = getVolumeState(context, sdRoot);
        // A failed lookup returns the empty string, which never equals `MEDIA_MOUNTED`, so such
        // volumes count as unmounted.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取指定路径的存储卡的状态
     */
    public static String getVolumeState(Context context, String sdRoot) {
        // Calls the `StorageManager` `getVolumeState(String)` method by reflection. The result
        // stays empty when the context is null, the method is not found, or the call throws.
        String state = EMPTY_STRING;
        
        Method method = null;
        StorageManager manager = null;
        if (context != null) {
            manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                // The method is looked up on the runtime class of the manager, so it may be
                // declared by the platform but not by the public SDK.
                method = manager.getClass().getMethod("getVolumeState", new Class[] { String.class });
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        
        if (method != null && manager != null) {
            try {
                state = (String) method.invoke(manager, new Object[] { sdRoot });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        
        return state;
    }

    /**
     * 判断指定的存储卡是否剩余空间 小于1M
     * @return true - 小于1M
     */
    private static boolean isPathSpaceLow(String volumePath) {
        return isPathSpaceLessThan(volumePath, ONE_MB);
    }

    /**
     * 判断某一个路径是否空间小于 size
     * @param volumePath
     * @param size
     * @return true - 小于
     */
    private static boolean isPathSpaceLessThan(String volumePath, long size) {
        return getRemainedSize(volumePath) < size;
    }

    /**
     * 获取所有存储卷的路径
     */
    public static String[] getVolumePaths(Context context) {
        // Empty when the volumes cannot be listed.
        String[] volumePaths = new String[0];
        // Same reflection pattern as `getVolumeState`, but this calls the no-argument
        // `getVolumePaths`.
        StorageManager manager = null;
        Method method = null;
        if (context != null) {
            manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                method = manager.getClass().getMethod("getVolumePaths");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        
        if (method != null && manager != null) {
            try {
                // The array comes back in the platform's order; `getMountedVolumes` and the
                // first-match helpers keep that order.
                volumePaths = (String[]) method.invoke(manager);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        
        return volumePaths;
    }

    /**
     * True when at least one mounted volume has under 1 MB free, because `getFirstLowSpaceVolume`
     * returns the empty string otherwise.
     */
    public static boolean hasLowSpaceVolume(Context context) {
        String path = getFirstLowSpaceVolume(context);
        return !TextUtils.isEmpty(path);
    }

    /**
     * 获取所有已挂载卷的路径
     */
    public static ArrayList<String> getMountedVolumes(Context context) {
        String[] volumePaths = getVolumePaths(context);
        ArrayList<String> mountedPaths = new ArrayList<String>();
        // Each volume costs one reflective state query; unmounted volumes are dropped from the
        // list.
        for (String sdcardPath : volumePaths) {
            if (isVolumeMounted(context, sdcardPath)) {
                mountedPaths.add(sdcardPath);
            }
        }
        return mountedPaths;
    }

    /**
     * 返回第一个已挂载的存储卷路径，没有则返回空串
     */
    public static String getFirstMountedVolume(Context context) {
        String[] volumePaths = getVolumePaths(context);
        for (String sdcardPath : volumePaths) {
            if (isVolumeMounted(context, sdcardPath)) {
                return sdcardPath;
            }
        }
        return EMPTY_STRING;
    }

    /**
     * 返回第一个剩余空间不足1M的已挂载存储卷路径，没有则返回空串
     */
    public static String getFirstLowSpaceVolume(Context context) {
        ArrayList<String> mountedVolumes = getMountedVolumes(context);
        for (String volumePath : mountedVolumes) {
            // A mounted volume that `StatFs` cannot read yields 0 bytes and is returned as low.
            if (isPathSpaceLow(volumePath)) {
                return volumePath;
            }
        }
        return EMPTY_STRING;
    }

    /**
     * 获取第一个已挂载且剩余空间小于 size 的存储卡路径，没有则返回空串
     */
    public static String getVolumeBelowSize(Context context, long size) {
        ArrayList<String> mountedVolumes = getMountedVolumes(context);
        for (String volumePath : mountedVolumes) {
            if (isPathSpaceLessThan(volumePath, size)) {
                return volumePath;
            }
        }
        return EMPTY_STRING;
    }

    // 外部存储根目录下存在测试标记文件时使用测试数据
    public static boolean isTestMode() {
        // The flag file's presence switches the database asset folder, the init XML folder, and
        // whether the test or the produce timestamps are returned.
        String path = Environment.getExternalStorageDirectory().getPath();
        return new File(path + DOUBLE_SLASH + TEST_FLAG_FILE).exists();
    }

    /**
     * Same presence check as `isTestMode`, against the crash flag file instead.
     */
    public static boolean isCrashMode() {
        String path = Environment.getExternalStorageDirectory().getPath();
        return new File(path + DOUBLE_SLASH + CRASH_FLAG_FILE).exists();
    }

    /**
     * Does nothing unless external storage is in the `MEDIA_MOUNTED` state. Writes a JPEG at
     * quality 100 into the emotion_save folder, named by the current time.
     */
    public static void saveBitmapToSaveDir(Bitmap bm) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.v("TestFile", "SD card is not avaiable/writeable right now.");
            return;
        }

        String dirPath = getExternalPath(EMOTION_SAVE_DIR);

        File dir = new File(dirPath);
        // The boolean from `mkdirs` is ignored. If the folder cannot be made, opening the stream
        // throws `FileNotFoundException`, which is caught and logged.
        dir.mkdirs();
        // Names have one-second resolution, so a second save within the same second opens the same
        // path and replaces the first file.
        String filePath = dirPath + getCurrentTimeName() + ".jpg";

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain concatenation, so `path` must begin with a separator. For example, `EMOTION_SAVE_DIR`
     * gives "<root>/emotion_save/".
     */
    public static String getExternalPath(String path) {
        return Environment.getExternalStorageDirectory().getPath()
                + path;
    }

    /**
     * `dirPath` must end with a separator, because `fileName` and ".jpg" are appended to it
     * directly. False is returned when storage is not mounted or the file cannot be opened.
     */
    public static boolean saveBitmapJpg(Bitmap bm, String fileName, String dirPath) {
        boolean succ = false;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.v("TestFile", "SD card is not avaiable/writeable right now.");
            return false;
        }

        File dir = new File(dirPath);
        dir.mkdirs();

        String filePath = dirPath + fileName + ".jpg";

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // `succ` becomes true once the stream has opened and `compress` has returned; the
            // boolean that `compress` returns is not consulted.
            succ = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return succ;
    }

    /**
     * Builds the same path that `saveBitmapJpg` writes when it is given
     * `getExternalPath(EMOTION_SAVE_DIR)` as `dirPath`.
     */
    public static String getSaveFilePath(String fileName) {
        return getExternalPath(StorageUtils.EMOTION_SAVE_DIR)
                + fileName + ".jpg";
    }

    public static String getCurrentTimeName() {
        // Uses the default locale and the local time zone. Year, month and day are each followed
        // by their Chinese unit character, then hour, minute and second run together as six
        // digits.
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy年MM月dd日HHmmss");
        return myFmt.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Stores the bitmap as PNG in the app-private files area with `MODE_PRIVATE`, which replaces
     * any existing file of that name. Any exception yields false.
     */
    public static boolean writeBitmapFile(Context context, String fileName,
                                          Bitmap bitmap) {
        boolean result = false;
        try {
            FileOutputStream out = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);

            Log.v("inittime",
                    "writeFileData begin time" + System.currentTimeMillis());
            // The two log lines around this call time only the PNG encoding, not the file write.
            byte[] buffer = bitmapToPngBytes(bitmap);
            Log.v("inittime",
                    "writeFileData end time" + System.currentTimeMillis());
            out.write(buffer);
            out.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // 删除文件夹只能递归删除
    public static void deleteRecursively(File f) {
        // A missing path is neither a file nor a directory, so it falls through untouched.
        if (f.isFile()) {
            f.delete();
            return;
        }

        // `File.delete` fails on a non-empty directory, so the children go first, depth-first, and
        // the directory is removed last.
        if (f.isDirectory()) {
            File[] subFiles = f.listFiles();
            // `listFiles` returns null on an I/O error; the directory delete is still attempted
            // and simply fails if anything remains inside.
            if (subFiles != null) {
                if (subFiles.length == 0) {
                    f.delete();
                } else {
                    for (int i = 0; i < subFiles.length; i++) {
                        deleteRecursively(subFiles[i]);
                    }
                    f.delete();
                }
            } else {
                f.delete();
            }
        }
    }

    /**
     * Removes a file from the same private files area that `writeBitmapFile` and `readBitmapFile`
     * use.
     */
    public static void deleteInternalFile(Context context, String fileName) {
        context.deleteFile(fileName);
    }

    /**
     * Returns null when the file is missing, when the bytes do not decode, or when memory runs out
     * while buffering or decoding.
     */
    public static Bitmap readBitmapFile(Context context, String fileName) {
        Bitmap result = null;
        try {
            FileInputStream in = context.openFileInput(fileName);
            // The buffer is sized by `available()`, which for a local `FileInputStream` is the
            // remaining file length, and a single `read` is expected to fill it.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            result = decodeBitmapBytes(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // Catching the error lets an oversized image yield null instead of ending the process.
            Log.v(LOG_TAG, "readFileData OutOfMemoryError");
        }

        return result;
    }

    /**
     * PNG is lossless, so the quality argument has no effect here.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static Bitmap decodeBitmapBytes(byte[] bytes) {
        Bitmap result = null;

        // An empty array short-circuits to null. `decodeByteArray` also returns null for bytes it
        // cannot decode.
        if (bytes.length == 0) {
            return null;
        }

        result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        return result;
    }

    /**
     * Entry point for the main database. When the file already exists, it is replaced only if the
     * stored version is older than the asset timestamp, and then user data is carried over. When
     * the file is absent, the asset is copied with no sync. If the versions are current, nothing
     * happens.
     */
    public static void importInitDatabase(Context context) {
        // Points the shared folder at the real database directory, with a trailing slash, before
        // any helper that reads `APP_DB_DIR` runs.
        APP_DB_DIR = context.getDatabasePath(DB_FILE_NAME).getParent() + "/";
        File dbFile = new File(APP_DB_DIR + DB_FILE_NAME);

        // A non-null temp file from the next call means the old database has just been moved aside
        // and must now be replaced.
        if (dbFile.exists()) {
            File dbTmp = getTempDbFileIfNeeded(context, null, dbFile);
            if (dbTmp != null) {
                try {
                    // The fresh copy must be in place before `syncEmotionData` writes user cards
                    // and categories through the managers. The temp file passed in is deleted at
                    // the end of the sync.
                    copyAssetDb(context);
                    syncEmotionData(context, dbTmp);
                    Log.v(LOG_TAG, "saveInitDataToClientDB finish");
                } catch (IOException e) {
                    // On a copy failure, the renamed old database is moved back under the main
                    // name.
                    restoreDbFromTemp();
                    e.printStackTrace();
                }
            }
        } else {
            // A first install has no user data to keep, so the asset copy alone is enough.
            Log.v(LOG_TAG, "saveInitDataToClientDB not dbFile.exists");
            try {
                copyAssetDb(context);
                Log.v(LOG_TAG, "saveInitDataToClientDB finish");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares the stored card database version with the resource time read from the assets. For
     * example, stored 100 against asset 200 renames the live file and returns the temp; stored 200
     * against 200 returns null.
     */
    public static File getTempDbFileIfNeeded(Context context, File dbFile,
            File dbFileExist) {
        File dbTmp = null;
        EmotionPreferences prefsUtil = EmotionPreferences.getInstance(context);
        long storedResTime = prefsUtil.getCardDbVersion();
        Log.v("timeChange", "getTempFile time:" + storedResTime);
        // `getProduceResTime` reads and parses the asset text, so a malformed time file throws
        // from here.
        if (storedResTime < getProduceResTime(context)) {
            dbTmp = renameToTempDb(dbFileExist);
        }
        return dbTmp;
    }

    /**
     * Depends on `APP_DB_DIR`, so it must run after `importInitDatabase` has set it. Does nothing
     * when no temp file exists.
     */
    public static void restoreDbFromTemp() {
        File dbTempFile = new File(APP_DB_DIR + "temp_" + DB_FILE_NAME);
        File dbFile = new File(APP_DB_DIR + DB_FILE_NAME);
        if (dbTempFile.exists()) {
            dbTempFile.renameTo(dbFile);
        }
    }

    /**
     * Moves user cards and rank categories, as read by `EmotionCategoryDb`, into the info and rank
     * managers. It then records the asset resource time as the card database version, so the next
     * `getTempDbFileIfNeeded` returns null.
     */
    public static void syncEmotionData(Context context, File dbTmp) {
        ArrayList<PageInfo> myEmotionPages = EmotionCategoryDb.getInstance(
                context).getUserCards();
        EmotionPreferences prefsUtil = EmotionPreferences.getInstance(context);
        long produceResTime = StorageUtils.getProduceResTime(context);
        // An empty list leaves the target untouched rather than replacing it with nothing.
        if (myEmotionPages.size() != 0) {
            EmotionInfoManager.getInstance(context).replaceUserCards(myEmotionPages);
        }
        // rank category
        ArrayList<SyncRecord> rankCategoryRecords = EmotionCategoryDb
                .getInstance(context).getCategories();
        // Same empty-list rule as the user cards above.
        if (rankCategoryRecords.size() != 0) {
            RankInfoManager.getInstance(context).replaceSyncRecords(rankCategoryRecords);
        }
        // update timestamp
        prefsUtil.setCardDbVersion(produceResTime);
        // A null `dbTmp` is accepted and simply skips the delete.
        if (dbTmp != null) {
            // delete the temp db
            dbTmp.delete();
        }
    }

    /**
     * Copies the asset chosen by `getDbAssetPath` over the main database file in 1 KB chunks. Only
     * after that does it record the resource and rank timestamps.
     */
    public static void copyAssetDb(Context mContext) throws IOException,
            FileNotFoundException {
        File dir = new File(APP_DB_DIR);
        // `mkdir` creates a single level, so the parent of `APP_DB_DIR` must already exist.
        if (!dir.exists()) {
            dir.mkdir();
        }

        File dbSave = new File(APP_DB_DIR + DB_FILE_NAME);
        if (!dbSave.exists()) {
            dbSave.createNewFile();
        }

        // The asset is chosen by test mode and density tier; tiers outside 0–2 leave the path
        // null.
        String path = getDbAssetPath(mContext);
        InputStream myInput = mContext.getAssets().open(path);
        OutputStream myOutput = new FileOutputStream(APP_DB_DIR + DB_FILE_NAME);
        byte[] buffer = new byte[1024];
        int length = myInput.read(buffer);
        // The loop ends on the first read that returns 0 or −1.
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();

        // An `IOException` earlier in this method propagates before this point, so a failed copy
        // leaves both stored timestamps unchanged.
        EmotionPreferences prefsUtil = EmotionPreferences.getInstance(mContext);
        prefsUtil.setTimestamp(getProduceResTime(mContext));
        prefsUtil.setRankTimestamp(getProduceRankTime(mContext));
    }

    /**
     * If a temp file is already present, the live file is not renamed and the existing temp is
     * kept. The temp `File` object is returned whether or not the rename happened.
     */
    public static File renameToTempDb(File dbFile) {
        File dbTempFile = new File(APP_DB_DIR + "temp_" + DB_FILE_NAME);
        // The boolean from `renameTo` is ignored.
        if (!dbTempFile.exists()) {
            dbFile.renameTo(dbTempFile);
        }
        return dbTempFile;
    }

    public static void copyEmotionAppDb(Context mContext) {
        // Also rewrites the shared `APP_DB_DIR`, here from the directory of emotionAPP.db. Later
        // calls to the main-database helpers use whichever entry point ran last.
        APP_DB_DIR = mContext.getDatabasePath(EMOTION_APP_DB_NAME).getParent() + "/";
        try {
            File dbSave = new File(APP_DB_DIR + EMOTION_APP_DB_NAME);
            if (!dbSave.exists()) {
                dbSave.createNewFile();
            }

            // Each call copies the asset from `DBForPart` over the existing file with no version
            // check, and I/O errors are only logged.
            InputStream myInput = mContext.getAssets().open(
                    DB_PART_DIR + EMOTION_APP_DB_NAME);

            OutputStream myOutput = new FileOutputStream(APP_DB_DIR
                    + EMOTION_APP_DB_NAME);

            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void clearCachedSettings(Context context) {
        EmotionPreferences prefsUtil = EmotionPreferences.getInstance(context);
        prefsUtil.clearCachedSettings();
    }

    private static void clearDbLoadFlags(Context context) {
        EmotionPreferences prefsUtil = EmotionPreferences.getInstance(context);
        prefsUtil.clearDbLoadFlags();
    }

    public static int getStoredVersion(Context context) {
        EmotionPreferences prefsUtil = EmotionPreferences.getInstance(context);
        return prefsUtil.getStoredVersion();
    }

    /**
     * Returns a path inside the assets, or null for a density tier other than 0, 1 or 2. For
     * example, test mode with tier 1 gives "DBdataTest/DBFile_xhdpi/amigoEmotion.db".
     */
    public static String getDbAssetPath(Context context) {
        String dbFilePath = null;
        String dbAssetDir = DB_DATA_REAL_NAME;
        // Runs before `getDensityTier` so the tier is computed for this context.
        ScreenUtils.initFromContext(context);

        if (StorageUtils.isTestMode()) {
            dbAssetDir = DB_DATA_TEST_NAME;
        }

        // Tier 0 maps to xxhdpi, 1 to xhdpi and 2 to hdpi.
        switch (ScreenUtils.getDensityTier(context)) {
        case 0:
            dbFilePath = dbAssetDir + DB_XXHDPI_PATH;
            break;
        case 1:
            dbFilePath = dbAssetDir + DB_XHDPI_PATH;
            break;
        case 2:
            dbFilePath = dbAssetDir + DB_HDPI_PATH;
            break;
        default:
            break;
        }

        return dbFilePath;
    }

    /**
     * Parses the asset time file and returns the produce or the test resource time, depending on
     * `isTestMode`. Fewer than three pairs throw `ArrayIndexOutOfBoundsException`, a non-numeric
     * value throws `NumberFormatException`, and both reach the caller.
     */
    public static long getProduceResTime(Context context) {
        String timeText = readAssetText(context, RES_TIME_FILE);
        // For example, "produceResTime=100;produceRankTime=110;testResTime=200;testRankTime=210"
        // splits into four pairs. This method reads pairs 0 and 2.
        String pairs[] = timeText.split(KV_PAIR_SEPARATOR);
        String produceKey = pairs[0].split(KEY_VALUE_SEPARATOR)[0];
        String produceValue = pairs[0].split(KEY_VALUE_SEPARATOR)[1];
        String testKey = pairs[2].split(KEY_VALUE_SEPARATOR)[0];
        String testValue = pairs[2].split(KEY_VALUE_SEPARATOR)[1];

        long produceTime = 0;
        long testTime = 0;
        // If pair 0's key matches, 100 is the produce time and 200 the test time. With any other
        // key, the two values swap roles.
        if (StorageUtils.PRODUCE_RES_TIME_KEY.equals(produceKey)) {
            produceTime = Long.valueOf(produceValue);
            testTime = Long.valueOf(testValue);
        } else {
            produceTime = Long.valueOf(testValue);
            testTime = Long.valueOf(produceValue);
        }
        // In the example above, this returns 100 normally and 200 when the test flag file exists.
        if (!StorageUtils.isTestMode()) {
            return produceTime;
        } else {
            return testTime;
        }
    }

    /**
     * Mirrors `getProduceResTime` but reads pairs 1 and 3 and the rank keys. With the example
     * text, it returns 110 normally and 210 in test mode.
     */
    public static long getProduceRankTime(Context context) {
        String timeText = readAssetText(context, RES_TIME_FILE);
        String pairs[] = timeText.split(KV_PAIR_SEPARATOR);
        String produceKey = pairs[1].split(KEY_VALUE_SEPARATOR)[0];
        String produceValue = pairs[1].split(KEY_VALUE_SEPARATOR)[1];
        String testKey = pairs[3].split(KEY_VALUE_SEPARATOR)[0];
        String testValue = pairs[3].split(KEY_VALUE_SEPARATOR)[1];

        long produceTime = 0;
        long testTime = 0;
        // Only pair 1's key is checked; pair 3's key plays no part in choosing the order.
        if (StorageUtils.PRODUCE_RANK_TIME_KEY.equals(produceKey)) {
            produceTime = Long.valueOf(produceValue);
            testTime = Long.valueOf(testValue);
        } else {
            produceTime = Long.valueOf(testValue);
            testTime = Long.valueOf(produceValue);
        }
        if (!StorageUtils.isTestMode()) {
            return produceTime;
        } else {
            return testTime;
        }
    }

    /**
     * Returns the asset's lines joined with no separator, so "a=1;" and "b=2" on two lines become
     * "a=1;b=2". A failure to open or read returns whatever was read so far, which may be empty.
     */
    public static String readAssetText(Context context, String name) {
        String text = EMPTY_STRING;
        String line;
        try {
            InputStreamReader inputReader = new InputStreamReader(context
                    .getResources().getAssets().open(name));
            BufferedReader bufReader = new BufferedReader(inputReader);
            // `readLine` strips the line terminators, which is why the separators have to sit
            // inside the lines themselves.
            while ((line = bufReader.readLine()) != null) {
                text = text + line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Uses the same test-folder and density-tier choice as `getDbAssetPath` to pick the init-data
     * XML asset; other tiers yield null.
     */
    public static String getInitDataXmlPath(Context context) {
        String xmlFilePath = null;
        String xmlAssetDir = DB_DATA_REAL_NAME;

        if (StorageUtils.isTestMode()) {
            xmlAssetDir = DB_DATA_TEST_NAME;
        }

        // Tier 0 maps to xxhd, 1 to xhd and 2 to hd, matching the database selection.
        switch (ScreenUtils.getDensityTier(context)) {
        case 0:
            xmlFilePath = xmlAssetDir + INIT_DATA_XXHD_XML;
            break;
        case 1:
            xmlFilePath = xmlAssetDir + INIT_DATA_XHD_XML;
            break;
        case 2:
            xmlFilePath = xmlAssetDir + INIT_DATA_HD_XML;
            break;
        default:
            break;
        }

        return xmlFilePath;
    }

    /**
     * Looks for the emotion_pic folder on the storage roots; null when neither has it.
     */
    public static File getEmotionPicDir() {
        return findFileInStorage(EMOTION_PIC_PATH);
    }

    /**
     * Tries the `/mnt/sdcard` canonical root first, then the root from `getInternalStoragePath`,
     * which prefers /mnt/sdcard2, and returns the first path that exists.
     */
    public static File findFileInStorage(String relativePath) {
        File file = fileIfExists(getSdcardCanonicalPath() + relativePath);
        if (file == null) {
            file = fileIfExists(getInternalStoragePath() + relativePath);
        }
        return file;
    }

    /**
     * Null for a null path or a path that does not exist; otherwise the `File` for that path.
     */
    public static File fileIfExists(String absPath) {
        File f = null;

        if (absPath != null) {
            f = new File(absPath);
            if (!f.exists()) {
                f = null;
            }
        }

        return f;
    }

    /**
     * Copies the bundled pictures to emotion_pic under the external storage root. The ready flag
     * is set only when every file copies; any exception leaves it unchanged.
     */
    public static void copyEmotionPics(Context ctx) {
        String path = Environment.getExternalStorageDirectory().getPath();
        path = path + File.separator + EMOTION_PIC_DIR_NAME;
        try {
            // A failure part way through leaves the files copied so far in place.
            copyAssetDir(ctx, path);
            EmotionPreferences.getInstance(ctx).setEmotionPicReady(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The source is always the emotion_pic asset folder; `path` chooses only the destination. The
     * copy is flat, one level deep.
     */
    public static void copyAssetDir(Context ctx, String path)
            throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // `list` returns the entry names directly under the asset folder, without the folder
        // prefix.
        String[] fileNames = ctx.getAssets().list(EMOTION_PIC_ASSET_DIR);
        for (int i = 0; i < fileNames.length; i++) {
            // Empty names are skipped so that no target path ends at the folder itself.
            if (!EmotionUtils.isEmptyString(fileNames[i])) {
                copyAssetFile(ctx,
                        EMOTION_PIC_ASSET_DIR + File.separator + fileNames[i],
                        path + File.separator + fileNames[i]);
            }
        }
    }

    /**
     * Copies a single asset in 1 KB chunks to `targetPath`, replacing any existing file there.
     */
    private static void copyAssetFile(Context ctx, String assetPath, String targetPath)
            throws FileNotFoundException, IOException {
        // The target is created or truncated before the asset is opened, so a missing asset still
        // leaves an empty file behind.
        OutputStream myOutput = new FileOutputStream(targetPath);
        InputStream myInput = ctx.getAssets().open(assetPath);
        byte[] buffer = new byte[1024];
        int length = myInput.read(buffer);
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Creates missing parent folders, then writes the bitmap as PNG. A file that cannot be opened
     * ends the call silently. Encoding errors are logged, and the stream is still flushed and
     * closed.
     */
    public static void saveBitmapPng(String path, Bitmap bitmap) {
        File file = new File(path);
        // `mkdirs` creates every missing level of the parent path.
        if (!file.getParentFile().exists()) {
            new File(file.getParent()).mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each step below has its own try block, so a failed flush does not prevent the close.
        FileOutputStream fs = null;
        try {
            fs = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);
        } catch (Exception e) {
            Log.v(LOG_TAG,
                    "bitmap.compress error e:" + e.getMessage().toString());
        }
        try {
            fs.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 解压前需置为false，置为true可中止解压；每次解压结束后重置为true
    static public boolean unzipAborted = true;

    /**
     * targetDir is the directory entries are written under, and zipFilePath is the archive itself. The
     * archive is deleted only after every entry has been visited.
     */
    public static void unzipFile(String targetDir, String zipFilePath, Context ctx) {
        // Extracts every entry under `targetDir`, deletes the archive, and marks the pictures
        // ready. Any failure to open or read the archive is caught, and the flag stays unset.
        ZipInputStream zis = null;
        try {
            File file = new File(zipFilePath);
            InputStream is = new FileInputStream(file);
            zis = new ZipInputStream(is);
            ZipEntry entry;
            String name;
            while (((entry = zis.getNextEntry()) != null)) {
                // `unzipAborted` is true by default and `finally` resets it to true, so a caller
                // that did not clear it sees this return on the first entry. After such a return
                // the archive is kept and the flag is not set.
                if (unzipAborted) {
                    return;
                }
                Log.v(LOG_TAG, "unzipFile");
                name = entry.getName();
                try {
                    // Containment is checked by canonical path. An entry that cannot be resolved
                    // throws into the per-entry catch and is skipped.
                    File baseDir = new File(targetDir + File.separator);
                    // An entry whose resolved path falls outside targetDir is skipped without
                    // writing anything, and extraction goes on with the next entry.
                    if (!isWithinDir(baseDir, new File(targetDir + File.separator + name))) {
                        continue;
                    }
                    // Directory entries only create folders; their names end with '/', which
                    // `File` drops.
                    if (entry.isDirectory()) {
                        File folder = new File(targetDir + File.separator + name);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        continue;
                    }
                    File unFile = new File(targetDir + File.separator + name);
                    // Parent folders are made here as well, since a file entry can come before its
                    // folder's entry or with no folder entry at all.
                    if (!unFile.exists()) {
                        unFile.getParentFile().mkdirs();
                        unFile.createNewFile();
                    }
                    FileOutputStream os = new FileOutputStream(unFile);

                    int temp;
                    // `ZipInputStream.read` returns −1 at the end of the current entry, not of the
                    // archive. The abort flag is checked before every byte, so an abort mid-file
                    // leaves that file partly written.
                    while ((temp = zis.read()) != -1) {
                        if (unzipAborted) {
                            os.close();
                            return;
                        }
                        os.write(temp);
                    }
                    os.close();
                } catch (Exception e) {
                    // 单个条目解压失败时跳过，继续下一个
                }
            }
            // Reached only when the loop runs out of entries. Entries skipped by the catch do not
            // stop the archive deletion or the ready flag below.
            zis.close();
            is.close();
            // `file` is never null at this point; the `exists` check covers an archive that was
            // removed while the extraction ran.
            if (file != null && file.exists()) {
                file.delete();
            }
            // Set only after the archive has been fully walked and deleted.
            EmotionPreferences.getInstance(ctx).setEmotionPicReady(true);
        } catch (Exception e) {
            // Covers failures to open the archive or to advance to the next entry; the pictures
            // are then left unmarked.
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns, so each new extraction needs the
            // flag cleared again.
            unzipAborted = true;
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both paths are canonicalised, which resolves "." and ".." segments and symlinks. A target
     * inside `dir`, or `dir` itself, returns true. For example, with base "/data/out", entry
     * "../x" resolves to "/data/x" and returns false.
     */
    private static boolean isWithinDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/outside/x" from matching base
        // "/data/out" as a plain string prefix.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
}
