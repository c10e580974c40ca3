/*
 * Holds the app's shared in-memory data and fills it lazily from the databases: scene lists for
 * the three moods with one shared instance per item id, head part categories, per-sex default head
 * configs, the user's edit sets and the expressions. The init callbacks import the asset database,
 * rebuild the scenes, and then run the part setup. Only when the part_version resource differs
 * from the stored value does that setup recopy the database, clear the scaled image cache on
 * external storage, re-save the head previews and re-render every part. Most getters reload their
 * cache when it is empty, so clearing one forces a fresh load on the next call. Part and
 * expression bitmaps are scaled by part type and screen ratio and kept as .temp PNG files, which
 * later reads prefer over decoding the assets again.
 */
package com.pritevik.emotion;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;

import com.pritevik.emotion.cardedit.model.Expression;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.data.ScreenMetrics;
import com.pritevik.emotion.data2.CardSearcher;
import com.pritevik.emotion.db.expression.ExpressionDb;
import com.pritevik.emotion.db.expression.HeadPartsDb;
import com.pritevik.emotion.headedit.compose.HeadCompositor;
import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.headedit.model.HeadPartCategory;
import com.pritevik.emotion.headedit.model.HeadPartGroup;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.sceneaccess.EmotionInteractive;
import com.pritevik.emotion.scene.model.EmotionScene;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.util.ScreenUtils;
import com.pritevik.emotion.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * App全局数据模型
 */
public class EmotionDataModel implements InitTarget {
    private final String TAG = "EmotionDataModel";
    private EmotionApplication application;
    /**
     * Scene lists per mood, keyed by the mood number as a string ("0", "1", "2"); only
     * loadSceneMap fills it.
     */
    private HashMap<String, ArrayList<EmotionScene>> sceneMap = new HashMap<String, ArrayList<EmotionScene>>();
    /**
     * Item id to the one instance that all scenes share after linkSceneItems; it is rebuilt on
     * each scene load.
     */
    private HashMap<Integer, EmotionItem> itemMap = new HashMap<Integer, EmotionItem>();

    private HashMap<Integer, HeadPartCategory> categoryMap = new HashMap<Integer, HeadPartCategory>();
    /**
     * Default head config per sex, looked up by config.getSex() in fillConfig; createCompositor
     * reads this field directly, not through its lazy getter.
     */
    private HashMap<Integer, HeadConfig> headConfigMap = new HashMap<Integer, HeadConfig>();
    /**
     * A linked map, so getExpressionList returns expressions in the order the database call
     * inserted them.
     */
    private LinkedHashMap<Integer, Expression> expressionMap = new LinkedHashMap<Integer, Expression>();
    /**
     * The user's edit sets, with missing default parts filled in; only the first one is rendered
     * into the saved head images.
     */
    private ArrayList<HeadConfig> headConfigs = new ArrayList<HeadConfig>();

    private static final int TYPE_COMPOSITE_A = 2;

    private static final int TYPE_SIMPLE_A = 3;

    private static final int TYPE_SIMPLE_B = 4;

    private static final int TYPE_SIMPLE_C = 5;

    private static final int TYPE_SIMPLE_D = 6;

    private static final int TYPE_SIMPLE_E = 7;

    private static final int TYPE_SIMPLE_F = 8;

    private static final int TYPE_SIMPLE_G = 9;

    private static final int TYPE_COMPOSITE_B = 10;

    /**
     * Indexed directly by part type, so only types 0 to 10 are valid; e.g. a type 3 part scales by
     * 0.82 times the screen scale ratio.
     */
    private static final float[] SCALE_BY_TYPE = new float[] { 1.0F, 1.0F, (float) 0.33, (float) 0.82, (float) 0.63, 1.0F, (float) 0.71,
        (float) 0.4, (float) 0.51, (float) 0.37, (float) 0.4 };

    /**
     * Scale for expression images on first use, also multiplied by the screen scale ratio.
     */
    private static float CARD_SCALE = 0.38F;

