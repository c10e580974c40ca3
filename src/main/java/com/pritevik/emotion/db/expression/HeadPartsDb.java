/*
 * Reads head-editor data (parts, categories and expressions) from the part, category and
 * expression tables through readableDb, inherited from PartsDao, and turns each row into a model
 * object. Gender-specific lookups come in male/female pairs: the male side matches gender 1 or 2
 * and the female side 0 or 2, so gender-2 rows show up on both sides. Maps that hold both sides
 * use key 1 for male and 0 for female. Every query method closes its cursor in a finally block;
 * when a query throws, it logs and returns whatever it had built before the failure. The public
 * methods are synchronized on the instance, so calls on one object run one at a time.
 */
package com.pritevik.emotion.db.expression;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.pritevik.emotion.db.expression.base.PartsDao;
import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.headedit.model.HeadPartCategory;
import com.pritevik.emotion.headedit.model.HeadPartGroup;
import com.pritevik.emotion.model.StickerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class HeadPartsDb extends PartsDao {

    private static final String TAG = "EmotionHeadPartsDb";

    /**
     * Shared instance returned by getInstance; it is created lazily and then kept for the life of
     * the process.
     */
    private static HeadPartsDb instance = null;

    /**
     * The first caller's context builds the instance and later contexts are ignored. The
     * constructor is public, so code that calls it directly gets a separate object with its own
     * lock.
     */
    public synchronized static HeadPartsDb getInstance(Context context) {
        if (instance == null) {
            instance = new HeadPartsDb(context);
        }
        return instance;
    }

    public HeadPartsDb(Context context) {
        super(context);
    }

    /**
     * Returns every row of the part table, unfiltered and in whatever order the database yields;
     * returns an empty list if the query fails.
     */
    public synchronized ArrayList<HeadPart> getAllParts() {
        return queryAllParts();
    }

    /**
     * Looks up a default part in category 7 (is_default 1). If several rows match, no order clause
     * is given, so the first row the database returns wins.
     */
    public synchronized HeadPart getDefaultPart() {
        String selection = "is_default =? and category_id =?";
        String[] selectionArgs = {"1", "7"};
        ArrayList<HeadPart> list = queryParts(selection, selectionArgs);
        // A fresh HeadPart is made only for the empty case and is then filled with the fixed
        // values below, so callers never receive null.
        HeadPart item = (list.size() != 0) ? list.get(0) : new HeadPart();
        // 数据库中没有默认部件时，使用内置的默认值
        if (list.size() == 0) {
            item.setId(19);
            item.setType(7); //categoryId=7
            item.setGroupId(2); //gender
            item.setFrontImage("7/2.9_f_1_r.png");
            item.setFrontId(1); //frontLayer
            item.setFrontRetinaImage("7/2.9_f_1_t.png");
            item.setBackId(-1); //backLayer
            item.setSortOrder(1);
            item.setIndex(2); //orderX
            item.setVariant(9); //orderY
            item.setFrontRetinaX(85); //frontTX
            item.setFrontRetinaY(63); //frontTY
            item.setFrontX(245);
            item.setFrontY(210);
        }
        return item;
    }

    // 返回男女两边的部件列表
    public synchronized HashMap<Integer, HeadPartCategory> getPartSetsByGender() {
        // Runs two full category-plus-part loads, male under key 1 and female under key 0; each
        // call builds new objects.
        HashMap<Integer, HeadPartCategory> partsetMap = new HashMap<Integer, HeadPartCategory>();
        partsetMap.put(1, getMalePartSet());
        partsetMap.put(0, getFemalePartSet());
        return partsetMap;
    }


    /**
     * Same gender keys as getPartSetsByGender, but only category rows are read. No parts are
     * attached, so each group holds at most the placeholder added for non-required categories.
     */
    public synchronized HashMap<Integer, ArrayList<HeadPartGroup>> getCategoriesByGender() {
        HashMap<Integer, ArrayList<HeadPartGroup>> categoryMap = new HashMap<Integer, ArrayList<HeadPartGroup>>();
        String selectionMale = "gender =? or gender =?";
        String[] argsMale = {"1", "2"};
        String selectionFemale = "gender =? or gender =?";
        String[] argsFemale = {"0", "2"};
        categoryMap.put(1, queryCategories(selectionMale, argsMale));
        categoryMap.put(0, queryCategories(selectionFemale, argsFemale));
        return categoryMap;
    }


    // 获取男生的部件信息
    public synchronized HeadPartCategory getMalePartSet() {
        // The selected index is set to 1, the same value as this set's key in getPartSetsByGender;
        // the female set uses 0.
        HeadPartCategory set = new HeadPartCategory();
        set.setSelectedIndex(1);
        String selection = "gender =? or gender =?";
        String[] selectionArgs = {"1", "2"};
        set.groups = loadCategories(selection, selectionArgs);
        return set;
    }

    // 获取女生的部件信息
    public synchronized HeadPartCategory getFemalePartSet() {
        HeadPartCategory set = new HeadPartCategory();
        set.setSelectedIndex(0);
        String selection = "gender =? or gender =?";
        String[] selectionArgs = {"0", "2"};
        set.groups = loadCategories(selection, selectionArgs);
        return set;
    }

    /**
     * The order matters: categories must be read first, because attachParts only fills parts into
     * groups that already exist in this list.
     */
    private synchronized ArrayList<HeadPartGroup> loadCategories(String selection, String[] selectionArgs) {
        ArrayList<HeadPartGroup> categoryList = new ArrayList<HeadPartGroup>();
        categoryList = queryCategories(selection, selectionArgs);
        // The same gender selection is reused against the part table, so it filters parts by their
        // own gender column.
        attachParts(categoryList, selection, selectionArgs);
        return categoryList;
    }

    /**
     * Reads category rows matching the selection, sorted by the sort column, into HeadPartGroup
     * objects; returns an empty list on failure.
     */
    private synchronized ArrayList<HeadPartGroup> queryCategories(
        String selection, String[] selectionArgs) {
        ArrayList<HeadPartGroup> categoryList = new ArrayList<HeadPartGroup>();

        String tableName = "category";

        Cursor cursor = null;
        try {
            cursor = readableDb.query(tableName, null, selection, selectionArgs, null, null,
                "sort asc ");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    int layer = cursor.getInt(cursor.getColumnIndexOrThrow("layer"));
                    int required = cursor.getInt(cursor.getColumnIndexOrThrow("required"));

                    HeadPartGroup category = new HeadPartGroup();
                    category.setGroupId(id);
                    // The setters are filled from the columns as written here: gender goes to
                    // order, layer to x and required to y.
                    category.setOrder(gender);
                    category.setGroupName(name);
                    category.setX(layer);
                    category.setY(required);
                    // 可以缺省为0，这个时候需要去模拟一个虚拟的空值。
                    if (required == 0) {
                        // This placeholder is added before attachParts runs, so in a non-required
                        // category it always sits at index 0, ahead of the real parts. Example:
                        // category 4 with required 0 starts with a part of id -1 and type 4.
                        HeadPart nonPart = new HeadPart();
                        nonPart.setId(-1); //id
                        nonPart.setType(id); //categoryId
                        category.parts.add(nonPart);
                    }

                    categoryList.add(category);
                }
            }
        } catch (Exception ex) {
            // A missing column (getColumnIndexOrThrow) or a query error lands here, and the rows
            // read before it stay in the list.
            Log.e(TAG, "getSceneListFromDB error");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categoryList;
    }

    /**
     * Adds each matching part row to the parts list of the group whose id equals the part's
     * category_id.
     */
    private synchronized void attachParts(
        ArrayList<HeadPartGroup> categories, String selection, String[] selectionArgs) {

        HashMap<Integer, ArrayList<HeadPart>> headPartsMap = new HashMap<Integer, ArrayList<HeadPart>>();
        for (int i = 0; i < categories.size(); i++) {
            HeadPartGroup category = categories.get(i);
            // The map holds the groups' own parts lists rather than copies, so adding through the
            // map fills the groups directly.
            headPartsMap.put(category.getGroupId(), category.parts);
        }

        String tableName = "part";

        Cursor cursor = null;
        try {
            // Within each group, parts keep this order_x desc, order_y desc order, after any
            // placeholder already in the list.
            cursor = readableDb.query(tableName, null, selection, selectionArgs, null, null,
                "order_x desc,order_y desc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    HeadPart item = readPart(cursor);
                    Log.d(TAG, "getHeadPartsFromDb -> headPartsMap.get(id) = " + headPartsMap.get(item.getType()));
                    // A part whose category is not in this gender's list has no place here.
                    if (headPartsMap.containsKey(item.getType())) {
                        // Example: a part with category_id 3 is appended to group 3's list; a part
                        // with category_id 12, when no group 12 was loaded, is dropped.
                        headPartsMap.get(item.getType()).add(item);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getSceneListFromDB error");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shared by getAllParts; builds each part with readPart, so all of HeadPart's mapped columns
     * are filled.
     */
    private synchronized ArrayList<HeadPart> queryAllParts() {
        ArrayList<HeadPart> list = new ArrayList<HeadPart>();
        String tableName = "part";
        Cursor cursor = null;
        try {
            cursor = readableDb.query(tableName, null, null, null, null, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    HeadPart item = readPart(cursor);
                    list.add(item);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getSceneListFromDB error");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * For each gender, builds a HeadConfig that holds the default parts (is_default 1) of every
     * category: male under key 1, female under key 0.
     */
    public synchronized HashMap<Integer, HeadConfig> getPartGroupsByGender() {
        HashMap<Integer, HeadConfig> partsetMap = new HashMap<Integer, HeadConfig>();
        HeadConfig maleGroup = createMalePartGroup();
        partsetMap.put(1, maleGroup);
        HeadConfig femaleGroup = createFemalePartGroup();
        partsetMap.put(0, femaleGroup);
        return partsetMap;
    }

    private synchronized HeadConfig createMalePartGroup() {
        HeadConfig group = new HeadConfig();
        group.setSex(1);
        // The parentheses are needed; without them, and would bind tighter than or, and every
        // gender-2 row would match whether or not it is a default.
        String selection = "is_default =? and (gender =? or gender =?)";
        String[] selectionArgs = {"1", "1", "2"};
        group.parts = queryParts(selection, selectionArgs);
        return group;
    }

    private synchronized HeadConfig createFemalePartGroup() {
        HeadConfig group = new HeadConfig();
        group.setSex(0);
        String selection = "is_default =? and (gender =? or gender =?)";
        String[] selectionArgs = {"1", "0", "2"};
        group.parts = queryParts(selection, selectionArgs);
        return group;
    }


    /**
     * General part query with bound selection arguments and no ordering; used by the default-part
     * and config builders.
     */
    private synchronized ArrayList<HeadPart> queryParts(String selection,
                                                        String selectionArgs[]) {
        ArrayList<HeadPart> list = new ArrayList<HeadPart>();
        String tableName = "part";
        Cursor cursor = null;
        try {
            cursor = readableDb.query(tableName, null, selection,
                selectionArgs, null, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    HeadPart item = readPart(cursor);
                    list.add(item);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getSceneListFromDB error");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The id is bound as a string argument.
     */
    public synchronized HeadPart getPartById(String id) {
        String tableName = "part";
        Cursor cursor = null;
        HeadPart item = new HeadPart();
        try {
            String selection = "id=?";
            String[] selectionArgs = {id};
            cursor = readableDb.query(tableName, null, selection, selectionArgs, null, null, null);
            if (null != cursor) {
                // Every matching row is written into the same object, so the last one wins; if no
                // row matches, the method returns the blank HeadPart made above rather than null.
                while (cursor.moveToNext()) {
                    readPartFields(cursor, item);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getSceneListFromDB error");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    // 获取男生分类信息
    public synchronized ArrayList<StickerInfo> getMaleCategories(ContentResolver resolver) {
        // The resolver argument is not used here. Categories are sorted by layer, unlike
        // queryCategories, which sorts by the sort column.
        String sql = "select * from category where gender =? or gender =? order by layer asc ";
        String[] whereArgs = {"1", "2"};
        return queryCategoryInfo(sql, whereArgs);
    }

    // 获取女生分类信息
    public synchronized ArrayList<StickerInfo> getFemaleCategories(ContentResolver resolver) {
        String sql = "select * from category where gender =? or gender =? order by layer asc ";
        String[] whereArgs = {"0", "2"};
        return queryCategoryInfo(sql, whereArgs);
    }

    /**
     * Runs a raw SQL string with its bound arguments and maps every category column, including
     * image and color, into StickerInfo.
     */
    private synchronized ArrayList<StickerInfo> queryCategoryInfo(String sql, String[] whereArgs) {
        ArrayList<StickerInfo> categoryList = new ArrayList<StickerInfo>();
        Cursor cursor = null;
        try {
            cursor = readableDb.rawQuery(sql, whereArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
                    String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                    String color = cursor.getString(cursor.getColumnIndexOrThrow("color"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    int layer = cursor.getInt(cursor.getColumnIndexOrThrow("layer"));
                    int required = cursor.getInt(cursor.getColumnIndexOrThrow("required"));

                    StickerInfo category = new StickerInfo();
                    category.setId(id);
                    category.setGender(gender);
                    category.setName(name);
                    category.setImage(image);
                    category.setColor(color);
                    category.setLayer(layer);
                    category.setRequired(required);
                    categoryList.add(category);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getSceneListFromDB error");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categoryList;
    }

    /**
     * Same gender filter as the other male lookups; the resolver parameter is not read.
     */
    public synchronized HashMap<Integer, ArrayList<Integer>> getMalePartIdsByCategory(ContentResolver resolver) {
        String selection = "gender =? or gender =?";
        String[] selectionArgs = {"1", "2"};
        return queryPartIdsByCategory(selection, selectionArgs);
    }

    public synchronized HashMap<Integer, ArrayList<Integer>> getFemalePartIdsByCategory(ContentResolver resolver) {
        String selection = "gender =? or gender =?";
        String[] selectionArgs = {"0", "2"};
        return queryPartIdsByCategory(selection, selectionArgs);
    }

    /**
     * Groups part ids by category_id without building HeadPart objects.
     */
    private synchronized HashMap<Integer, ArrayList<Integer>> queryPartIdsByCategory(
        String selection, String[] selectionArgs) {

        HashMap<Integer, ArrayList<Integer>> categoryMap = new HashMap<Integer, ArrayList<Integer>>();
        String tableName = "part";
        String columns = "id,category_id";
        // Only the two columns read below are fetched, because splitting gives {"id",
        // "category_id"}.
        final String[] projection = (null != columns) ? columns.split(",") : null;
        Cursor cursor = null;
        try {
            // Sorting by category_id and then id leaves each list in ascending id order;
            // is_default only breaks ties between rows with the same id.
            String orderBy = "category_id asc,id asc,is_default desc";
            cursor = readableDb.query(tableName, projection, selection,
                selectionArgs, null, null, orderBy);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
                    // Example: rows (id 5, cat 3), (id 2, cat 3), (id 9, cat 1) come back sorted
                    // as 9, 2, 5 and give {1:[9], 3:[2,5]}. The HashMap itself does not keep key
                    // order.
                    if (categoryMap.get(categoryId) != null) {
                        categoryMap.get(categoryId).add(id);
                    } else {
                        ArrayList<Integer> list = new ArrayList<Integer>();
                        list.add(id);
                        categoryMap.put(categoryId, list);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getSceneListFromDB error");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categoryMap;
    }

    /**
     * Like getMalePartIdsByCategory, but each entry holds full HeadPart objects instead of ids.
     */
    public synchronized HashMap<Integer, ArrayList<HeadPart>> getMalePartsByCategory(ContentResolver resolver) {
        String selection = "gender =? or gender =?";
        String[] selectionArgs = {"1", "2"};
        return queryPartsByCategory(selection, selectionArgs);
    }

    public synchronized HashMap<Integer, ArrayList<HeadPart>> getFemalePartsByCategory(ContentResolver resolver) {
        String selection = "gender =? or gender =?";
        String[] selectionArgs = {"0", "2"};
        return queryPartsByCategory(selection, selectionArgs);
    }

    private synchronized HashMap<Integer, ArrayList<HeadPart>> queryPartsByCategory(
        String selection, String[] selectionArgs) {

        HashMap<Integer, ArrayList<HeadPart>> categoryMap = new HashMap<Integer, ArrayList<HeadPart>>();
        String tableName = "part";
        Cursor cursor = null;
        try {
            String orderBy = "category_id asc,id asc,is_default desc";
            cursor = readableDb.query(tableName, null, selection,
                selectionArgs, null, null, orderBy);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HeadPart item = readPart(cursor);
                    // category_id is read a second time for the map key; readPart already stored
                    // the same value through setType.
                    int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
                    if (categoryMap.get(categoryId) != null) {
                        categoryMap.get(categoryId).add(item);
                    } else {
                        ArrayList<HeadPart> list = new ArrayList<HeadPart>();
                        list.add(item);
                        categoryMap.put(categoryId, list);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getSceneListFromDB error");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return categoryMap;
    }

    /**
     * The resolver is only checked for null. When it is null, no query runs and an empty list
     * comes back. The selection is used as written, with no bound arguments, so any values must
     * already be in the string.
     */
    public synchronized ArrayList<HeadPart> getPartsWhere(ContentResolver resolver,
                                                          String selection, String sortOrder) {
        ArrayList<HeadPart> list = new ArrayList<HeadPart>();
        String tableName = "part";
        Cursor cursor = null;
        try {
            if (resolver != null) {
                // A null sortOrder leaves the row order up to the database.
                cursor = readableDb.query(tableName, null, selection, null, null, null, sortOrder);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HeadPart item = readPart(cursor);
                    list.add(item);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getSceneListFromDB error");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Same null-resolver gate and unbound selection as getPartsWhere, but only one part is
     * returned.
     */
    public synchronized HeadPart getFirstPartWhere(ContentResolver resolver,
                                                   String selection, String sortOrder) {
        // This stays null when the resolver is null or no row matches.
        HeadPart item = null;
        String tableName = "part";
        Cursor cursor = null;
        try {
            if (resolver != null) {
                cursor = readableDb.query(tableName, null, selection, null, null, null, sortOrder);
            }
            if (cursor != null) {
                // 只取排序后的第一个结果
                if (cursor.moveToNext()) {
                    // moveToNext on a fresh cursor moves to the first row, so this reads the row
                    // that sortOrder puts first.
                    item = readPart(cursor);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getSceneListFromDB error");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Wraps readPartFields for callers that need a new object for each row.
     */
    private HeadPart readPart(Cursor cursor) {
        HeadPart item = new HeadPart();
        readPartFields(cursor, item);
        return item;
    }

    /**
     * Copies one cursor row into the given HeadPart. Every column must exist, or
     * getColumnIndexOrThrow throws and the calling query stops at this row.
     */
    private void readPartFields(Cursor cursor, HeadPart item) {
        // Every column read here is needed by the setters below, so the part table must have all
        // of them.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("id")); //id
        int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
        int gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));

        String frontImage = cursor.getString(cursor.getColumnIndexOrThrow("front_image"));
        int frontLayer = cursor.getInt(cursor.getColumnIndexOrThrow("front_layer"));
        String backImage = cursor.getString(cursor.getColumnIndexOrThrow("back_image"));
        int backLayer = cursor.getInt(cursor.getColumnIndexOrThrow("back_layer"));
        String frontThumbnail = cursor.getString(cursor.getColumnIndexOrThrow("front_thumbnail"));
        String backThumbnail = cursor.getString(cursor.getColumnIndexOrThrow("back_thumbnail"));
        int orderX = cursor.getInt(cursor.getColumnIndexOrThrow("order_x"));
        int orderY = cursor.getInt(cursor.getColumnIndexOrThrow("order_y"));
        int frontRX = cursor.getInt(cursor.getColumnIndexOrThrow("front_r_x"));
        int frontRY = cursor.getInt(cursor.getColumnIndexOrThrow("front_r_y"));
        int backRX = cursor.getInt(cursor.getColumnIndexOrThrow("back_r_x"));
        int backRY = cursor.getInt(cursor.getColumnIndexOrThrow("back_r_y"));
        int frontTX = cursor.getInt(cursor.getColumnIndexOrThrow("front_t_x"));
        int frontTY = cursor.getInt(cursor.getColumnIndexOrThrow("front_t_y"));
        int backTX = cursor.getInt(cursor.getColumnIndexOrThrow("back_t_x"));
        int backTY = cursor.getInt(cursor.getColumnIndexOrThrow("back_t_y"));

        // The columns go to setters as written: gender to groupId, category_id to type, thumbnails
        // to the retina images, order_x/order_y to index/variant, r coordinates to front/back x,y
        // and t coordinates to the retina x,y.
        item.setId(id); //id
        item.setGroupId(gender);
        item.setType(categoryId);

        item.setFrontImage(frontImage);
        item.setFrontId(frontLayer);
        item.setBackImage(backImage);
        item.setBackId(backLayer);
        item.setFrontRetinaImage(frontThumbnail);
        item.setBackRetinaImage(backThumbnail);
        item.setIndex(orderX);
        item.setVariant(orderY);
        item.setFrontX(frontRX);
        item.setFrontY(frontRY);
        item.setBackX(backRX);
        item.setBackY(backRY);
        item.setFrontRetinaX(frontTX);
        item.setFrontRetinaY(frontTY);
        item.setBackRetinaX(backTX);
        item.setBackRetinaY(backTY);
    }

    /**
     * Despite its name, posX is used as the expression id.
     */
    public synchronized com.pritevik.emotion.cardedit.model.Expression getExpressionById(int posX) {
        String selection = "id =?";
        // The int is turned into its decimal string for binding, e.g. 12 becomes "12".
        String[] selectionArgs = {"" + posX};
        return queryExpression(selection, selectionArgs);
    }

    /**
     * Returns null when no row matches or the query fails.
     */
    private synchronized com.pritevik.emotion.cardedit.model.Expression queryExpression(String selection, String[] selectionArgs ) {
        com.pritevik.emotion.cardedit.model.Expression expression = null;
        Cursor cursor = null;
        try {
            cursor = readableDb.query("expression", null, selection,
                    selectionArgs, null, null, null);
            if (cursor != null) {
                // Each matching row replaces the previous result, so the last row wins; with an id
                // selection there is normally at most one.
                while (cursor.moveToNext()) {
                    expression = readExpression(cursor);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getSceneListFromDB error");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return expression;
    }

    /**
     * Reads every row of the expression table into a map held in a local variable.
     */
    private synchronized void cacheExpressions() {
        LinkedHashMap<Object, com.pritevik.emotion.cardedit.model.Expression> hasUsedMap = new LinkedHashMap<>();

        Cursor cursor = null;
        try {
            String orderBy = "order_x desc,order_y desc";
            cursor = readableDb.query("expression", null, null, null, null, null, orderBy);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    com.pritevik.emotion.cardedit.model.Expression expression = readExpression(cursor);
                    // Entries are keyed by getId, which readExpressionFields sets from the id
                    // column. The LinkedHashMap keeps the order_x desc, order_y desc row order,
                    // and a repeated key replaces the value but keeps its first position.
                    hasUsedMap.put(expression.getId(), expression);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getSceneListFromDB error");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Wraps readExpressionFields so that each row gets its own Expression object.
     */
    private com.pritevik.emotion.cardedit.model.Expression readExpression(Cursor cursor) {
        com.pritevik.emotion.cardedit.model.Expression item = new com.pritevik.emotion.cardedit.model.Expression();
        readExpressionFields(cursor, item);
        return item;
    }

    /**
     * Uses the same column set as readPartFields, but the values go to Expression setters whose
     * names follow the columns (layer, thumbnail, order).
     */
    private void readExpressionFields(Cursor cursor, com.pritevik.emotion.cardedit.model.Expression item) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("id")); //id
        int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
        int gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));

        String frontImage = cursor.getString(cursor.getColumnIndexOrThrow("front_image"));
        int frontLayer = cursor.getInt(cursor.getColumnIndexOrThrow("front_layer"));
        String backImage = cursor.getString(cursor.getColumnIndexOrThrow("back_image"));
        int backLayer = cursor.getInt(cursor.getColumnIndexOrThrow("back_layer"));
        String frontThumbnail = cursor.getString(cursor.getColumnIndexOrThrow("front_thumbnail"));
        String backThumbnail = cursor.getString(cursor.getColumnIndexOrThrow("back_thumbnail"));
        int orderX = cursor.getInt(cursor.getColumnIndexOrThrow("order_x"));
        int orderY = cursor.getInt(cursor.getColumnIndexOrThrow("order_y"));
        int frontRX = cursor.getInt(cursor.getColumnIndexOrThrow("front_r_x"));
        int frontRY = cursor.getInt(cursor.getColumnIndexOrThrow("front_r_y"));
        int backRX = cursor.getInt(cursor.getColumnIndexOrThrow("back_r_x"));
        int backRY = cursor.getInt(cursor.getColumnIndexOrThrow("back_r_y"));
        int frontTX = cursor.getInt(cursor.getColumnIndexOrThrow("front_t_x"));
        int frontTY = cursor.getInt(cursor.getColumnIndexOrThrow("front_t_y"));
        int backTX = cursor.getInt(cursor.getColumnIndexOrThrow("back_t_x"));
        int backTY = cursor.getInt(cursor.getColumnIndexOrThrow("back_t_y"));

        // id
        item.setId(id);
        // Unlike readPartFields, gender and category_id go to setters named after the columns
        // rather than to groupId and type.
        item.setGender(gender);
        item.setCategoryId(categoryId);

        item.setFrontImage(frontImage);
        item.setFrontLayer(frontLayer);
        item.setBackImage(backImage);
        item.setBackLayer(backLayer);
        item.setFrontThumbnail(frontThumbnail);
        item.setBackThumbnail(backThumbnail);
        item.setOrderX(orderX);
        item.setOrderY(orderY);
        item.setFrontX(frontRX);
        item.setFrontY(frontRY);
        item.setBackX(backRX);
        item.setBackY(backRY);
        item.setFrontThumbnailX(frontTX);
        item.setFrontThumbnailY(frontTY);
        item.setBackThumbnailX(backTX);
        item.setBackThumbnailY(backTY);
    }

    /**
     * Same shape as getPartGroupsByGender, but it is built from the variants that leave out
     * categories 3, 4, 5, 6 and 8.
     */
    public synchronized HashMap<Integer, HeadConfig> getExpressionGroupsByGender() {
        HashMap<Integer, HeadConfig> partsetMap = new HashMap<Integer, HeadConfig>();
        HeadConfig maleGroup = createMaleExpressionGroup();
        partsetMap.put(1, maleGroup);
        HeadConfig femaleGroup = createFemaleExpressionGroup();
        partsetMap.put(0, femaleGroup);
        return partsetMap;
    }
    // 3,4,5。6,8 屏蔽的分类。

    /**
     * 默认的数据差异。这里需要去掉对应的分类。
     */
    private synchronized HeadConfig createMaleExpressionGroup() {
        // Default parts for genders 1 or 2, with the listed category ids removed by the not in
        // clause. Those ids are written into the SQL, not bound as arguments.
        HeadConfig group = new HeadConfig();
        group.setSex(1);
        // The category list is inline SQL, so changing the excluded categories means editing this
        // string and the one in createFemaleExpressionGroup together.
        String selection = "is_default =? and (gender =? or gender =?) and category_id not in (3,4,5,6,8)";
        String[] selectionArgs = {"1", "1", "2"};
        group.parts = queryParts(selection, selectionArgs);
        return group;
    }

    /**
     * Mirror of createMaleExpressionGroup, with gender 0 or 2 and sex 0.
     */
    private synchronized HeadConfig createFemaleExpressionGroup() {
        HeadConfig group = new HeadConfig();
        group.setSex(0);
        String selection = "is_default =? and (gender =? or gender =?) and category_id not in (3,4,5,6,8)";
        String[] selectionArgs = {"1", "0", "2"};
        group.parts = queryParts(selection, selectionArgs);
        return group;
    }

}
