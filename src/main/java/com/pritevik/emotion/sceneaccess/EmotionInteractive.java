/*
 * Reads and writes the emotion editor's content-provider data (sticker categories, head parts,
 * saved head sets, cards and hot words), and starts file downloads that either reuse a cached file
 * or hand a fresh temp file to DownloadManager. One process-wide instance keeps an application
 * context, which the download helpers, toasts, HeadPartsDb and EmotionProvider all depend on. Each
 * query method follows the same pattern: query the resolver only if it is non-null, map each row
 * into a model object, log and swallow any exception, close the cursor in finally, and return
 * whatever was collected. Most public methods are synchronized on the instance, so their queries
 * run one at a time across threads.
 */
package com.pritevik.emotion.sceneaccess;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;

import com.pritevik.emotion.R;
import com.pritevik.emotion.data.EmotionContract;
import com.pritevik.emotion.data.EmotionProvider;
import com.pritevik.emotion.db.expression.HeadPartsDb;
import com.pritevik.emotion.download.DownloadManager;
import com.pritevik.emotion.download.DownloadUtils;
import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.model.ImageItem;
import com.pritevik.emotion.model.StickerInfo;
import com.pritevik.emotion.model.SyncRecord;
import com.pritevik.emotion.model.TagInfo;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * The methods build HashMap<Integer, ...> results instead of SparseArray; this annotation silences
 * the lint warning about that choice for the whole class.
 */
@SuppressLint("UseSparseArrays")
public class EmotionInteractive {

    /**
     * Holds the application context. It is null only when the first getInstance call passed null,
     * and the singleton then keeps that null, because later calls never replace the instance.
     */
    private Context context;
    private final String TAG = "EmotionInteractive";
    private static EmotionInteractive instance;

    /**
     * Gender codes that are spliced into the SQL selections. The ForMale queries match gender 1 or
     * 2, the ForFemale queries match 0 or 2, and 2 is included on both sides.
     */
    public static final int GENDER_NEUTRAL = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_BOTH = 2;

    /**
     * Delimiter between the part ids stored in a set's part_list column; loadPartsByIds splits on
     * it.
     */
    public static final String SEPARATOR = ";";

    private final String[] sceneColumns = new String[]{
            // Scene
            "id",
            "mood_id",
            "gender",
            "name",
            "rank"
    };
    private final String[] cardColumns = new String[]{
            "id",
            "mood_id",
            "gender",
            "name",
            "cards"
    };