    public EmotionDataModel(EmotionApplication application) {
        this.application = application;
    }

    /**
     * Starts an InitThread with this model, which implements the InitTarget callbacks below.
     */
    public void startInit() {
        InitThread mInitThread = new InitThread(this);
        mInitThread.start();
    }

    /**
     * Runs first, so the asset database is in place before any helper opens it.
     */
    @Override
    public void prepareInit() {
        importDatabase();
    }

    @Override
    public void performInit() {
        resetData();
    }

    @Override
    public void finishInit() {
        initPartData();
    }

    public HashMap<Integer, HeadPartCategory> getCategoryMap() {
        // An empty map counts as not loaded, so a database that yields nothing is queried again on
        // every call; the other lazy getters follow the same rule.
        if (categoryMap.isEmpty()) {
            loadCategoryMap();
        }

        return categoryMap;
    }

    public LinkedHashMap<Integer, Expression> getExpressionMap() {
        if (expressionMap.isEmpty()) {
            loadExpressionMap();
        }
        return expressionMap;
    }

    public ArrayList<Expression> getExpressionList() {
        // Builds a new list on each call, in the map's insertion order; changing it does not touch
        // the cache.
        ArrayList<Expression> expressions = new ArrayList<Expression>();
        LinkedHashMap<Integer, Expression> map = getExpressionMap();
        for (Integer id : map.keySet())
            expressions.add(map.get(id));

        return expressions;
    }

    public HashMap<Integer, HeadConfig> getHeadConfigMap() {
        if (headConfigMap.isEmpty()) {
            loadHeadConfigMap();
        }

        return headConfigMap;
    }

    public ArrayList<HeadConfig> getHeadConfigs() {
        if (headConfigs.isEmpty()) {
            loadEditSets();
        }

        return headConfigs;
    }

    /**
     * Empties the cached edit sets so the next getHeadConfigs call queries them again.
     */
    public void clearHeadConfigs() {
        this.headConfigs.clear();
    }

    /**
     * Completes each config in place with the default parts it lacks; null or empty lists are left
     * as they are.
     */
    private void addConfigParts(ArrayList<HeadConfig> configs) {
        if ((configs == null) || (configs.size() == 0)) {
            return;
        }
        HashMap groupsByGender = HeadPartsDb.getInstance(this.application).getCategoriesByGender();
        HashMap defaultConfigs = getHeadConfigMap();
        for (int i = 0; i < configs.size(); i++) {
            fillConfig(groupsByGender, defaultConfigs, configs.get(i));
        }
    }

    /**
     * For every group of the config's sex that is flagged with getX() == 1 and has no matching
     * part type in the config, copies in the default config's parts of that type.
     */
    private void fillConfig(HashMap<Integer, ArrayList<HeadPartGroup>> groupsByGender, HashMap<Integer, HeadConfig> defaultConfigs,
            HeadConfig config) {
        HashMap partsByType = buildTypeMap(config);
        // Both maps need an entry for config.getSex(), or these lookups give null.
        ArrayList groups = (ArrayList) groupsByGender.get(Integer.valueOf(config.getSex()));
        HeadConfig defaultConfig = (HeadConfig) defaultConfigs.get(Integer.valueOf(config.getSex()));
        for (int i = 0; i < groups.size(); i++) {
            HeadPartGroup group = (HeadPartGroup) groups.get(i);
            if ((group.getX() != 1) || (partsByType.containsKey(Integer.valueOf(group.getGroupId()))))
                continue;
            copyPartsOfGroup(defaultConfig, config, group);
        }
    }

    /**
     * Adds the source's own part objects, not copies, for every part whose type equals the group
     * id, so a default with two parts of that type gives the target both.
     */
    private void copyPartsOfGroup(HeadConfig source, HeadConfig target, HeadPartGroup group) {
        for (int i = 0; i < source.parts.size(); i++) {
            HeadPart part = (HeadPart) source.parts.get(i);
            if (part.getType() != group.getGroupId())
                continue;
            target.parts.add(part);
        }
    }

