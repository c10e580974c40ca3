/*
 * Robolectric tests of the application's start-up import. Each test waits for
 * TestEmotionApplication's start-up work, then reads the resulting EmotionDataModel and databases.
 * The second test makes the stored card-database version older than the shipped one, saves user
 * edits through the managers and the content resolver, then restarts. The restart closes the open
 * helper and runs onCreate again, and the test checks what the migration keeps and what it
 * replaces.
 */
package com.pritevik.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.pritevik.emotion.data.EmotionContract.CardColumns;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.data.db.CardManager;
import com.pritevik.emotion.data.db.EmotionInfoManager;
import com.pritevik.emotion.data.db.base.UserSqliteOpenHelper;
import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.headedit.model.HeadPartGroup;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.scene.model.EmotionScene;
import com.pritevik.emotion.sceneaccess.EmotionInteractive;
import com.pritevik.emotion.util.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start-up import (EmotionApplication → EmotionDataModel → InitThread → StorageUtils) on the
 * shipped assets built from src/main/sql, and the migration when the shipped card database is newer
 * than the synced one.
 */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private TestEmotionApplication app;

    @Before
    public void setUp() {
        TestEmotionApplication.awaitInit();
        // The cast assumes the application Robolectric created is TestEmotionApplication.
        app = (TestEmotionApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startUpImportFillsTheDataModel() {
        EmotionDataModel model = app.dataModel;
        assertTrue(app.getDatabasePath("amigoEmotion.db").exists());
        // Moods 0, 1 and 2 each must have scenes, with a fixed first scene and no empty scene.
        for (int mood = 0; mood < 3; mood++) {
            ArrayList<EmotionScene> scenes = model.getScenes(mood);
            assertEquals("热门", scenes.get(0).getName());
            for (EmotionScene scene : scenes) {
                // The scene name is the failure message, so a failure names the empty scene.
                assertFalse(scene.getName(), scene.items.isEmpty());
            }
        }
        // Card 1's stored text keeps its {%n} placeholder unreplaced.
        assertEquals("{%n}今天效率爆表！", model.getItem(1).getDetail().getText());
        // 工作 in mood 0 takes the other moods' 工作 cards once, however often it is asked for
        for (int call = 0; call < 2; call++) {
            // A second call that returned more than 10 would mean the cards were merged in again.
            assertEquals(10, model.getScenes(0).get(1).items.size());
        }
        // parts: faces, hair, eyes and mouths for both; beards only for men, hair pieces only for women
        assertEquals(Arrays.asList(7, 2, 3, 5, 9), groupIds(model.getCategoryMap().get(1).groups));
        assertEquals(Arrays.asList(7, 2, 3, 5, 10), groupIds(model.getCategoryMap().get(0).groups));
        // These part lists match the data strings saveHead writes for each sex.
        assertEquals(Arrays.asList(19, 21, 25, 27), partIds(model.getHeadConfigMap().get(1).parts));
        assertEquals(Arrays.asList(19, 23, 25, 27), partIds(model.getHeadConfigMap().get(0).parts));
        // The key order is checked too, with -1 ahead of 1 through 6.
        assertEquals(Arrays.asList(-1, 1, 2, 3, 4, 5, 6), new ArrayList<>(model.getExpressionMap().keySet()));
    }

    @Test
    public void newerShippedDatabaseReplacesTheCopyAndKeepsTheUsersData() {
        EmotionPreferences prefs = EmotionPreferences.getInstance(app);
        long shipped = StorageUtils.getProduceResTime(app);
        // One below the shipped time makes the user's copy look older, so the next start migrates.
        prefs.setCardDbVersion(shipped - 1);
        EmotionInfoManager.getInstance(app).saveUserCardText(1, "我的字");
        EmotionInfoManager.getInstance(app).saveUserExpression(2, 5);
        saveHead(1, "上班", 1);
        saveHead(2, "周末", 0);
        setCardText(3, "服务器改的");            // a change made in the user's copy

        // This start sees the older version and replaces the card database.
        restart();
        // Card 3's change is gone while card 1's user text and card 2's expression come back,
        // which separates the replaced card rows from the user's own data.
        assertEquals("{%n}完成任务啦", card(3).getDetail().getText());   // the shipped copy is in place
        assertEquals("我的字", card(1).getDetail().getText());
        assertEquals(5, card(2).getExpressionId());
        List<String> heads = new ArrayList<>();
        for (HeadConfig head : app.dataModel.getHeadConfigs()) {
            heads.add(head.getName() + ":" + head.getSex());
        }
        assertEquals(Arrays.asList("上班:1", "周末:0"), heads);
        // The version now equals the shipped time, so later starts skip the migration.
        assertEquals(shipped, prefs.getCardDbVersion());
        // The temporary database used during the swap is removed afterwards.
        assertFalse(app.getDatabasePath("temp_amigoEmotion.db").exists());

        // once synced, a start leaves the user's copy alone
        setCardText(3, "服务器又改了");
        // The version already matches, so this start must leave card 3 as changed.
        restart();
        assertEquals("服务器又改了", card(3).getDetail().getText());
    }

    /** As a new process would: the old connections are gone and the app starts again. */
    private void restart() {
        // Closing the helper makes the next start open the replaced file instead of an old
        // connection.
        UserSqliteOpenHelper.getInstance(app).close();
        app.onCreate();
        TestEmotionApplication.awaitInit();
    }

    private EmotionItem card(int id) {
        return CardManager.getInstance(app).getCardById(id);
    }

    private void setCardText(int id, String text) {
        ContentValues values = new ContentValues();
        values.put("text", text);
        // Concatenating with an empty string turns the id into the selection argument.
        app.getContentResolver().update(CardColumns.CONTENT_URI, values, "id=?", new String[] {"" + id});
    }

    /** What the head editor's save does. */
    private void saveHead(int id, String name, int sex) {
        HeadConfig head = new HeadConfig();
        head.setId(id);
        head.setName(name);
        head.setSex(sex);
        // Part ids joined by semicolons; partIds in the first test expects the same ids for each
        // sex.
        head.setData(sex == 1 ? "19;21;25;27" : "19;23;25;27");
        // The time is set to the id, so each head gets a different value.
        head.setTime(id);
        EmotionInteractive.getInstance(app).insertEditSet(head, app.getContentResolver());
    }

    private static List<Integer> groupIds(ArrayList<HeadPartGroup> groups) {
        List<Integer> ids = new ArrayList<>();
        for (HeadPartGroup group : groups) {
            ids.add(group.getGroupId());
        }
        return ids;
    }

    private static List<Integer> partIds(ArrayList<HeadPart> parts) {
        List<Integer> ids = new ArrayList<>();
        for (HeadPart part : parts) {
            ids.add(part.getId());
        }
        return ids;
    }
}
