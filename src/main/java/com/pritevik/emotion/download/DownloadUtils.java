/*
 * Builds and finds the on-device files that cache downloaded pictures. A URL becomes a file name
 * by turning each character outside letters, digits and dots into an underscore and appending a
 * fixed suffix, with an extra prefix for the temporary copy. Without an explicit folder, new files
 * go to an emotion_pic folder under external storage when it has at least MIN_FREE_SPACE
 * remaining, otherwise under internal storage. Lookups check the external folder first and then
 * the internal one, without looking at space. It also reports whether the active network is wifi.
 */
package com.pritevik.emotion.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pritevik.emotion.util.StorageUtils;

import java.io.File;

/*
 * 文件工具功能类
 */
public class DownloadUtils {

    /** log标志位 */
    private static final String LOG_TAG = "DownLoadUtils";
    /** 网络类型wifi状态 */
    public static final int TYPE_WIFI = 1;
    /** 最小空间 */
    public static final int MIN_FREE_SPACE = 1024 * 1024;

    private static final String SUFFIX = "ami";
    /**  临时前缀 */
    public static final String TEMP_PREFIX = "temp_";

    /**
     * This is appended to a storage root, so it starts with the platform separator; for example,
     * root "/mnt/sdcard" gives "/mnt/sdcard/emotion_pic".
     */
    public static final String EMOTION_PIC_DIR = File.separator + "emotion_pic";

