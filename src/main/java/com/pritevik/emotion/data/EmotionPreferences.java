/*
 * Wraps the application's default SharedPreferences in one lazily created instance, so settings
 * written on any screen are read back by the same object. Each getter supplies its own default
 * when a key is missing, such as 0 for timestamps and versions, "#ffffff" for the fill color and
 * true for isFlagEnabled. Some setters write with apply, which queues the disk write, and others
 * with commit, which writes before returning; both make the value visible to the next read at
 * once. Callers must ask for a key with the type it was stored as, since SharedPreferences throws
 * ClassCastException on a type mismatch.
 */
package com.pritevik.emotion.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

public class EmotionPreferences {
	private static final String PREFERENCE_NAME = "EmotionPreference";
	static final String TIMESTAMP_KEY = "timestamp";
	static final String ZIP_KEY = "zip";
	static final String LAYER_KEY = "layer";
	static final String REAL_LAYER_KEY = "real_layer";

	private static final String HEAD_GUIDE_VERSION_KEY = "head_guide_version";
	private static final String CARD_GUIDE_VERSION_KEY = "card_guide_version";
	private static final String SCENE_GUIDE_VERSION_KEY = "scene_guide_version";
	private static final String SMAIL_GUIDE_VERSION_KEY = "smail_guide_version";
	private static final String RESOURCE_PROTOCOL_VERSION_KEY = "resource_protocol_version";
	private static final String RANK_PROTOCOL_VERSION_KEY = "rank_protocol_version";

	
	private static final String PART_VERSION_KEY = "part_version";
	static final String SAVED_KEY = "saved";
	static final String HEAD_FILL_COLOR_KEY = "head_fill_color";

	/**
	 * Returned by getTimestamp and getRankTimestamp while nothing has been stored, so 0 means
	 * never set.
	 */
	public static final long DEFAULT_TIMESTAMP = 0;

	static final String RANK_TIMESTAMP_KEY = "rank_timestamp";
	static final String CARD_DB_KEY = "card_db";

	/**
	 * The #rrggbb fallback getHeadFillColor returns until setHeadFillColor has run.
	 */
	static final String DEFAULT_FILL_COLOR = "#ffffff";

	static final String EMPTY_STRING = "";

	public static final String NEWBIE_GUIDE_EMOTION_VIEW = "newbieGuideEmotionView";
	public static final String NEWBIE_GUIDE_SELECT_VIEW = "newbieGuideSelectView";
	public static final String NEWBIE_GUIDE_EDIT_TEXT_VIEW = "newbieGuideEditTextView";
	public static final String NEWBIE_GUIDE_EDIT_HEAD_VIEW = "newbieGuideEditHeadView";
	static final String IS_LOGO_SHOWN_KEY = "isLogoShown";
	static final String VERSION_INTRO_KEY = "versionIntroKey";
	static final String BITMAP_SAVED_NAME_KEY = "bitmap_saved_name";

	public static final String HEAD_PARTS_TYPE_POSITION_KEY = "head_parts_type_position";

	public static final String EMOTION_INIT_DATA_KEY = "emotion_init_data";
	public static final String HAVE_INIT_DATA_KEY = "haveInitData";
	static final String EMOTION_PIC_READY_KEY = "emotion_pic_ready";

	public static final int INVALID_VERSION = -1;
	/**
	 * VERSION_NONE (0) is what getVersionIntroKey returns before setVersionIntroKey is first
	 * called.
	 */
	public static final int VERSION_NONE = 0;
	public static final int VERSION_ONE = 1;
	/**
	 * Opened once in the constructor; every getter and setter reads and writes through this one
	 * object.
	 */
	private SharedPreferences preferences;
	private Context context;

	private static EmotionPreferences instance;
	
