package com.pritevik.emotion.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;

public class EmotionContract {
	// content provider authority
	public static final String CONTENT_AUTHORITY = "com.pritevik.emotion.data.EmotionProvider";

	// base URI for all content
	public static final Uri BASE_URI = new Uri.Builder().authority(
			CONTENT_AUTHORITY).scheme(ContentResolver.SCHEME_CONTENT).build();

	/**
	 * These three strings are both keys and URI path segments: RankCategoryColumns, HotWordColumns
	 * and SceneColumns append them to BASE_URI, so renaming one changes that table's content URI.
	 */
	public static final String RANK_CATEGORY = "rankCategory";
	public static final String HOT_WORDS = "hotWords";
	public static final String SCENE = "scene";

	/**
	 * Path segment of CategoryFileColumns.CONTENT_URI.
	 */
	public static final String CATEGORY_FILE = "categoryFile";

	public static final String USER_CARD_TEXT = "userCardText";
	public static final String USER_CARD_HEAD = "userCardhead";
	
	public static final String EXPRESSION = "expression";

	public static final int STATE_0 = 0;
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;

	/**
	 * The only non-final field: one process-wide switch that any class can flip. It starts false
	 * on every process start because nothing here stores it.
	 */
	public static boolean enabled = false;

	/**
	 * The ID column here is "id", a separate name from the inherited BaseColumns._ID ("_id"). CARD
	 * is declared near the end of the class, but as a compile-time String constant it is inlined,
	 * so the order of declaration does not matter.
	 */
	public static class CardColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI,
				CARD);

		public static final String ID = "id";
		public static final String MOOD_ID = "mood_id";
		public static final String SCENE_ID = "scene_id";
		public static final String TEXT = "text";
		public static final String FONT = "font";
		public static final String SIZE = "size";
		public static final String COLOR = "color";
		public static final String WIDTH = "width";
		public static final String LENGTH = "length";
		public static final String POSITION = "position";
		public static final String GENDER = "gender";
		public static final String THUMBNAIL = "thumbnail";
		public static final String RETINA_IMG = "retinaimg";
		public static final String EDIT_AREA = "edit_area";
		public static final String BACKGROUND = "background";
		public static final String RANK = "rank";
		public static final String CLASSES = "classes";
		public static final String EXPRESSION_ID = "expression_id";
	}

	/**
	 * Declares column names only and no CONTENT_URI. CARD_ID holds the same text, "card_id", as
	 * the outer CARD_ID_KEY.
	 */
	public static class CardTextColumns implements BaseColumns {
		public static final String CARD_ID = "card_id";
		public static final String TEXT = "text";
	}

	// for tag card database
	public static class TagCardColumns implements BaseColumns {
		/**
		 * The segment keeps its mixed case, so the URI path is /tagCard exactly.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI,
				TAG_CARD);

		public static final String NAME = "name";
		public static final String PY_ABBR = "py_abbr";
		public static final String PY_FULL = "py_full";
		public static final String CARD_LIST = "card_list";
	}

	public static class SceneColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI,
				SCENE);
		public static final String ID = "id";
		public static final String MOOD_ID = "mood_id";
		public static final String GENDER = "gender";
		public static final String NAME = "name";
		public static final String RANK = "rank";
	}

	/**
	 * CARDS is a single column name, so whatever card collection it holds is kept in one value.
	 */
	public static class RankCategoryColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI,
				RANK_CATEGORY);
		public static final String ID = "id";
		public static final String MOOD_ID = "mood_id";
		public static final String GENDER = "gender";
		public static final String NAME = "name";
		public static final String CARDS = "cards";
	}

	public static class CategoryColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI,
				CATEGORY);

		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String LAYER = "layer";
		public static final String GENDER = "gender";
		public static final String IMAGE = "image";
		public static final String COLOR = "color";
		public static final String REQUIRED = "required";
		public static final String SORT = "sort";

	}

	/**
	 * PART is a compile-time constant declared further down, which is why it can be used here.
	 */
	public static class PartColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI,
				PART);

		public static final String ID = "id";
		public static final String CATEGORY_ID = "category_id";
		public static final String GENDER = "gender";
		public static final String FRONT_IMAGE = "front_image";
		public static final String FRONT_LAYER = "front_layer";
		public static final String FRONT_THUMBNAIL = "front_thumbnail";
		public static final String BACK_THUMBNAIL = "back_thumbnail";

		public static final String BACK_IMAGE = "back_image";
		public static final String BACK_LAYER = "back_layer";
		public static final String IS_DEFAULT = "is_default";
		public static final String ORDER_X = "order_x";
		public static final String ORDER_Y = "order_y";
		public static final String FRONT_R_X = "front_r_x";
		public static final String FRONT_R_Y = "front_r_y";
		public static final String BACK_R_X = "back_r_x";
		public static final String BACK_R_Y = "back_r_y";

		public static final String FRONT_T_X = "front_t_x";
		public static final String FRONT_T_Y = "front_t_y";
		public static final String BACK_T_X = "back_t_x";
		public static final String BACK_T_Y = "back_t_y";
	}
    /**
     * Repeats each column name of PartColumns but has no CONTENT_URI. The two classes share no
     * constants, so a renamed column must be changed in both.
     */
    public static class PartDetailColumns implements BaseColumns {

        public static final String ID = "id";
        public static final String CATEGORY_ID = "category_id";
        public static final String GENDER = "gender";
        public static final String FRONT_IMAGE = "front_image";
        public static final String FRONT_LAYER = "front_layer";
        public static final String FRONT_THUMBNAIL = "front_thumbnail";
        public static final String BACK_THUMBNAIL = "back_thumbnail";
        public static final String BACK_IMAGE = "back_image";
        public static final String BACK_LAYER = "back_layer";
        public static final String IS_DEFAULT = "is_default";
        public static final String ORDER_X = "order_x";
        public static final String ORDER_Y = "order_y";
        public static final String FRONT_R_X = "front_r_x";
        public static final String FRONT_R_Y = "front_r_y";
        public static final String BACK_R_X = "back_r_x";
        public static final String BACK_R_Y = "back_r_y";

        public static final String FRONT_T_X = "front_t_x";
        public static final String FRONT_T_Y = "front_t_y";
        public static final String BACK_T_X = "back_t_x";
        public static final String BACK_T_Y = "back_t_y";
    }
	public static class CategoryFileColumns implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, CATEGORY_FILE);

		/**
		 * Unlike the "id" constants of the other column classes, this is "_id", the same text as
		 * the inherited BaseColumns._ID.
		 */
		public static final String ID = "_id";

		public static final String NAME = "name";

		public static final String PART_LIST = "part_list";

		public static final String DATE = "date";

		public static final String GENDER = "gender";

		public static final String CURRENT = "current";

		public static final String VERSION = "version";
	}

	/**
	 * Every name carries a "user_" prefix, so these strings differ from CardColumns' ID and
	 * EXPRESSION_ID.
	 */
	public static class UserCardColumns implements BaseColumns {
		public static final String CARD_ID = "user_card_id";

		public static final String HEAD_ID = "user_head_id";

		public static final String CARD_TEXT = "user_card_text";

		public static final String EXPRESSION_ID = "user_expression_id";
	}

	public static class HotWordColumns implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI,
				HOT_WORDS);

		public static final String WORD = "word";

		public static final String TYPE = "type";

		public static final String RANK = "rank";
	}

	/**
	 * The path segment is the literal "mood" rather than a named constant, so a change to that
	 * segment is made here.
	 */
	public static class MoodColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI,
				"mood");
		public static final String ID = "id";
		public static final String DOCUMENTS = "documents";
		public static final String AUDIO = "audio";
	}

	public static class TypeColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI,"");
		public static final String ID = "id";
		public static final String TYPE = "type";
	}

	public static final String DEFAULT_NAME = "default";

	public static final String CODE_ONE = "1";
	public static final String CODE_TWO = "2";
	public static final int LARGE_WIDTH = 864;
	public static final int LARGE_HEIGHT = 864;
	public static final int SMALL_WIDTH = 360;
	public static final int SMALL_HEIGHT = 360;

	public static final int STATUS_ONE = 1;
	public static final int MAX_LEVEL = 7;

	public static final int INVALID_ID = -1;
	public static final String LOCK = "lock";
	public static final int ERROR_CODE = -10000;

	public static final String REQUEST_METHOD_GET = "GET";
	public static final int CONNECT_TIMEOUT = 20000;
	public static final int READ_TIMEOUT = 60000;

	/**
	 * Keys that pair a card id, its text and its expression id. CARD_ID_KEY has the same text as
	 * CardTextColumns.CARD_ID.
	 */
	public static final String CARD_ID_KEY = "card_id";
	public static final String CARD_TEXT_KEY = "card_text";
	public static final String CARD_EXPRESSION_ID_KEY = "card_expression_id";

	public static final String NICK_NAME_KEY = "nickName";

	public static final String SAVE_ACTION = "save";

	public static final String TEST = "test";

	public static final int ACTION_NONE = 0;
	public static final int ACTION_ONE = 1;

	// key for the mood type column
	public static final String MOOD_TYPE = "mood_type";
	/**
	 * The values stored under the MOOD_TYPE key; the three codes run from 0 to 2.
	 */
	public static final int MOOD_TYPE_0 = 0;
	public static final int MOOD_TYPE_1 = 1;
	public static final int MOOD_TYPE_2 = 2;

	/**
	 * PART_TYPE has the same text, "part", as the PART path segment below; the other two add a
	 * one-letter prefix to it.
	 */
	public static final String PART_TYPE = "part";
	public static final String W_PART_TYPE = "wpart";
	public static final String M_PART_TYPE = "mpart";

	// path segments
	public static final String PART = "part";
	/**
	 * Like PART, these are compile-time constants, which lets the CONTENT_URI fields above use
	 * them even though they are declared later.
	 */
	public static final String CATEGORY = "category";
	public static final String CARD = "card";
	public static final String TAG_CARD = "tagCard";

	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";
	
	public static final String NULL_BY_USER = "NULL_BY_USER";
	
	public static final int FLAG_OFF = 0;
	public static final int FLAG_ON = 1;

	/**
	 * Three separate database files, each paired with the version constant below it;
	 * EMOTION_DB_NAME is at version 4 while the other two are at 1.
	 */
	public static final String DB_NAME = "emotionAPP.db";
	public static final int DB_VERSION = 1;
	
	public static final String TEMP_DB_NAME = "temp_amigoEmotion.db";
	public static final int TEMP_DB_VERSION = 1;
	
	public static final String EMOTION_DB_NAME = "amigoEmotion.db";
	public static final int EMOTION_DB_VERSION = 4;
	
	/**
	 * One comma-separated string rather than an array, so a reader has to split it on "," to get
	 * the single ids.
	 */
	public static final String ID_LIST = "3,4,5,6,8";
	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	
	public static final String PIC_DIR_NAME = "emotion_pic";
	/**
	 * Starts and ends with the platform separator; with "/" it reads "/emotion_pic/font/", so a
	 * caller puts a root directory before it and a file name after it without adding separators.
	 */
	public static final String FONT_PATH = File.separator + PIC_DIR_NAME + File.separator + "font"
			+ File.separator;
	public static final String MIAOWU_TEMP = "miaowutemp";
	
	public static final String MIAOWU = "miaowu";
	
	public static final String USER_VALUE = "user";
}