    /**
     * A later part of a type replaces an earlier one here, but callers only test the keys.
     */
    private HashMap buildTypeMap(HeadConfig config) {
        HashMap partsByType = new HashMap();
        for (int i = 0; i < config.parts.size(); i++) {
            HeadPart part = (HeadPart) config.parts.get(i);
            partsByType.put(Integer.valueOf(part.getType()), part);
        }
        return partsByType;
    }

    final void importDatabase() {
        StorageUtils.importInitDatabase(application);
    }

    /**
     * 清空已有场景数据
     */
    public synchronized void clearSceneMap() {
        sceneMap.clear();
    }

    /**
     * 载入场景数据
     */
    private synchronized HashMap<String, ArrayList<EmotionScene>> loadSceneMap() {
        // All three moods are reloaded together because getScenes merges across them and
        // linkSceneItems dedups across all of them.
        sceneMap.clear();
        sceneMap.put("0", CardSearcher.getInstance(application).getSceneList(0));
        sceneMap.put("1", CardSearcher.getInstance(application).getSceneList(1));
        sceneMap.put("2", CardSearcher.getInstance(application).getSceneList(2));
        
        // Runs only once all three lists are in place, so an item listed under several moods ends
        // up as one instance.
        linkSceneItems();

        return sceneMap;
    }
    
    private void linkSceneItems() {
        // Cleared first so that instances from an earlier load cannot replace items of this one.
        itemMap.clear();

        for (Object moodKey : sceneMap.keySet()) {
            ArrayList<EmotionScene> scenes = sceneMap.get(moodKey);
            for (EmotionScene scene : scenes) {
                ArrayList<EmotionItem> items = scene.items;
                for (int i = 0; i < items.size(); i++) {
                    EmotionItem item = items.get(i);
                    //表情项重复时，替换为已登记的实例
                    if (itemMap.containsKey(item.getId())) {
                        // Removing and inserting at i keeps the item's position in the scene; the
                        // list size does not change, so the loop index stays valid.
                        items.remove(i);
                        EmotionItem result = itemMap.get(item.getId());
                        items.add(i, result);
                    } else {
                        itemMap.put(item.getId(), item);
                    }
                }
            }
        }
    }

    public EmotionItem getItem(int itemId) {
        // Reloads the scenes when either map is empty, which also rebuilds itemMap; an unknown id
        // gives null.
        if (sceneMap.isEmpty() || itemMap.isEmpty()) {
            loadSceneMap();
        }
        
        return itemMap.get(itemId);
    }

