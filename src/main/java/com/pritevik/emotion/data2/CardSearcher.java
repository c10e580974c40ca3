/*
 * Combines the database managers into card search and scene listings. search gathers cards whose
 * text matches, cards in the first scene whose name matches, and cards listed under matching tags,
 * then removes repeated ids. getSceneList puts the recommended categories from RankCategoryDb
 * before one scene per distinct scene name, and fills each with cards from CardManager. Every
 * manager is fetched through its getInstance with the stored context.
 */
package com.pritevik.emotion.data2;

import android.content.Context;

import com.pritevik.emotion.data.db.CardManager;
import com.pritevik.emotion.data.db.RankCategoryDb;
import com.pritevik.emotion.data.db.SceneDb;
import com.pritevik.emotion.data.db.TagCardDb;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.scene.model.EmotionScene;
import com.pritevik.emotion.scene.model.EmotionSceneDetail;

import java.util.ArrayList;
import java.util.HashSet;

public class CardSearcher {


    private static CardSearcher instance;
    private static final String TAG = "EmotionDatabasesManager";

    /**
     * Context from the first getInstance call, passed to every manager lookup.
     */
    private Context context;

    public synchronized static CardSearcher getInstance(Context context) {
        if (null == instance) {
            instance = new CardSearcher(context);
        }
        return instance;
    }


    private CardSearcher(Context context) {
        this.context = context;
    }

    /**
     * 搜索
     */
    public synchronized ArrayList<EmotionItem> search(String keyword) {
        //在文集、场景、标签中
        ArrayList<EmotionItem> items = new ArrayList<EmotionItem>();
        // Wraps the keyword for a contains-match, so cat becomes %cat%; all three lookups receive
        // this pattern.
        keyword = "%" + keyword + "%";
        //在文集中
        items.addAll(CardManager.getInstance(context).getCardsByText(keyword));
        //在场景中
        ArrayList<Integer> scenes = SceneDb.getInstance(context).getSceneIdsByName(keyword);
        for (int sceneId : scenes) {
            items.addAll(CardManager.getInstance(context).getCardsByScene(sceneId));
        }
        //在标签中
        ArrayList<String> tags = TagCardDb.getInstance(context).getCardListByTagName(keyword);
        for (String tag : tags) {
            // Each tag string is bracketed into a JSON array, so a value like 3,7 becomes [3,7]
            // and yields cards 3 and 7.
            items.addAll(CardManager.getInstance(context).getCardsFromJson("[" + tag + "]"));
        }
        //去除重复
        HashSet<Object> set = new HashSet<Object>();
        // Removes repeats by card id and keeps the first hit, so text
        // matches come before scene and tag matches. i-- revisits the slot the removal shifted
        // into.
        for (int i = 0; i < items.size(); i++) {
            EmotionItem item = items.get(i);
            if (set.contains(item.getId())) {
                items.remove(i);
                i--;
            } else {
                set.add(item.getId());
            }
        }
        return items;
    }

    //构建场景列表
    public synchronized ArrayList<EmotionScene> getSceneList(int moodId) {
        ArrayList<EmotionScene> sceneList = new ArrayList<>();
        // Recommended categories come first, and the EmotionSceneDetail entries sit in the same
        // list as the plain scenes that follow.
        sceneList.addAll(getSceneDetails(moodId));
        sceneList.addAll(buildSceneEmotions(moodId));
        return sceneList;
    }

    //构建场景类表
    private synchronized ArrayList<EmotionScene> buildSceneEmotions(int moodId) {
        ArrayList<EmotionScene> emotionSceneList = new ArrayList<>();
        //1.从数据库获取场景信息
        ArrayList<String> sceneNameList = SceneDb.getInstance(context).getSceneNames();
        for (int i = 0; i < sceneNameList.size(); i++) {
            String name = sceneNameList.get(i);
            // Names come from all moods. A name with no scene in this mood gets id -1 and is still
            // added, with whatever cards getCardsByScene returns for -1.
            int sceneId = SceneDb.getInstance(context).getSceneId(moodId, name);
            EmotionScene emotionScene = new EmotionScene();
            emotionScene.setName(name);
            emotionScene.setId(sceneId);
            emotionScene.setMoodId(moodId);
            emotionScene.items = CardManager.getInstance(context).getCardsByScene(sceneId);
            emotionSceneList.add(emotionScene);
        }
        return emotionSceneList;
    }


    //构建推荐场景目录
    private synchronized ArrayList<EmotionSceneDetail> getSceneDetails(int moodId) {
        ArrayList<EmotionSceneDetail> sceneList = RankCategoryDb.getInstance(context).getRankCategories(moodId);
        for (int i = 0; i < sceneList.size(); i++) {
            EmotionSceneDetail scene = sceneList.get(i);
            // The description holds the rankCategory cards column, parsed here as a JSON array of
            // card ids; bad JSON keeps only the cards read before the error.
            scene.items = CardManager.getInstance(context).getCardsFromJson(scene.getDescription());
        }
        return sceneList;
    }

}