    /**
     * Keeps only the application context, so the long-lived singleton does not hold on to the
     * Activity or Service that happened to call first.
     */
    private EmotionInteractive(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Creates the instance lazily under the class lock, so two threads cannot build two copies.
     * The context argument only matters on the very first call.
     */
    public synchronized static EmotionInteractive getInstance(Context context) {
        if (instance == null) {
            instance = new EmotionInteractive(context);
        }
        return instance;
    }

    /**
     * 获取图层图片
     *
     * @return 图层
     */
    public synchronized HashMap<Integer, ArrayList<HeadPart>> queryPartGroupsForMale(
            ContentResolver resolver) {
        // Builds the selection "gender = 1 or gender = 2". The sort groups rows by category_id,
        // then by id; is_default desc only orders rows that share both category_id and id.
        StringBuilder selection = new StringBuilder();
        selection.append("gender = ");
        selection.append(EmotionInteractive.GENDER_MALE);
        selection.append(" or gender = ");
        selection.append(EmotionInteractive.GENDER_BOTH);
        String sortOrder = "category_id asc,id asc,is_default desc";
        return queryPartGroups(resolver, selection.toString(), sortOrder);
    }

    /**
     * 获取图层表情
     *
     * @return 图层
     */
    public synchronized ArrayList<StickerInfo> queryCategoriesForFemale(ContentResolver resolver) {
        // Builds the selection "gender = 0 or gender = 2". Rows come back in ascending layer
        // order, and readCategories appends them in that order.
        StringBuilder selection = new StringBuilder();
        selection.append("gender = ");
        selection.append(EmotionInteractive.GENDER_NEUTRAL);
        selection.append(" or gender = ");
        selection.append(EmotionInteractive.GENDER_BOTH);
        String sortOrder = "layer asc";

        // A fresh list is passed in, so every call returns a new list that the caller owns.
        return readCategories(resolver, new ArrayList<StickerInfo>(),
                selection.toString(), sortOrder);
    }

    /**
     * Appends one StickerInfo per category row to the caller's list and returns that same list. If
     * an exception stops the loop part way, the rows read before the failure stay in the list.
     */
    private synchronized ArrayList<StickerInfo> readCategories(ContentResolver resolver,
                                                           ArrayList<StickerInfo> categoryList, String selection, String sort_order) {
        Cursor cursor = null;
        try {
            if (resolver != null) {
                // A null projection returns every column, which the getColumnIndexOrThrow lookups
                // below rely on. The selection and sort order are passed through unchanged.
                cursor = resolver.query(EmotionContract.CategoryColumns.CONTENT_URI,
                        null, selection, null, sort_order);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent.
                    // The catch below absorbs it, which ends the loop with a partial list.
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
                    String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                    String color = cursor.getString(cursor.getColumnIndexOrThrow("color"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    int layer = cursor.getInt(cursor.getColumnIndexOrThrow("layer"));
                    int required = cursor.getInt(cursor.getColumnIndexOrThrow("required"));

                    StickerInfo model = new StickerInfo();
                    model.setId(id);
                    model.setGender(gender);
                    model.setName(name);
                    model.setImage(image);
                    model.setColor(color);
                    model.setLayer(layer);
                    model.setRequired(required);

                    categoryList.add(model);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSceneListFromDB error");
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return categoryList;
    }

    /**
     * A null selection matches every category row, whatever its gender, and the rows are still
     * ordered by layer.
     */
    public synchronized ArrayList<StickerInfo> queryAllCategories(ContentResolver resolver) {
        String sortOrder = "layer asc";
        return readCategories(resolver, new ArrayList<StickerInfo>(), null,
                sortOrder);
    }

    /**
     * Same selection as the male part queries (gender 1 or 2), applied to the category table and
     * sorted by layer.
     */
    public synchronized ArrayList<StickerInfo> queryCategoriesForMale(
            ContentResolver resolver) {
        StringBuilder selection = new StringBuilder();
        selection.append("gender = ");
        selection.append(EmotionInteractive.GENDER_MALE);
        selection.append(" or gender = ");
        selection.append(EmotionInteractive.GENDER_BOTH);
        String sortOrder = "layer asc";

        return readCategories(resolver, new ArrayList<StickerInfo>(),
                selection.toString(), sortOrder);
    }

    /**
     * 返回Cartoon相应部位的图层
     */
    public synchronized HashMap<Integer, Integer> queryLayerMap(
            ContentResolver resolver) {
        // Maps each part id to its layer. If the same id appears in several rows, the last row
        // read overwrites the earlier ones. With a null resolver, or on an exception, the map is
        // empty or partial.
        Cursor cursor = null;
        HashMap<Integer, Integer> partLayer = new HashMap<Integer, Integer>();
        try {
            if (resolver != null) {
                cursor = resolver.query(EmotionContract.PartColumns.CONTENT_URI,
                        null, null, null, null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int layer = cursor.getInt(cursor.getColumnIndexOrThrow("layer"));

                    partLayer.put(id, layer);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSceneListFromDB error");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return partLayer;
    }


    /**
     * @param sceneid 场景id
     * @return 场景下主题宝数量
     */
    public synchronized int countCardsInScene(int sceneid, ContentResolver resolver) {
        // Thin public wrapper; the whole count is computed by queryCardCount.
        return queryCardCount(sceneid, resolver);
    }

    /**
     * 场景下主题宝数量
     *
     * @param scene_id 场景id
     * @return 场景下主题宝数量
     */
    private synchronized int queryCardCount(int scene_id, ContentResolver resolver) {
        // scene_id is an int, so concatenating it yields a valid numeric literal without any
        // quoting, e.g. "scene_id = 7".
        String selection = "scene_id = " + scene_id;

        Cursor cursor = null;
        try {
            if (resolver != null) {
                // The rank DESC sort has no effect on the result, because only the row count is
                // used.
                cursor = resolver.query(EmotionContract.CardColumns.CONTENT_URI,
                        null, selection, null, "rank DESC");
            }
            // The count is read before finally closes the cursor. A null resolver gives 0 here,
            // and the 0 returned after the try is reached only when an exception occurs.
            return cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            Log.e(TAG, "getCardListCount error");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * 获取图层图片
     *
     * @return 图层
     */
    public synchronized HashMap<Integer, ArrayList<HeadPart>> queryPartGroupsForFemale(
            ContentResolver resolver) {
        // Selects gender 0 or 2, the same filter as queryCategoriesForFemale, but it groups part
        // rows through queryPartGroups.
        StringBuilder selection = new StringBuilder();
        selection.append("gender = ");
        selection.append(EmotionInteractive.GENDER_NEUTRAL);
        selection.append(" or gender = ");
        selection.append(EmotionInteractive.GENDER_BOTH);
        String sortOrder = "category_id asc,id asc,is_default desc";
        return queryPartGroups(resolver, selection.toString(), sortOrder);
    }

    /**
     * 获取图层图片
     *
     * @return 图层
     */
    private synchronized HashMap<Integer, ArrayList<HeadPart>> queryPartGroups(ContentResolver resolver,
                                                                               String selection, String sortOrder) {
        // Groups full HeadPart models by category_id, keeping the cursor's sort order inside each
        // list. For example, rows (category 3, id 10), (3, 11), (5, 2) become {3: [10, 11], 5:
        // [2]}.
        Cursor cursor = null;

        HashMap<Integer, ArrayList<HeadPart>> partGroups = new HashMap<Integer, ArrayList<HeadPart>>();
        try {
            if (resolver != null) {
                cursor = resolver.query(EmotionContract.PartColumns.CONTENT_URI,
                        null, selection, null, sortOrder);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
                    int gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
                    String frontImage = cursor.getString(cursor.getColumnIndexOrThrow("front_image"));
                    int frontLayer = cursor.getInt(cursor.getColumnIndexOrThrow("front_layer"));
                    String backImage = cursor.getString(cursor.getColumnIndexOrThrow("back_image"));
                    int backLayer = cursor.getInt(cursor.getColumnIndexOrThrow("back_layer"));
                    String frontThumbnail = cursor.getString(cursor.getColumnIndexOrThrow("front_thumbnail"));
                    String backThumbnail = cursor.getString(cursor.getColumnIndexOrThrow("back_thumbnail"));

                    HeadPart model = new HeadPart();
                    model.setId(id);
                    // Column-to-field mapping shared with queryParts and queryFirstPart: gender
                    // goes to groupId, category_id to type, the layer columns to frontId and
                    // backId, and the thumbnail columns to the retina image fields.
                    model.setGroupId(gender);
                    model.setType(categoryId);
                    model.setFrontImage(frontImage);
                    model.setFrontId(frontLayer);
                    model.setBackImage(backImage);
                    model.setBackId(backLayer);
                    model.setFrontRetinaImage(frontThumbnail);
                    model.setBackRetinaImage(backThumbnail);

                    // The first row of a category creates its list and later rows append to it, so
                    // no list in the result is ever empty.
                    if (partGroups.get(categoryId) != null) {
                        partGroups.get(categoryId).add(model);
                    } else {
                        ArrayList<HeadPart> newGroup = new ArrayList<HeadPart>();
                        newGroup.add(model);
                        partGroups.put(categoryId, newGroup);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSceneListFromDB error");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return partGroups;
    }

    /**
     * 获取图层图片
     *
     * @return 图层
     */
    public synchronized HashMap<Integer, ArrayList<Integer>> queryPartIdGroupsForMale(
            ContentResolver resolver) {
        // Same gender-1-or-2 selection and sort as queryPartGroupsForMale, but the result holds
        // only part ids per category.
        StringBuilder selection = new StringBuilder();
        selection.append("gender = ");
        selection.append(EmotionInteractive.GENDER_MALE);
        selection.append(" or gender = ");
        selection.append(EmotionInteractive.GENDER_BOTH);
        String sortOrder = "category_id asc,id asc,is_default desc";
        return queryPartIdGroups(resolver, selection.toString(), sortOrder);
    }
    /**
     * Gender-0-or-2 counterpart of queryPartIdGroupsForMale, with the same sort order.
     */
    public synchronized HashMap<Integer, ArrayList<Integer>> queryPartIdGroupsForFemale(
            ContentResolver resolver) {
        StringBuilder selection = new StringBuilder();
        selection.append("gender = ");
        selection.append(EmotionInteractive.GENDER_NEUTRAL);
        selection.append(" or gender = ");
        selection.append(EmotionInteractive.GENDER_BOTH);
        String sortOrder = "category_id asc,id asc,is_default desc";
        return queryPartIdGroups(resolver, selection.toString(), sortOrder);
    }
    /**
     * 获取图层图片
     *
     * @return 图层
     */
    private synchronized HashMap<Integer, ArrayList<Integer>> queryPartIdGroups(ContentResolver resolver,
                                                                                String selection, String sortOrder) {
        // Same grouping as queryPartGroups, but it reads only id and category_id. For example,
        // rows (3, 10), (3, 11) give {3: [10, 11]}.
        Cursor cursor = null;
        HashMap<Integer, ArrayList<Integer>> partGroups = new HashMap<Integer, ArrayList<Integer>>();
        try {
            if (resolver != null) {
                cursor = resolver.query(EmotionContract.PartColumns.CONTENT_URI,
                        null, selection, null, sortOrder);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));

                    if (partGroups.get(categoryId) != null) {
                        partGroups.get(categoryId).add(id);
                    } else {
                        ArrayList<Integer> newGroup = new ArrayList<Integer>();
                        newGroup.add(id);
                        partGroups.put(categoryId, newGroup);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSceneListFromDB error");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return partGroups;
    }
    /**
     * Passes a null file name, so downloadSingleFile looks up and creates the cached file from the
     * URL alone. The Message is delivered when the download finishes or fails.
     */
    public void downloadFileWithMessage(
            DownloadManager.ResultListener listener, String url, Message param) {
        Log.v("EmotionCardEditView", "downLoadFile url:" + url);
        downloadSingleFile(listener, url, param, null);
    }

    /**
     * 有缓存功能的下載
     *
     * @param listener 下载结果监听器
     * @param url 下载文件的url
     * @param name 下载文件的name
     */
    public void downloadFileCached(DownloadManager.ResultListener listener,
                                   String url, String name) {
        // Has three outcomes. A null URL is reported through notifyError. A cached file is
        // returned at once as a success. Otherwise a temp file is created and DownloadManager
        // fetches the URL into it, or, if creation fails, a failure result is sent.
        if (url != null) {
            File file = DownloadUtils.findCachedFileByUrl(url, name);
            if (file == null) {
                file = DownloadUtils.createTempFileForUrl(url, name);
                if (file == null) {
                    // 文件创建失败
                    DownloadManager.Result result = new DownloadManager.Result(null, false, url);
                    // Failure results carry resultCode 3, the same code notifyDownloadFailed sets.
                    result.resultCode = 3;
                    if (listener != null) {
                        listener.onResult(result);
                    }
                } else {
                    Log.i(TAG, "downLoadFileData file=" + file.toString());
                    DownloadManager.getInstance(context).fetchUrl(listener, url,
                            file.toString());
                }

            } else {
                // On a cache hit the listener is called synchronously on the caller's thread,
                // before this method returns, and no fetch happens.
                DownloadManager.Result result = new DownloadManager.Result(null, true, file);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        } else {
            // Only a null URL reaches this branch; an empty but non-null URL goes through the
            // cache lookup above.
            DownloadManager.getInstance(context).notifyError(listener);
        }
    }

    /**
     * 获取表情内容
     */
    public synchronized ArrayList<StickerInfo> queryCategories(ContentResolver resolver) {
        // Reads the same category rows as readCategories, but with no selection and no sort order,
        // and it does not read the required column, so required keeps whatever default StickerInfo
        // gives it.
        ArrayList<StickerInfo> categoryList = new ArrayList<StickerInfo>();
        Cursor cursor = null;

        try {
            if (resolver != null) {
                cursor = resolver.query(EmotionContract.CategoryColumns.CONTENT_URI,
                        null, null, null, null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
                    String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                    String color = cursor.getString(cursor.getColumnIndexOrThrow("color"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    int layer = cursor.getInt(cursor.getColumnIndexOrThrow("layer"));

                    StickerInfo model = new StickerInfo();

                    model.setId(id);
                    model.setGender(gender);
                    model.setName(name);
                    model.setImage(image);
                    model.setColor(color);
                    model.setLayer(layer);

                    categoryList.add(model);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSceneListFromDB error");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categoryList;
    }
    /**
     * @param listener 下载结果监听器
     * @param url 下載文件的url
     */
    public void downloadFile(
            DownloadManager.ResultListener listener, String url) {
        // Delegates to downloadFileCached with no file name; it takes no Message, so results
        // arrive only through the listener.
        downloadFileCached(listener, url, null);
    }
    public synchronized ArrayList<SyncRecord> queryEditRecords(
            ContentResolver resolver) {
        // Turns each saved-set row, oldest date first, into a SyncRecord. The row order matters
        // because the version field is derived from it.
        ArrayList<SyncRecord> editSetList = new ArrayList<SyncRecord>();
        Cursor cursor = null;
        try {
            if (resolver != null) {
                cursor = resolver.query(
                        EmotionContract.CategoryFileColumns.CONTENT_URI, null, null,
                        null, "date asc");
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Saved sets use the _id column as their key, while the category and part
                    // tables use id.
                    int sync_id = cursor.getInt(cursor
                            .getColumnIndexOrThrow("_id"));
                    String editset_name = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("name"));
                    String part_list = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("part_list"));
                    int gender = cursor.getInt(cursor
                            .getColumnIndexOrThrow("gender"));
                    long date = cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow("date"));
                    // The record's version is its 0-based row index in "date asc" order, so the
                    // oldest saved set gets 0 and the newest gets count - 1.
                    int version = cursor.getPosition();

                    SyncRecord record = new SyncRecord();
                    record.setId(sync_id);
                    record.setName(editset_name);
                    record.setGender(gender);
                    record.setPartList(part_list);
                    record.setDate(date);
                    record.setVersion(version);

                    editSetList.add(record);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSceneListFromDB error");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return editSetList;
    }
    public synchronized ArrayList<HeadConfig> queryEditSetsWithParts(
            ContentResolver resolver) {
        // Works in two steps: it first loads every saved set, then fills each set's parts by
        // resolving the ids in its part_list through HeadPartsDb.
        ArrayList<HeadConfig> editSetList = queryEditSets(resolver);

        for (int i = 0; i < editSetList.size(); i++) {
            HeadConfig editSet = editSetList.get(i);
            // part_list comes from the cursor, so a null column value reaches loadPartsByIds as
            // null.
            String partIds = editSet.getData();

            ArrayList<HeadPart> parts = loadPartsByIds(resolver, partIds);
            // The part list is assigned directly to the public field, replacing any earlier value.
            editSet.parts = parts;

        }

        return editSetList;
    }

    /**
     * 读取所有套装
     */
    private ArrayList<HeadConfig> queryEditSets(ContentResolver resolver) {
        // Not synchronized itself; in this class it is called only from queryEditSetsWithParts,
        // which already holds the instance lock. Unlike queryEditRecords, it also reads the
        // current column.
        ArrayList<HeadConfig> editSetList = new ArrayList<HeadConfig>();
        Cursor cursor = null;
        try {
            if (resolver != null) {
                cursor = resolver.query(
                        EmotionContract.CategoryFileColumns.CONTENT_URI, null, null,
                        null, "date asc");
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int sync_id = cursor.getInt(cursor
                            .getColumnIndexOrThrow("_id"));
                    String editset_name = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("name"));
                    String part_list = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("part_list"));
                    int gender = cursor.getInt(cursor
                            .getColumnIndexOrThrow("gender"));
                    long date = cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow("date"));
                    // The current flag is copied as a raw int, with no check of its value.
                    int isCurrent = cursor.getInt(cursor
                            .getColumnIndexOrThrow("current"));

                    HeadConfig model = new HeadConfig();
                    model.setId(sync_id);
                    model.setName(editset_name);
                    model.setSex(gender);
                    model.setData(part_list);
                    model.setTime(date);
                    model.setCurrent(isCurrent);

                    editSetList.add(model);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSceneListFromDB error");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return editSetList;
    }

    /**
     * 套装 - 获取套装中的配件
     */
    private ArrayList<HeadPart> loadPartsByIds(ContentResolver resolver,
                                               String partIds) {
        // The split follows String.split rules. "12;7;30" gives three ids in that order, a
        // trailing separator such as "12;7;" gives only two, and "" gives one empty id.
        String[] ids = partIds.split(SEPARATOR);
        int length = ids.length;
        ArrayList<HeadPart> parts = new ArrayList<HeadPart>();
        for (int i = 0; i < length; i++) {
            String id = ids[i];
            // Each part is looked up through HeadPartsDb with the stored context, not through the
            // resolver argument. Every lookup result is added as returned, with no filtering.
            HeadPart part = HeadPartsDb.getInstance(context).getPartById(id);
            parts.add(part);
        }
        return parts;

    }

    /**
     * 获取最新保存的套装名称
     *
     * @return 最新保存的套装名称，若无，则返回""
     */
    public synchronized String queryLatestSetName(ContentResolver resolver) {
        // The cursor is sorted date ascending and the loop overwrites name on every row, so the
        // value left is the newest set's name. An empty table, a null resolver or an exception
        // leaves "".
        String name = "";
        Cursor cursor = null;

        try {
            if (resolver != null) {
                cursor = resolver.query(
                        EmotionContract.CategoryFileColumns.CONTENT_URI, null, null,
                        null, "date asc");
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    name = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("name"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSceneListFromDB error");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return name;

    }

    /**
     * 获取最新保存的套装性别
     *
     * @return 最新保存的套装性别，若无，则返回3
     */
    public synchronized int queryLatestSetGender(ContentResolver resolver) {
        // Uses the opposite approach from queryLatestSetName: it sorts date descending and reads
        // only the first row to get the newest set's gender.
        int gender = 3;
        Cursor cursor = null;

        try {
            if (resolver != null) {
                cursor = resolver.query(
                        EmotionContract.CategoryFileColumns.CONTENT_URI, null, null,
                        null, "date desc");
            }
            // moveToNext is false on an empty table, which keeps the default of 3.
            if (cursor != null && cursor.moveToNext()) {
                gender = cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow("gender"));
            }
        } catch (Exception e) {
            Log.e(TAG, "getSceneListFromDB error");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return gender;
    }

    public synchronized ArrayList<HeadPart> queryParts(ContentResolver resolver,
                                                       String selection, String sortOrder) {
        // General part query in which the caller supplies both the SQL selection and the sort
        // order. It uses the same row-to-HeadPart mapping as queryPartGroups, but returns one flat
        // list.
        ArrayList<HeadPart> parts = new ArrayList<HeadPart>();
        Cursor cursor = null;
        try {
            if (resolver != null) {
                cursor = resolver.query(EmotionContract.PartColumns.CONTENT_URI,
                        null, selection, null, sortOrder);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
                    int gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
                    String frontImage = cursor.getString(cursor.getColumnIndexOrThrow("front_image"));
                    int frontLayer = cursor.getInt(cursor.getColumnIndexOrThrow("front_layer"));
                    String backImage = cursor.getString(cursor.getColumnIndexOrThrow("back_image"));
                    int backLayer = cursor.getInt(cursor.getColumnIndexOrThrow("back_layer"));
                    String frontThumbnail = cursor.getString(cursor.getColumnIndexOrThrow("front_thumbnail"));
                    String backThumbnail = cursor.getString(cursor.getColumnIndexOrThrow("back_thumbnail"));

                    HeadPart model = new HeadPart();
                    model.setId(id);
                    model.setGroupId(gender);
                    model.setType(categoryId);
                    model.setFrontImage(frontImage);
                    model.setFrontId(frontLayer);
                    model.setBackImage(backImage);
                    model.setBackId(backLayer);
                    model.setFrontRetinaImage(frontThumbnail);
                    model.setBackRetinaImage(backThumbnail);

                    parts.add(model);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSceneListFromDB error");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return parts;
    }

    public synchronized HeadPart queryPartById(ContentResolver resolver, int id) {
        // The int is formatted straight into the selection, e.g. "id=42".
        String selection = "id=" + String.valueOf(id);
        return queryFirstPart(resolver, selection, null);
    }

    /**
     * The loop replaces part on every row, so the method returns the part built from the last row
     * in cursor order. It returns null when nothing matches, when the resolver is null, or when an
     * exception occurs.
     */
    public synchronized HeadPart queryFirstPart(ContentResolver resolver, String selection,
                                                String sortOrder) {
        HeadPart part = null;
        Cursor cursor = null;
        try {
            if (resolver != null) {
                cursor = resolver.query(EmotionContract.PartColumns.CONTENT_URI,
                        null, selection, null, sortOrder);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
                    int gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
                    String frontImage = cursor.getString(cursor.getColumnIndexOrThrow("front_image"));
                    int frontLayer = cursor.getInt(cursor.getColumnIndexOrThrow("front_layer"));
                    String backImage = cursor.getString(cursor.getColumnIndexOrThrow("back_image"));
                    int backLayer = cursor.getInt(cursor.getColumnIndexOrThrow("back_layer"));
                    String frontThumbnail = cursor.getString(cursor.getColumnIndexOrThrow("front_thumbnail"));
                    String backThumbnail = cursor.getString(cursor.getColumnIndexOrThrow("back_thumbnail"));

                    part = new HeadPart();
                    part.setId(id);
                    part.setGroupId(gender);
                    part.setType(categoryId);
                    part.setFrontImage(frontImage);
                    part.setFrontId(frontLayer);
                    part.setBackImage(backImage);
                    part.setBackId(backLayer);
                    part.setFrontRetinaImage(frontThumbnail);
                    part.setBackRetinaImage(backThumbnail);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSceneListFromDB error");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return part;
    }


    /**
     * @param listener    下载结果监听器
     * @param url         下载文件的url
     * @param handleParam 下载完成后发送的消息
     * @param fileName    下载文件的name
     */
    public void downloadSingleFile(DownloadManager.ResultListener listener,
                                   String url, Message handleParam, String fileName) {
        // Delivers the outcome twice: once to the listener and once through the optional Message.
        // The Message's obj is null on failure, or an ImageItem holding the file and URL on
        // success.
        Log.i(TAG, "downLoadSingleFile url=" + url);
        if (EmotionUtils.isEmptyString(url)) {
            /** URL为空 直接返回 */
            DownloadManager.getInstance(context).notifyError(listener);

            if (handleParam != null) {
                // 等待下载网络文件的对象不为空时
                handleParam.obj = null;
                handleParam.sendToTarget();
            }
            return;
        }

        // First looks for an existing cached file for this URL and name; a hit skips the network
        // entirely.
        File file = DownloadUtils.findCachedFileByUrl(url, fileName);
        Log.i(TAG, "downLoadFileData file=" + file);
        if (file == null) {
            file = DownloadUtils.createTempFileForUrl(url, fileName);
            if (file == null) {
                // 文件创建失败
                String toastMsg = context.getResources().getString(
                        R.string.emtion_card_SD_not_FOUND);
                ToastUtils.showToast(context, toastMsg);

                notifyDownloadFailed(listener, url, handleParam);
            } else {
                // DownloadManager takes over here: it fetches the URL into the temp file and sends
                // handleParam once the fetch completes.
                DownloadManager.getInstance(context).fetchUrlAndSend(listener,
                        url, handleParam, file.toString());
            }
        } else {
            notifyDownloaded(listener, handleParam, file, url);
        }

    }


    private void recycleMessage(Message param) {
        if (param != null) {
            param.recycle();
            System.gc();
        }
    }

    /**
     * Reports a ready file. The listener gets a success result with the file, and the Message
     * carries an ImageItem whose path is the source URL. The listener is always notified before
     * the Message is sent.
     */
    private void notifyDownloaded(DownloadManager.ResultListener listener, Message param, File file,
                                  String url) {
        DownloadManager.Result result = new DownloadManager.Result(null, true, file);
        if (listener != null) {
            listener.onResult(result);
        }

        if (param != null) {
            ImageItem item = new ImageItem();
            item.setFile(file);
            item.setPath(url);

            param.obj = item;
            // sendToTarget delivers the Message to the Handler it was obtained from, so the
            // Message must have a target Handler set.
            param.sendToTarget();
        }
    }

    private void notifyDownloadFailed(DownloadManager.ResultListener listener, String url,
                                      Message param) {
        // The failure result carries the URL rather than a file, along with resultCode 3. The
        // Message is sent with a null obj so its receiver can detect the failure.
        DownloadManager.Result result = new DownloadManager.Result(null, false, url);
        result.resultCode = 3;
        if (listener != null) {
            listener.onResult(result);
        }

        if (param != null) {
            param.obj = null;
            param.sendToTarget();
        }
    }

    /**
     * 热词查询
     */
    public synchronized ArrayList<TagInfo> queryHotWords() {
        // Bypasses the ContentResolver and queries a new EmotionProvider instance directly with
        // raw SQL. readHotWords is responsible for closing the returned cursor.
        EmotionProvider provider = new EmotionProvider(context);
        Cursor cursor = provider.rawQuery(buildHotWordsSql(), null);
        return readHotWords(cursor);
    }

    private String buildHotWordsSql() {
        // distinct collapses rows that share the same word, type and rank, but the same word with
        // a different type or rank still appears more than once.
        return "select distinct hotWords.word,hotWords.type,hotWords.rank from hotWords";
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows, so callers must
     * check for null. An empty cursor is closed before returning.
     */
    private synchronized ArrayList<TagInfo> readHotWords(Cursor cursor) {
        ArrayList<TagInfo> hotWordsList = null;
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                hotWordsList = new ArrayList<TagInfo>();
                try {
                    while (cursor.moveToNext()) {
                        String word = cursor.getString(cursor
                                .getColumnIndexOrThrow("word"));
                        int type = cursor.getInt(cursor
                                .getColumnIndexOrThrow("type"));
                        int rank = cursor.getInt(cursor
                                .getColumnIndexOrThrow("rank"));
                        TagInfo hotWords = new TagInfo();
                        hotWords.setName(word);
                        hotWords.setType(type);
                        hotWords.setRank(rank);
                        hotWordsList.add(hotWords);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
        return hotWordsList;
    }

    private String buildSceneIdSql(String topic) {
        if (!EmotionUtils.isEmptyString(topic)) {
            return "select distinct scene.id from scene where scene.name like "
                    + topic;
        } else {
            return "select distinct scene.id from scene";
        }
    }

    private synchronized ArrayList<EmotionItem> readSceneCards(
            Set<Integer> cardSet, Cursor cursor) {
        ArrayList<EmotionItem> cardList = null;
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                cardList = new ArrayList<EmotionItem>();
                try {
                    // 遍历接口返回的结果
                    boolean run = true;
                    while (run) {
                        run = cursor.moveToNext();
                        if (!run) {
                            break;
                        }
                        EmotionItem item = readCard(cursor);
                        if (cardSet.add(item.getId())) {
                            cardList.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
        return cardList;
    }

    private EmotionItem readCard(Cursor cursor)
            throws IllegalArgumentException {
        // 获取Card
        int cardId = cursor.getInt(cursor
                .getColumnIndexOrThrow("id"));
        int ct_type = cursor.getInt(cursor
                .getColumnIndexOrThrow("mood_id"));
        int scene_id = cursor.getInt(cursor
                .getColumnIndexOrThrow("scene_id"));
        String text = cursor.getString(cursor
                .getColumnIndexOrThrow("text"));
        String font = cursor.getString(cursor
                .getColumnIndexOrThrow("font"));
        int size = cursor.getInt(cursor
                .getColumnIndexOrThrow("size"));
        String color = cursor.getString(cursor
                .getColumnIndexOrThrow("color"));
        int width = cursor.getInt(cursor
                .getColumnIndexOrThrow("width"));
        int length = cursor.getInt(cursor
                .getColumnIndexOrThrow("length"));
        String position = cursor.getString(cursor
                .getColumnIndexOrThrow("position"));
        int gender = cursor.getInt(cursor
                .getColumnIndexOrThrow("gender"));
        String thumbnail = cursor.getString(cursor
                .getColumnIndexOrThrow("thumbnail"));
        String retinaimg = cursor.getString(cursor
                .getColumnIndexOrThrow("retinaimg"));
        String edit_area = cursor.getString(cursor
                .getColumnIndexOrThrow("edit_area"));
        String backgroundUrl = cursor.getString(cursor
                .getColumnIndexOrThrow("background"));
        int rank = cursor.getInt(cursor
                .getColumnIndexOrThrow("rank"));
        int classes = cursor.getInt(cursor
                .getColumnIndexOrThrow("classes"));
        int expressionId = cursor.getInt(cursor
                .getColumnIndexOrThrow("expression_id"));

        EmotionItem model = new EmotionItem();
        EmotionItem.EmotionDetail detail = new EmotionItem.EmotionDetail();

        detail.setText(text);
        detail.setFont(font);
        detail.setColor(color);
        detail.setLength(length);
        detail.setWidth(width);
        detail.setSize(size);
        detail.setPosition(position);

        model.setId(cardId);
        model.setMoodId(ct_type);
        model.setSceneId(scene_id);
        model.setGender(gender);
        model.setThumbnail(thumbnail);
        model.setRetinaImg(retinaimg);
        model.setEditArea(edit_area);
        model.setRank(rank);
        model.setBackground(backgroundUrl);
        model.setDetail(detail);
        model.setClasses(classes);
        model.setExpressionId(expressionId);

        return model;
    }

    /**
     * Counts every row behind CategoryColumns.CONTENT_URI, with no filter. It returns 0 for a null
     * resolver or on an exception.
     */
    public synchronized int queryCardCountAll(ContentResolver resolver) {
        Cursor cursor = null;

        try {
            if (resolver != null) {
                cursor = resolver.query(EmotionContract.CategoryColumns.CONTENT_URI, null,
                        null, null, null);
            }
            return cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            Log.e(TAG, "getSceneListFromDB error");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }
    /***************************************套装相关*****************************************/
    /**
     * 保存自定义套装
     *
     * @param model 套装详情
     * @param resolver
     */
    public synchronized void insertEditSet(HeadConfig model,
                                           ContentResolver resolver) {
        // Writes _id, name, gender, part_list and date. The current and version columns are not
        // set here. Unlike the query methods, the resolver must be non-null.
        ContentValues values = new ContentValues();

        values.put("_id", model.getId());
        values.put("name", model.getName());
        values.put("gender", model.getSex());
        values.put("part_list", model.getData());
        values.put("date", model.getTime());

        resolver.insert(EmotionContract.CategoryFileColumns.CONTENT_URI, values);
    }

    /**
     * 套装是否存在
     *
     * @param selection 查询条件
     * @return true,存在;否则false
     */
    public synchronized boolean hasEditSet(ContentResolver resolver, String selection,
                                           String[] selectionArgs) {
        // selectionArgs fill any ? placeholders in the selection. A null resolver gives false.
        // Unlike the other queries, any exception thrown by the query is not caught here.
        boolean has = false;
        Cursor cursor = null;
        if (resolver != null) {
            cursor = resolver.query(EmotionContract.CategoryFileColumns.CONTENT_URI, null,
                    selection, selectionArgs, null);
        }
        if (cursor != null) {
            has = cursor.getCount() == 0 ? false : true;
            cursor.close();
        }

        return has;
    }

    /**
     * 更新套装信息
     *
     * @param model
     * @param resolver
     */
    public synchronized void updateEditSet(SyncRecord model,
                                           ContentResolver resolver) {
        // Overwrites name, gender, part_list, date and version on the row whose _id matches. For a
        // record loaded by queryEditRecords, the version stored is that record's row position in
        // date order.
        ContentValues values = new ContentValues();
        values.put("name", model.getName());
        values.put("gender", model.getGender());
        values.put("part_list", model.getPartList());
        values.put("date", model.getDate());
        values.put("version", model.getVersion());

        String selection = "_id="
                + model.getId();
        resolver.update(EmotionContract.CategoryFileColumns.CONTENT_URI, values,
                selection, null);
    }

    /**
     * Updates only the text column of the card whose id matches. card.getDetail() must be
     * non-null.
     */
    public synchronized void updateCardText(ContentResolver resolver, EmotionItem card) {
        ContentValues values = new ContentValues();
        values.put("text", card.getDetail().getText());

        String selection = "id=" + card.getId();
        resolver.update(EmotionContract.CardColumns.CONTENT_URI, values,
                selection, null);
    }

    /**
     * Queries the mood table, then closes the cursor and discards the result. With a null
     * resolver, the NullPointerException thrown inside the try is caught and ignored, just like
     * any failure from the query itself.
     */
    public synchronized void probeTable(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    EmotionContract.MoodColumns.CONTENT_URI, null, null, null, null);

            // Returning from inside the try still runs finally, which has nothing to close in this
            // case.
            if (cursor == null) {
                return;
            }
        } catch (Exception e) {
            // 查询失败时忽略
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