    /**
     * 获取场景列表
     */
    public synchronized ArrayList<EmotionScene> getScenes(int mood) {
        if (sceneMap.isEmpty()) {
            loadSceneMap();
        }

        // mood must be 0, 1 or 2, otherwise get returns null and the loop throws. The scenes the
        // merge below adds to are copies, so the cached ones keep only their own items and each
        // call merges afresh.
        ArrayList<EmotionScene> scenes = new ArrayList<EmotionScene>();
        for (EmotionScene cached : sceneMap.get(mood + "")) {
            EmotionScene scene = cached;
            if (cached.getId() >= -1) {
                scene = new EmotionScene();
                scene.setId(cached.getId());
                scene.setMoodId(cached.getMoodId());
                scene.setName(cached.getName());
                scene.items.addAll(cached.items);
            }
            scenes.add(scene);
        }

        // 合并另外两种心情中同名场景的表情项
        switch (mood) {
            // Each mood appends the other two moods' items after its own, in the order written
            // here; e.g. mood 2 appends mood 1's items, then mood 0's.
            case 0:
                for (int j = 0; j < scenes.size(); j++) {
                    EmotionScene scene = scenes.get(j);
                    // The other moods' scenes of the same name are merged. Scenes with an id below
                    // -1 (rank categories) are not merged.
                    if (scene.getId() >= -1) {
                        scene.items.addAll(sameSceneItems("1", j, scenes.size()));
                        scene.items.addAll(sameSceneItems("2", j, scenes.size()));
                    }
                }
                break;
            case 1:
                for (int j = 0; j < scenes.size(); j++) {
                    EmotionScene scene = scenes.get(j);
                    if (scene.getId() >= -1) {
                        scene.items.addAll(sameSceneItems("0", j, scenes.size()));
                        scene.items.addAll(sameSceneItems("2", j, scenes.size()));
                    }
                }
                break;
            case 2:
                for (int j = 0; j < scenes.size(); j++) {
                    EmotionScene scene = scenes.get(j);
                    if (scene.getId() >= -1) {
                        scene.items.addAll(sameSceneItems("1", j, scenes.size()));
                        scene.items.addAll(sameSceneItems("0", j, scenes.size()));
                    }
                }
                break;
        }

        //某场景无有效表情时，整个场景不显示
        for (int j = 0; j < scenes.size(); j++) {
            // Filtering runs after merging, so the indexes passed to sameSceneItems matched the
            // unfiltered list.
            EmotionScene scene = scenes.get(j);
            if (scene.items.size() <= 0) {
                scenes.remove(j);
                // Steps back after a removal so the scene that moved into slot j is checked too;
                // e.g. removing slot 2 of 5 moves slot 3 into slot 2.
                j--;
            }
        }

        return scenes;
    }

    /**
     * The items of another mood's scene that has the same name as entry j of a list of size
     * entries. Every mood lists all scene names in the same order after its own rank categories,
     * whose number differs per mood, so the lists line up from their ends.
     */
    private ArrayList<EmotionItem> sameSceneItems(String moodKey, int j, int size) {
        ArrayList<EmotionScene> other = sceneMap.get(moodKey);
        // E.g. the other mood has 5 scenes and this list has 4: entry 0 maps to index 1, and the
        // last entry, 3, maps to index 4.
        return other.get(j + other.size() - size).items;
    }

    final void resetData() {
        clearSceneMap();
        // The result is discarded; the call is made only to load and link all three moods.
        getScenes(0);
    }

    final void initPartData() {
        Log.v("EmotionDataModel", "initPartData System.currentTimeMillis() begin1:" + System.currentTimeMillis());
        int newPartVersion = application.getResources().getInteger(R.integer.part_version);
        EmotionPreferences preferences = EmotionPreferences.getInstance(application);
        // Any difference from the stored value, up or down, counts as a change.
        boolean shouldChange = newPartVersion != preferences.getPartVersion();
        if (shouldChange) {
            copyInitDb();
            File emotionPathFile = new File(Environment.getExternalStorageDirectory().getPath() + "/emotion_pic/part");
            // Removes every cached .temp part and expression image so they are rendered again from
            // the new parts.
            StorageUtils.deleteRecursively(emotionPathFile);
        }

        Log.v("EmotionDataModel", "initPartData System.currentTimeMillis() begin2:" + System.currentTimeMillis());
        // Must come before reloadParts, because createCompositor reads headConfigMap directly.
        loadConfigs();

        if (shouldChange) {
            reloadParts();
        }
        Log.v("EmotionDataModel", "initPartData System.currentTimeMillis() end:" + System.currentTimeMillis());

        loadCategories();
        if (shouldChange) {
            loadLocalParts();
            // The version is stored last, after all parts are rendered, so an init that stops
            // earlier repeats the whole update on the next start.
            preferences.setPartVersion(newPartVersion);
        }

        loadExpressionMap();
    }

    private void loadConfigs() {
        loadHeadConfigMap();
    }

    private void reloadParts() {
        loadEditSets();
        syncHeadPreview();
    }

    private void loadCategories() {
        loadCategoryMap();
    }