    /**
     * Returns the text after the last '/', so "a/b/c.png" gives "c.png"; a string without '/'
     * comes back whole, and null stays null.
     */
    public static String extractFileName(String uri) {
        String fileName = uri;
        if (uri != null) {
            final int index = uri.lastIndexOf("/");
            if (index != -1) {
                fileName = uri.substring(index + 1);
            }
        }
        return fileName;
    }

    
    /**
     * 创建文件，已存在则先删除
     * @param name 完整路径
     * @return File 文件类
     */
    public static File createFile(String name) {
        boolean success = false;
        String fileName = extractFileName(name);
        // Drops the file name and the slash before it, so "/d/emotion_pic/x" gives the folder
        // "/d/emotion_pic". The name must contain a '/', since otherwise the end index is -1 and
        // substring throws outside any try block.
        String folderPath = name.substring(0,name.length()-fileName.length()-1);
        Log.d(LOG_TAG, "createFile name=" + fileName + ";path=" + folderPath);
        File path = new File(folderPath);
        File image = null;
        // Both branches delete an existing file first so createNewFile can report true. If mkdirs
        // fails or creation throws, the result stays false and null is returned.
        if (!path.exists()) {
            try {
                boolean tempSuc = path.mkdirs();
                if(tempSuc == true) {
                    image = new File(folderPath, fileName);
                    if (image.exists()) {
                        image.delete();
                    }
                    success = image.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                image = new File(folderPath, fileName);
                if (image.exists()) {
                    image.delete();
                }
                success = image.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(LOG_TAG, "createFile ret=" + success);
        return success ? image : null;
    }

    /** 获取可用的存储设备路径。外置存储优先 **/
    private static String getAvailableStoragePath() {
        String availableStoragePath = null;
        // external storage
        availableStoragePath = StorageUtils.getSdcardCanonicalPath();
        long space = StorageUtils.getRemainedSize(availableStoragePath);
        // A root whose remaining space is below 1024 * 1024, as StorageUtils reports it, is
        // skipped, so a nearly full card falls back to internal storage.
        if (space < MIN_FREE_SPACE) {
            Log.d(LOG_TAG, "ExternalStroage is low , space=" + space);
            availableStoragePath = null;
        }

        // internal storage
        if (availableStoragePath == null) {
            availableStoragePath = StorageUtils.getInternalStoragePath();
            space = StorageUtils.getRemainedSize(availableStoragePath);
            if (space < MIN_FREE_SPACE) {
                Log.d(LOG_TAG, "InternalStroage is low , space=" + space);
                availableStoragePath = null;
            }
        }

        return availableStoragePath;
    }

    /** 获取表情文件夹 **/
    public static String getStorageDirectory(String directory) {
        getAvailableStoragePath();
        if (directory == null) {
            directory = getAvailableStoragePath();
            if(directory == null) {
                return null;
            }
            directory += EMOTION_PIC_DIR;
        }
        return directory + '/';
    }

    /**
     * 根据传入的URL 创建文件,放在指定的文件夹中
     */
    public static File createFileForUrl(String url, String directory) {
        String name = getCachedFileName(url);
        if (directory == null) {
            directory = getAvailableStoragePath();
            if(directory == null) {
                return null;
            }
            directory += EMOTION_PIC_DIR;
        }
        directory += '/'; 
        return createFile(directory + name);
    }

    /** 创建表情文件夹 **/
    public static File createEmotionPicDir() {
        // The folder is returned only when this call creates it with mkdir, which needs the
        // storage root to exist. A folder that already exists gives null, and
        // findExistingEmotionPicDir returns an existing one.
        File path = null;
        String directory = getAvailableStoragePath();
        if (directory != null) {
            directory += EMOTION_PIC_DIR;
            File file = new File(directory);
            boolean isSuc = false;
            if (!file.exists()) {
                isSuc = file.mkdir();
            }
            if (isSuc) {
                path = file;
            }
        }
        return path;
    }

    public static File createDirectory(String name) {
        File path = new File(name);
        // mkdirs reports false when the folder already exists, so an existing folder also yields
        // null here.
        boolean isSuc = path.mkdirs();
        if (!isSuc) {
            path = null;
        }
        return path;
    }
    
    /**
     * 根据传入的URL 创建临时文件,放在指定的文件夹中
     */
    public static File createTempFileForUrl(String url, String directory) {
        // Uses the same naming as the cached file plus the temp_ prefix, for example
        // "temp_http___a.com_x.pngami", so the partial file and the finished cached file get
        // different names for the same URL.
        String name = getTempFileName(url);
        if (directory == null) {
            directory = getAvailableStoragePath();
            if(directory == null) {
                return null;
            }
            directory += EMOTION_PIC_DIR;
        }
        directory += '/'; 
        return createFile(directory + name);
    }

    public static File findCachedFile(String url) {
        return findCachedFileByUrl(url, null);
    }
    
    public static File findCachedFileByUrl(String url, String directory) {
        String name = getCachedFileName(url);
        Log.v(LOG_TAG, "getFileFromStoragePathByUrl url:" + url);
        Log.v(LOG_TAG, "getFileFromStoragePathByUrl name:" + name);
        return findFileInStorage(directory, name);
    }
    
    /**
     * With no folder given, the external emotion_pic folder is searched before the internal one
     * and the first existing match is returned; free space plays no part here.
     */
    private static File findFileInStorage(String directory, String name) {
        File file = null;
        if (directory == null) {
            file = findFileInDirectory(StorageUtils.getSdcardCanonicalPath() + EMOTION_PIC_DIR, name);
            if (file == null) {
                file = findFileInDirectory(StorageUtils.getInternalStoragePath() + EMOTION_PIC_DIR, name);
            }
        } else {
            file = findFileInDirectory(directory, name);
        }
        return file;
    }

    /** 在默认存储设备中查找表情文件夹 **/
    public static File findExistingEmotionPicDir() {
        File file = findExistingFile(StorageUtils.getSdcardCanonicalPath() + EMOTION_PIC_DIR);
        if (file == null) {
            file = findExistingFile(StorageUtils.getInternalStoragePath() + EMOTION_PIC_DIR);
        }
        return file;
    }
    
    private static File findFileAtPath(String folder) {
        return findExistingFile(folder);
    }
    
    public static File getEmotionPicStorageDir() {
    	// This always points at the external storage folder and does not check that it exists.
    	String path = StorageUtils.getSdcardCanonicalPath();
    	Log.d("MessageDouble", " path = " + path + EMOTION_PIC_DIR);
        return new File(path + EMOTION_PIC_DIR);
    }

    public static File findTempFile(String url, String directory) {
        return findFileInStorage(directory, getTempFileName(url));
    }

    public static File findCachedFileInDir(String url, String directory) {
        return findFileInStorage(directory, getCachedFileName(url));
    }

    private static File findFileInDirectory(String directory, String name) {
        File file = null;
        // 在指定目录中查找
        if (directory != null) {
            file = new File(directory, name);
            file = file.exists() ? file : null;
        }
        return file;
    }
    
    private static File findExistingFile(String path) {
        File file = null;
        if (path != null) {
            file = new File(path);
            file = file.exists() ? file : null;
        }
        return file;
    }

    /** 根据URL生成cachefile的名字。把非[A-Za-z0-9.]的字符全部转换成'_'，同时加上"ami"后缀 **/
    public static String getCachedFileName(String url) {
        String fileName = null;
        // Null input gives null instead of a name.
        if (url != null) {
            StringBuffer stringbuffer = new StringBuffer();
            String safeUrl = url.replaceAll("[^A-Za-z0-9.]", "_");
            stringbuffer.append(safeUrl).append(SUFFIX);
            fileName = stringbuffer.toString();
        }
        return fileName;
    }

    /**  获取临时文件名字 */
    public static String getTempFileName(String url) {
        String fileName = null;
        if (url != null) {
            StringBuffer stringbuffer = new StringBuffer();
            String safeUrl = url.replaceAll("[^A-Za-z0-9.]", "_");
            stringbuffer.append(TEMP_PREFIX);
            stringbuffer.append(safeUrl).append(SUFFIX);
            fileName = stringbuffer.toString();
        }
        return fileName;
    }

    /**  获取网络的连接类型
     *   @param context 上下文环境
     *   @return wifi时为TYPE_WIFI，否则为-1
     */
    public static int getNetworkType(Context context) {
        // Starts at -1, the value kept for mobile, any other network type, no active network, or a
        // null context; only a wifi connection gives TYPE_WIFI.
        int type = -1;
        if (context != null) {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info != null) {
                switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    type = -1;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    type = TYPE_WIFI;
                    break;
                default:
                    type = -1;
                    break;
                }
            } else {
                type = -1;
            }
        }
        return type;
    }

    /**
     * 给文件重新命名 放在表情文件夹下面。Returns null when the rename fails.
     */
    public static File renameFile(File file, String name) {
        Log.v(LOG_TAG, "rename name:" + name);
        // The target folder is resolved fresh on each call from whichever storage has room, so it
        // can differ from the folder the file came from.
        String path = getStorageDirectory(null);
        Log.v(LOG_TAG, "rename path:" + path);
        File newFile = new File(path, name);
        boolean renamed = file.renameTo(newFile);
        Log.v(LOG_TAG, "rename newFile:" + newFile);
        return renamed ? newFile : null;
    }
    
    public static File renameFileInDirectory(File file, String dir, String name) {
        Log.v(LOG_TAG, "rename path:" + dir);
        File newFile = new File(dir, name);
        // The target File is returned whatever renameTo reports, so check its existence to know
        // whether the move happened.
        file.renameTo(newFile);
        return newFile;
    }
}