	public static final String DIFFERENT_HOT_WORDS_KEY = "different_hot_words";
	public static final String UPDATE_REMIND_SEARCH_KEY = "update_remind_search";
	public static final String UPDATE_REMIND_MIAOWU_KEY = "update_remind_miaowu";
	
	
	/**
	 * Only the first call creates the instance and uses its context; every later call returns that
	 * same object and ignores the context it is passed.
	 */
	public static EmotionPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new EmotionPreferences(context);
		}
		return instance;
	}

	private EmotionPreferences(Context context) {
		Log.i("EmotionPreference", "EmotionPreference SATRT!!!");
		// Holds the application context rather than the one passed in, so the long-lived singleton
		// keeps no Activity alive.
		this.context = context.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	public String getDifferentHotWords() {
		return preferences.getString(DIFFERENT_HOT_WORDS_KEY, null);
	}

	public void setDifferentHotWords(String value) {
		// apply writes to memory at once and to disk in the background, so getDifferentHotWords
		// sees the new value immediately.
		preferences.edit().putString(DIFFERENT_HOT_WORDS_KEY, value).apply();
	}
	
	public String getUpdateRemindSearch() {
		return preferences.getString(UPDATE_REMIND_SEARCH_KEY, null);
	}

	public void setUpdateRemindSearch(String value) {
		preferences.edit().putString(UPDATE_REMIND_SEARCH_KEY, value).apply();
	}
	public String getUpdateRemindMiaowu() {
		return preferences.getString(UPDATE_REMIND_MIAOWU_KEY, null);
	}

	public void setUpdateRemindMiaowu(String value) {
		preferences.edit().putString(UPDATE_REMIND_MIAOWU_KEY, value).apply();
	}

	public long getRankTimestamp() {
		return preferences.getLong(RANK_TIMESTAMP_KEY, DEFAULT_TIMESTAMP);
	}

	public void setRankTimestamp(long value) {
		preferences.edit().putLong(RANK_TIMESTAMP_KEY, value).apply();
	}
	
	public long getTimestamp() {
		return preferences.getLong(TIMESTAMP_KEY, DEFAULT_TIMESTAMP);
	}

	public void setTimestamp(long value) {
		preferences.edit().putLong(TIMESTAMP_KEY, value).apply();
	}

	public String getHeadFillColor() {
		return preferences.getString(HEAD_FILL_COLOR_KEY, DEFAULT_FILL_COLOR);
	}

	public void setHeadFillColor(String value) {
		preferences.edit().putString(HEAD_FILL_COLOR_KEY, value).apply();
	}

	public boolean isZip() {
		return preferences.getBoolean(ZIP_KEY, false);
	}

	public void setZip(boolean value) {
		preferences.edit().putBoolean(ZIP_KEY, value).apply();
	}

	/**
	 * Writes false synchronously. A key never written reads as true in isFlagEnabled, so each flag
	 * stays on until clearFlag is called once.
	 */
	public void clearFlag(String key) {
		preferences.edit().putBoolean(key, false).commit();
	}

	public boolean isFlagEnabled(String key) {
		// The default of true covers keys never written; a key that holds a non-boolean value
		// throws ClassCastException.
		return preferences.getBoolean(key, true);
	}

	public void setVersionIntroKey(int versionIntro) {
		preferences.edit().putInt(VERSION_INTRO_KEY, versionIntro).commit();
	}

	public int getVersionIntroKey() {
		return preferences.getInt(VERSION_INTRO_KEY, VERSION_NONE);
	}

	public void setLogoShown(boolean isLogoShown) {
		preferences.edit().putBoolean(IS_LOGO_SHOWN_KEY, isLogoShown).commit();
	}

	public boolean isLogoShown() {
		return preferences.getBoolean(IS_LOGO_SHOWN_KEY, false);
	}

	public int getLayer() {
		return preferences.getInt(LAYER_KEY, 0);
	}

	public void setLayer(int layer) {
		preferences.edit().putInt(LAYER_KEY, layer).apply();
	}

	public int getRealLayer() {
		// Unlike getLayer, which defaults to 0, this defaults to 1 when no value is stored.
		return preferences.getInt(REAL_LAYER_KEY, 1);
	}

	public void setRealLayer(int layer) {
		preferences.edit().putInt(REAL_LAYER_KEY, layer).apply();
	}

	public String getBitmapSavedName() {
		return preferences.getString(BITMAP_SAVED_NAME_KEY, "");
	}

	public void setBitmapSavedName(String name) {
		preferences.edit().putString(BITMAP_SAVED_NAME_KEY, name).apply();
	}

	/**
	 * Generic string store for any key. Reading with getValue a key saved as another type, for
	 * example HEAD_PARTS_TYPE_POSITION_KEY, which is stored as an int, throws ClassCastException.
	 */
	public void putValue(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public String getValue(String key) {
		// Returns "" rather than null for a missing key.
		return preferences.getString(key, "");
	}

	public void clearInitData() {
		Editor editor = preferences.edit();
		// Writes 0 instead of removing the key; getInitDataState returns 0 in both cases, so the
		// two are the same to readers.
		editor.putInt(HAVE_INIT_DATA_KEY, 0);
		editor.commit();

	}

	public void markInitData() {
		Editor editor = preferences.edit();
		editor.putInt(HAVE_INIT_DATA_KEY, 1);
		editor.commit();

	}

	public int getInitDataState() {
		// Yields 0 or 1 through clearInitData and markInitData, and 0 when the key is absent.
		return preferences.getInt(HAVE_INIT_DATA_KEY, 0);
	}

	public boolean isSaved() {
		return preferences.getBoolean(SAVED_KEY, false);
	}

	public void setSaved(boolean isSaved) {
		preferences.edit().putBoolean(SAVED_KEY, isSaved).apply();
	}

	/**
	 * The version and guide setters from here on commit synchronously, so the value is on disk
	 * before the method returns.
	 */
	public void setPartVersion(int version) {
		Editor editor = preferences.edit();
		editor.putInt(PART_VERSION_KEY, version);
		editor.commit();
	}

	public int getPartVersion() {
		return preferences.getInt(PART_VERSION_KEY, 0);
	}

	public void setHeadGuideVersion(int version) {
		Editor editor = preferences.edit();
		editor.putInt(HEAD_GUIDE_VERSION_KEY, version);
		editor.commit();
	}

	public int getHeadGuideVersion() {
		return preferences.getInt(HEAD_GUIDE_VERSION_KEY, 0);
	}

	public void setCardGuideVersion(int version) {
		Editor editor = preferences.edit();
		editor.putInt(CARD_GUIDE_VERSION_KEY, version);
		editor.commit();
	}

	public int getCardGuideVersion() {
		return preferences.getInt(CARD_GUIDE_VERSION_KEY, 0);
	}

	public void setSceneGuideVersion(int version) {
		Editor editor = preferences.edit();
		editor.putInt(SCENE_GUIDE_VERSION_KEY, version);
		editor.commit();
	}

	public int getSceneGuideVersion() {
		return preferences.getInt(SCENE_GUIDE_VERSION_KEY, 0);
	}

	public void setSmailGuideVersion(int version) {
		Editor editor = preferences.edit();
		editor.putInt(SMAIL_GUIDE_VERSION_KEY, version);
		editor.commit();
	}

	public int getSmailGuideVersion() {
		return preferences.getInt(SMAIL_GUIDE_VERSION_KEY, 0);
	}

	public void setHeadPartsTypePosition(int position) {
		Editor editor = preferences.edit();
		editor.putInt(HEAD_PARTS_TYPE_POSITION_KEY, position);
		editor.commit();
	}

	public int getHeadPartsTypePosition() {
		return preferences.getInt(HEAD_PARTS_TYPE_POSITION_KEY, 0);
	}

	public void setResourceProtocolVersion(int version) {
		Editor editor = preferences.edit();
		editor.putInt(RESOURCE_PROTOCOL_VERSION_KEY, version);
		editor.commit();
	}

	public int getResourceProtocolVersion() {
		return preferences.getInt(RESOURCE_PROTOCOL_VERSION_KEY, 0);
	}

	public void setRankProtocolVersion(int version) {
		Editor editor = preferences.edit();
		editor.putInt(RANK_PROTOCOL_VERSION_KEY, version);
		editor.commit();
	}

	public int getRankProtocolVersion() {
		return preferences.getInt(RANK_PROTOCOL_VERSION_KEY, 0);
	}

	public long getCardDbVersion() {
		// Stored as a long timestamp despite the method name; 0 means no card database time has
		// been recorded.
		return preferences.getLong(CARD_DB_KEY, 0);
	}

	public void setCardDbVersion(long timestamp) {
		Log.v("timeChange", "setCardDbVersion long timestamp:" + timestamp);
		preferences.edit().putLong(CARD_DB_KEY, timestamp).apply();
	}

	/**
	 * Marks that the emotion_pic asset files were copied to storage.
	 */
	public void setEmotionPicReady(boolean ready) {
		// Written with apply, so the flag is visible at once while the disk write runs in the
		// background.
		preferences.edit().putBoolean(EMOTION_PIC_READY_KEY, ready).apply();
	}

	/**
	 * Removes every stored setting.
	 */
	public void clearCachedSettings() {
		// Clears every key in the default preferences, including values saved through putValue and
		// the guide versions, so afterwards each getter falls back to its default, for example
		// getRealLayer returns 1.
		preferences.edit().clear().commit();
	}

	/**
	 * Forgets the init-data mark and the synced card database time, so the next start imports
	 * the bundled database again.
	 */
	public void clearDbLoadFlags() {
		// Removing the keys rather than writing values makes getInitDataState and getCardDbVersion
		// return their defaults of 0.
		preferences.edit().remove(HAVE_INIT_DATA_KEY).remove(CARD_DB_KEY).commit();
	}

	/**
	 * The version of the parts database copied last.
	 */
	public int getStoredVersion() {
		// Reads the same key as getPartVersion, so it returns 0 until setPartVersion has run.
		return getPartVersion();
	}
}