    private void loadEditSets() {
        ContentResolver resolver = this.application.getContentResolver();
        EmotionInteractive interactive = EmotionInteractive.getInstance(this.application);

        headConfigs = interactive.queryEditSetsWithParts(resolver);
        addConfigParts(headConfigs);
    }

    /**
     * Renders the first edit set once and writes both saved head images from one compositor, then
     * releases it; startHeadRefresh and refreshRetinaHead each write just one of the two.
     */
    private void syncHeadPreview() {
        if ((this.headConfigs == null) || (this.headConfigs.isEmpty())) {
            loadEditSets();
        }
        if (this.headConfigs.size() > 0) {
            HeadConfig config = this.headConfigs.get(0);
            if (config != null) {
                HeadCompositor compositor = createCompositor(config);
                saveHead(compositor);
                saveRetinaHead(compositor);
                compositor.release();
                System.gc();
            }
        }
    }

    private void saveRetinaHead(HeadCompositor compositor) {
        // Writes the compositor's compound bitmap as saved_Retina_head and recycles it; nothing is
        // written when it is null, and saveHead does the same with the saved bitmap as saved_head.
        Bitmap bitmap = compositor.getCompoundBitmap();
        if (bitmap != null) {
            StorageUtils.writeBitmapFile(this.application, "saved_Retina_head", bitmap);
            EmotionUtils.recycleBitmap(bitmap);
        }
    }

    private void saveHead(HeadCompositor compositor) {
        Bitmap bitmap = compositor.getSavedBitmap();
        if (bitmap != null) {
            StorageUtils.writeBitmapFile(this.application, "saved_head", bitmap);
            EmotionUtils.recycleBitmap(bitmap);
        }
    }

    /**
     * The scale factors come from the screen's width and height ratios; init gets the per-sex
     * defaults together with the config to draw.
     */
    private HeadCompositor createCompositor(HeadConfig config) {
        float widthScale = ScreenUtils.getWidthScale(this.application);
        float heightScale = ScreenUtils.getHeightScale(this.application);
        HeadCompositor compositor = new HeadCompositor(widthScale, heightScale, this.application);
        compositor.init(this.headConfigMap, config);
        return compositor;
    }

    public void startHeadRefresh() {
        if ((this.headConfigs == null) || (this.headConfigs.isEmpty())) {
            loadEditSets();
        }
        if (this.headConfigs.size() > 0) {
            HeadConfig config = this.headConfigs.get(0);
            if (config != null) {
                HeadCompositor compositor = createCompositor(config);
                saveHead(compositor);
                compositor.release();
                System.gc();
            }
        }
    }

    public void refreshRetinaHead() {
        if ((this.headConfigs == null) || (this.headConfigs.isEmpty())) {
            loadEditSets();
        }
        if (this.headConfigs.size() > 0) {
            HeadConfig config = this.headConfigs.get(0);
            if (config != null) {
                HeadCompositor compositor = createCompositor(config);
                saveRetinaHead(compositor);
                compositor.release();
                System.gc();
            }
        }
    }

    private void loadHeadConfigMap() {
        // Replaces the whole map with the database result rather than merging into it.
        this.headConfigMap = HeadPartsDb.getInstance(this.application).getPartGroupsByGender();
    }

    private void loadCategoryMap() {
        this.categoryMap = HeadPartsDb.getInstance(this.application).getPartSetsByGender();
    }

    private void loadExpressionMap() {
        this.expressionMap = ExpressionDb.getInstance(this.application).getAllExpressions();
    }

    private void copyInitDb() {
        StorageUtils.copyEmotionAppDb(this.application);
    }

    /**
     * Pre-renders every part so that its scaled image lands in the .temp cache; each bitmap is
     * recycled at once. The face is loaded first because composite parts are drawn around it.
     */
    private void loadLocalParts() {
        loadFaceBitmap();
        ArrayList<HeadPart> parts = HeadPartsDb.getInstance(this.application).getAllParts();
        for (int i = 0; i < parts.size(); i++) {
            HeadPart part = parts.get(i);
            Log.d("EmotionDataModel", "initLocalParts -> partDirList[" + i + "]= " + part);
            Bitmap bitmap = decodePart(part);
            EmotionUtils.recycleBitmap(bitmap);
        }
    }

