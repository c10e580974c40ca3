/*
 * Maps image URLs to cache file names and finds or creates those files under an emotion_pic
 * directory on external or internal storage. Creation helpers build a full path and pass it to
 * createFile, which replaces any existing file with an empty one. Lookup helpers only test
 * existence, checking external storage before internal storage. A network helper reports whether
 * the active connection is Wi-Fi.
 */
package com.pritevik.emotion.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pritevik.emotion.util.StorageUtils;

import java.io.File;

public class DownloadUtils {
	public final static int TYPE_WIFI = 1;
	public final static int MIN_FREE_SPACE = 1024 * 1024;

	private final static String TAG = "DownLoadUtils";
	private final static String SUFFIX = "ami";

	public final static String PIC_DIR_NAME = File.separator + "emotion_pic";
	public final static String TEMP_PREFIX = "temp_";

	/**
	 * Returns the text after the last '/', the whole path when there is no '/', or null for null;
	 * "/a/b.png" gives "b.png".
	 */
	public static String getFileName(String path) {
		String name = null;
		if (path != null) {
			int index = path.lastIndexOf("/");
			if (index != -1) {
				name = path.substring(index + 1);
			} else {
				name = path;
			}
		}
		return name;
	}

	/**
	 * The path must contain '/': the directory is the path minus the name and its separator, so
	 * "/x/pic/a" splits into "/x/pic" and "a". Any existing file is deleted first; null means the
	 * directory or file could not be created.
	 */
	public static File createFile(String path) {
		boolean ret = false;
		File file = null;
		String name = getFileName(path);
		path = path.substring(0, path.length() - name.length() - 1);
		Log.d(TAG, "createFile name=" + name + ";path=" + path);
		file = new File(path);
		if (!file.exists()) {
			try {
				if (file.mkdirs()) {
					file = new File(path, name);
					if (file.exists()) {
						file.delete();
					}
					ret = file.createNewFile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				file = new File(path, name);
				if (file.exists()) {
					file.delete();
				}
				ret = file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "createFile ret=" + ret);
		return ret ? file : null;
	}

	/**
	 * Returns external storage when it has at least MIN_FREE_SPACE (1024 * 1024 = 1048576)
	 * remaining, otherwise internal storage under the same test, otherwise null.
	 */
	private static String getStoragePath() {
		String path = null;
		String sdPath = StorageUtils.getSdcardCanonicalPath();
		long space = StorageUtils.getRemainedSize(sdPath);
		if (space < MIN_FREE_SPACE) {
			Log.d(TAG, "ExternalStroage is low , space=" + space);
			sdPath = null;
		}
		if (sdPath == null) {
			sdPath = StorageUtils.getInternalStoragePath();
			space = StorageUtils.getRemainedSize(sdPath);
			if (space < MIN_FREE_SPACE) {
				Log.d(TAG, "InternalStroage is low , space=" + space);
				return path;
			}
		}
		path = sdPath;
		return path;
	}

	/**
	 * A non-null path comes back with '/' appended; a null path becomes the storage root plus
	 * PIC_DIR_NAME and '/', or null if no storage qualifies.
	 */
	public static String getDirPath(String path) {
		getStoragePath();
		if (path == null) {
			String dirPath = getStoragePath();
			if (dirPath == null) {
				return null;
			} else {
				path = dirPath + PIC_DIR_NAME;
			}
		}
		return path + "/";
	}

	/**
	 * Creates an empty cache file for the URL, replacing any file already there; a null path means
	 * the default picture directory.
	 */
	public static File getCacheFile(String url, String path) {
		String fileName = toFileName(url);
		if (path == null) {
			String dirPath = getStoragePath();
			if (dirPath == null) {
				return null;
			} else {
				path = dirPath + PIC_DIR_NAME;
			}
		}
		path = path + "/";
		path += fileName;
		return createFile(path);
	}

	/**
	 * Uses mkdir, not mkdirs, and returns the directory only when this call created it; an
	 * existing directory or a failed mkdir gives null.
	 */
	public static File getPicDir() {
		File picDir = null;
		File dir = null;
		String path = getStoragePath();
		if (path != null) {
			path = path + PIC_DIR_NAME;
			dir = new File(path);
			boolean ret = false;
			if (!dir.exists()) {
				ret = dir.mkdir();
			}
			if (ret) {
				picDir = dir;
			}
		}
		return picDir;
	}

	public static File createDir(String path) {
		File file = new File(path);
		File dir = null;
		boolean ret = file.mkdirs();
		if (ret) {
			dir = file;
		}
		return dir;
	}

	/**
	 * Same steps as getCacheFile, but uses the name from toTempFileName.
	 */
	public static File getTempFile(String url, String path) {
		String fileName = toTempFileName(url);
		if (path == null) {
			String dirPath = getStoragePath();
			if (dirPath == null) {
				return null;
			} else {
				path = dirPath + PIC_DIR_NAME;
			}
		}
		path = path + "/";
		path = path + fileName;
		return createFile(path);
	}

	public static File getFile(String url) {
		return getFileAt(url, null);
	}

	public static File getFileAt(String url, String path) {
		String name = toFileName(url);
		return findFile(path, name);
	}

	/**
	 * With no path, looks in the picture directory on external storage and then on internal
	 * storage, without checking free space; returns null if neither holds the file.
	 */
	private static File findFile(String path, String name) {
		File file = null;
		if (path == null) {
			path = StorageUtils.getSdcardCanonicalPath() + PIC_DIR_NAME;
			file = existingFileIn(path, name);
			if (file == null) {
				path = StorageUtils.getInternalStoragePath() + PIC_DIR_NAME;
				file = existingFileIn(path, name);
			}
		} else {
			file = existingFileIn(path, name);
		}
		return file;
	}

	public static File findPicDir() {
		String path = StorageUtils.getSdcardCanonicalPath() + PIC_DIR_NAME;
		File file = existingFile(path);
		if (file == null) {
			path = StorageUtils.getInternalStoragePath() + PIC_DIR_NAME;
			file = existingFile(path);
		}
		return file;
	}

	private static File resolveExisting(String path) {
		File file = existingFile(path);
		if (file != null) {
			return file;
		}
		return null;
	}

	public static File getPicDirLogged() {
		String path = StorageUtils.getSdcardCanonicalPath();
		Log.d("MessageDouble", " path = " + path + PIC_DIR_NAME);
		return new File(path + PIC_DIR_NAME);
	}

	public static File findTempFile(String url, String path) {
		String name = toTempFileName(url);
		return findFile(path, name);
	}

	public static File findFileIn(String url, String path) {
		String name = toFileName(url);
		return findFile(path, name);
	}

	private static File existingFileIn(String path, String filename) {
		File file = null;
		if (path != null) {
			file = new File(path, filename);
			if (file.exists()) {
				return file;
			}
		}
		return null;
	}

	private static File existingFile(String path) {
		File file = null;
		if (path != null) {
			file = new File(path);
			if (file.exists()) {
				return file;
			}
		}
		return null;
	}

	public static String toFileName(String url) {
		String name = null;
		if (url == null) {
			name = null;
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append(url.replaceAll("[^A-Za-z0-9.]", "_"));

			buffer.append(SUFFIX);

			name = buffer.toString();
		}
		return name;
	}

	/**
	 * Same mapping as toFileName, with TEMP_PREFIX in front.
	 */
	public static String toTempFileName(String url) {
		String name = null;
		if (url == null) {
			name = null;
		} else {
			StringBuffer buffer = new StringBuffer();

			String safeUrl = url.replaceAll("[^A-Za-z0-9.]", "_");
			buffer.append(TEMP_PREFIX);
			buffer.append(safeUrl);
			buffer.append(SUFFIX);

			name = buffer.toString();
		}
		return name;
	}

	/**
	 * Returns TYPE_WIFI only for an active Wi-Fi connection; mobile, other types, no active
	 * network or a null context all give -1.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo netInfo = null;
		int type = -1;
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = manager.getActiveNetworkInfo();
		}
		if (netInfo != null) {
			switch (netInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				type = -1;
				break;
			case ConnectivityManager.TYPE_WIFI:
				type = TYPE_WIFI;
				break;
			default:
				break;
			}
		}
		return type;
	}

	/**
	 * Moves the file into the default picture directory under the given name and returns the
	 * target File without checking the result of renameTo.
	 */
	public static File renameFile(File file, String name) {
		Log.v(TAG, "rename name:" + name);
		String path = getDirPath(null);
		Log.v(TAG, "rename path:" + path);
		File newFile = new File(path, name);
		file.renameTo(newFile);
		Log.v(TAG, "rename newFile:" + newFile);
		return newFile;
	}

}