    private HeadPart facePart;
    private Bitmap faceBitmap;

    /**
     * Falls back to the bundled default_face_r drawable when the default part's front image cannot
     * be decoded from the assets.
     */
    private void loadFaceBitmap() {
        facePart = HeadPartsDb.getInstance(this.application).getDefaultPart();
        faceBitmap = EmotionUtils.decodeAssetBitmap(this.application, "r" + File.separator + facePart.getFrontImage());
        if (faceBitmap == null) {
            faceBitmap = BitmapFactory.decodeResource(this.application.getResources(), R.drawable.default_face_r);
        }
    }

    /**
     * Types 2 and 10 are composed with the face before scaling, types 3 to 9 are scaled from their
     * front image alone, and any other type yields null. E.g. a type 10 part at a screen ratio of
     * 2 scales by 0.4 * 2 = 0.8.
     */
    private Bitmap decodePart(HeadPart part) {
        Bitmap bitmap = null;
        float scale = SCALE_BY_TYPE[part.getType()] * ScreenMetrics.getScaleRatio();
        switch (part.getType()) {
        case TYPE_COMPOSITE_A:
        case TYPE_COMPOSITE_B:
            Bitmap composed = composePart(part);
            bitmap = scaleAndCache(part.getFrontImage(), scale, composed);
            break;
        case TYPE_SIMPLE_A:
        case TYPE_SIMPLE_B:
        case TYPE_SIMPLE_C:
        case TYPE_SIMPLE_D:
        case TYPE_SIMPLE_E:
        case TYPE_SIMPLE_F:
        case TYPE_SIMPLE_G:
            bitmap = getScaledPartBitmap(part.getFrontImage(), scale);
        }
        return bitmap;
    }

    private Bitmap scaleAndCache(String imageName, float scale, Bitmap source) {
        Bitmap scaled;
        // At a scale of exactly 1 the source is returned as it is and no .temp file is written, so
        // later reads of that part decode the asset again.
        if (scale != 1.0F) {
            // Sizes truncate: a 100 by 60 image at 0.33 becomes 33 by 19, since 19.8 is cut to 19.
            scaled = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * scale), (int) (source.getHeight() * scale),
                    true);

            String str = Environment.getExternalStorageDirectory().getPath() + File.separator + "emotion_pic/part/" + imageName
                    + ".temp";
            StorageUtils.saveBitmapPng(str, scaled);
            // The source is recycled only once the scaled copy exists and has been saved; the
            // caller owns the returned bitmap.
            EmotionUtils.recycleBitmap(source);
        } else {
            scaled = source;
        }
        return scaled;
    }

    private Bitmap composePart(HeadPart part) {
        if ((facePart == null) || (faceBitmap == null)) {
            loadFaceBitmap();
        }

        Bitmap frontBitmap = loadPartImage(part.getFrontImage());
        Bitmap backBitmap = loadPartImage(part.getBackImage());
        // Starts from the face's own rectangle and widens it to cover the front and back images at
        // their offsets. E.g. a face at (10,20) sized 100x120 gives (10,20,110,140); a 130-wide
        // front at x 0 widens it to left 0, right 130.
        Rect rect = new Rect(facePart.getFrontX(), facePart.getFrontY(), facePart.getFrontX() + faceBitmap.getWidth(), facePart.getFrontY()
                + faceBitmap.getHeight());
        if (frontBitmap != null) {
            rect.left = Math.min(rect.left, part.getFrontX());
            rect.top = Math.min(rect.top, part.getFrontY());
            rect.right = Math.max(rect.right, part.getFrontX() + frontBitmap.getWidth());
            rect.bottom = Math.max(rect.bottom, part.getFrontY() + frontBitmap.getHeight());
        }

        if (backBitmap != null) {
            rect.left = Math.min(rect.left, part.getBackX());
            rect.top = Math.min(rect.top, part.getBackY());
            rect.right = Math.max(rect.right, part.getBackX() + backBitmap.getWidth());
            rect.bottom = Math.max(rect.bottom, part.getBackY() + backBitmap.getHeight());
        }

        Bitmap bitmap = Bitmap.createBitmap(rect.right - rect.left, rect.bottom - rect.top, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawn back first, then face, then front, so the back sits behind the face and the front
        // on top; subtracting rect.left and rect.top keeps every offset at zero or more.
        if (backBitmap != null) {
            canvas.drawBitmap(backBitmap, part.getBackX() - rect.left, part.getBackY() - rect.top, new Paint());
        }

        if (faceBitmap != null) {
            canvas.drawBitmap(faceBitmap, facePart.getFrontX() - rect.left, facePart.getFrontY() - rect.top, new Paint());
        }

        if (frontBitmap != null) {
            canvas.drawBitmap(frontBitmap, part.getFrontX() - rect.left, part.getFrontY() - rect.top, new Paint());
        }

        // Front and back are recycled here, but the face bitmap is kept for the next composite
        // part until releaseFaceBitmap.
        EmotionUtils.recycleBitmap(frontBitmap);
        EmotionUtils.recycleBitmap(backBitmap);

        return bitmap;
    }

    /**
     * A null or empty name returns null without reading the assets; other names are looked up as
     * r/<name>.
     */
    private Bitmap loadPartImage(String imageName) {
        Bitmap bitmap = null;
        if ((imageName != null) && (!imageName.equals(""))) {
            bitmap = EmotionUtils.decodeAssetBitmap(this.application, "r" + File.separator + imageName);
        }

        return bitmap;
    }

    /**
     * 获得部件图像，优先使用缓存的缩放图
     */
    public Bitmap getPartBitmap(HeadPart part) {
        // A cached .temp file is used first; otherwise decodePart renders the part, which also
        // writes the cache when the scale is not 1.
        String imageName = part.getFrontImage();
        String str = Environment.getExternalStorageDirectory().getPath() + File.separator + "emotion_pic/part/" + imageName + ".temp";
        Bitmap bitmap = EmotionUtils.loadBitmapIfExists(str);
        if (bitmap == null) {
            bitmap = decodePart(part);
        }

        return bitmap;
    }

    /**
     * Returns null when the name is empty or the asset cannot be decoded.
     */
    public Bitmap getScaledPartBitmap(String imageName, float scaleRatio) {
        Bitmap bitmap = loadPartImage(imageName);
        if (bitmap != null) {
            bitmap = scaleAndCache(imageName, scaleRatio, bitmap);
        }

        return bitmap;
    }

    public void releaseFaceBitmap() {
        // Clearing the field makes composePart reload the face on its next call.
        EmotionUtils.recycleBitmap(faceBitmap);
        faceBitmap = null;
    }

    /**
     * 获得之前保存的表情头像图，没有时使用原图缩放生成。
     */
    public Bitmap getExpressionBitmap(Expression expression) {
        // The front image names both the cache file and the source asset.
        String frontImage = expression.getFrontImage();
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/emotion_pic/part/" + frontImage + ".temp";
        // Expressions share the part cache folder, so a part version change clears them too; on
        // first use the image is scaled by 0.38 times the screen ratio and written to the cache.
        Bitmap bitmap = EmotionUtils.loadBitmapIfExists(filePath);
        if (bitmap == null) {
            String imageName = expression.getFrontImage();
            bitmap = loadPartImage(imageName);
            if (bitmap != null) {
                bitmap = scaleAndCache(imageName, CARD_SCALE * ScreenMetrics.getScaleRatio(), bitmap);
            }
        }

        return bitmap;
    }
}
