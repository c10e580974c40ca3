/*
 * Drives the online refresh end to end. Each test starts a local EmotionServer on a free port and
 * installs it as proxy before the start-up import is awaited, and stops it afterwards. openMood
 * goes from the smiley screen into EmotionSceneActivity and pumps idle until the progress bar is
 * hidden. The tests then read stored rows through the content resolver and values through
 * EmotionPreferences, and read private fields of the activity and its adapter by reflection
 * through field. The cases are the refreshed data and redrawn browser, an unreachable server, and
 * a repeated resource request that must leave newer local edits alone.
 */
package com.pritevik.emotion.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.pritevik.emotion.EmotionSmileyActivity;
import com.pritevik.emotion.R;
import com.pritevik.emotion.TestEmotionApplication;
import com.pritevik.emotion.data.EmotionContract;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.image.ImageLoader;
import com.pritevik.emotion.scene.EmotionSceneActivity;
import com.pritevik.emotion.scene.model.EmotionScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The online refresh against the server replacement (stubs/server), started by each test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineRefreshTest {
    static final Uri CARDS = EmotionContract.CardColumns.CONTENT_URI;
    server.EmotionServer srv;
    Application app;
    EmotionPreferences prefs;

    /**
     * Reads a private field declared on the object's own class; an inherited field is not found,
     * and getDeclaredField throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Sleeps so that background threads can progress, then lets the app run its queued work;
     * callers repeat this in loops bounded by a count.
     */
    static void idle() throws Exception {
        Thread.sleep(100);
        TestEmotionApplication.idle(100);
    }

    @Before
    public void setUp() throws Exception {
        srv = server.EmotionServer.start(0).useAsProxy();
        TestEmotionApplication.awaitInit();
        app = RuntimeEnvironment.getApplication();
        prefs = EmotionPreferences.getInstance(app);
    }

    @After
    public void tearDown() {
        // srv is null when a test has already stopped the server itself.
        if (srv != null) {
            srv.stop();
        }
    }

    /** Opens the browser on a mood from the smiley screen and waits until its refresh hides the progress. */
    EmotionSceneActivity openMood(int mood) throws Exception {
        EmotionSmileyActivity smiley = Robolectric.buildActivity(EmotionSmileyActivity.class).setup().get();
        // Releasing the mood starts the scene browser, and launchNext builds the activity that the
        // smiley screen started.
        smiley.onMoodReleased(mood);
        EmotionSceneActivity scenes = TestEmotionApplication.launchNext(smiley, EmotionSceneActivity.class);
        View progress = scenes.findViewById(R.id.scene_progressbar);
        // At most 200 idle rounds, about 20 seconds of sleeping, for the refresh to end.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            idle();
        }
        assertEquals("the rank result hides the progress", View.GONE, progress.getVisibility());
        return scenes;
    }

    String value(Uri uri, String column, String where) {
        // where is used as raw SQL with no arguments, and only the first row's first column is
        // returned, or null when no row matches.
        try (Cursor c = app.getContentResolver().query(uri, new String[] {column}, where, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void moodShowsTheServersNewCardsAfterTheRefresh() throws Exception {
        // The user has seen the newbie guide before, so it does not cover the cards.
        prefs.setSceneGuideVersion(app.getResources().getInteger(R.integer.scene_show_guide_version));
        EmotionSceneActivity scenes = openMood(0);
        // qcard.do then ce.do ran first (the stored protocol version was 0), then res.do and rank.do.
        assertEquals(1, prefs.getResourceProtocolVersion());
        // Card 1's expression_id of 2 comes from the refreshed data.
        assertEquals("2", value(CARDS, "expression_id", "id=1"));
        assertEquals("周末快乐，{%n}！", value(CARDS, "text", "id=100 and mood_id=0 and scene_id=100"));
        assertEquals("周末", value(EmotionContract.SceneColumns.CONTENT_URI, "name", "id=100"));
        assertNull("deleted by del.cl", value(CARDS, "id", "id=16"));
        assertEquals("2", value(CARDS, "rank", "id=101"));
        assertEquals("1", value(CARDS, "rank", "id=100"));
        assertEquals("3", value(EmotionContract.SceneColumns.CONTENT_URI, "rank", "id=100"));
        // The rank category stores its card list as text, here cards 101, 2 and 1 in that order.
        assertEquals("[101,2,1]", value(EmotionContract.RankCategoryColumns.CONTENT_URI, "cards", "mood_id=0"));
        assertEquals("5", value(EmotionContract.HotWordColumns.CONTENT_URI, "rank", "word='周末'"));
        // Both timestamps are stored from the refresh answers.
        assertEquals(1700000400000L, prefs.getTimestamp());
        assertEquals(1700000900000L, prefs.getRankTimestamp());

        // The browser reloaded: the rank category leads with card 101, and the new scene follows.
        List<String> names = new ArrayList<String>();
        EmotionScene weekend = null;
        // sceneList is private and is read through field; the unchecked cast assumes that the list
        // holds EmotionScene items.
        for (EmotionScene scene : (List<EmotionScene>) field(scenes, "sceneList")) {
            names.add(scene.getName());
            // Keeps the scene with id 100 once it is met, and otherwise keeps what was found
            // before.
            weekend = scene.getId() == 100 ? scene : weekend;
        }
        // The rank category, named 热门, comes first.
        assertEquals("热门", names.get(0));
        assertNotNull(weekend);
        List<Integer> cards = new ArrayList<Integer>();
        for (com.pritevik.emotion.model.EmotionItem item : weekend.items) {
            cards.add(item.getId());
        }
        // Mood 0's own cards first, then those of the same scene in moods 1 and 2, each once.
        assertEquals(java.util.Arrays.asList(101, 100, 102, 103, 104), cards);
        // The adapter's own list is checked too, so the displayed data reflects the reload, not
        // only the activity's list.
        List<EmotionScene> shown = (List<EmotionScene>) field(field(scenes, "sceneAdapter"), "scenes");
        assertEquals(101, shown.get(0).items.get(0).getId());

        // The top card is drawn from its downloaded picture.
        String picture = "http://service.example/pic/c101.png";
        ImageLoader images = (ImageLoader) field(scenes, "imageLoader");
        // Up to 100 idle rounds wait for the image loader to hold card 101's bitmap.
        for (int i = 0; i < 100 && images.get(picture) == null; i++) {
            idle();
        }
        assertNotNull(images.get(picture));
        assertNotNull(DownloadUtils.findCachedFileByUrl(picture, null));
        // Ten more rounds give the view time to draw the bitmap before the screenshots.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        TestEmotionApplication.screenshot(scenes.getWindow().getDecorView(), "online-refresh-mood0");
        // Card views are found by their picture URL, which they carry as tag.
        View card = scenes.getWindow().getDecorView().findViewWithTag(picture);
        TestEmotionApplication.screenshot(card, "online-refresh-card101");
    }

    @Test
    public void unreachableServerStillEndsTheRefresh() throws Exception {
        // Stopping the server before the mood opens makes every refresh request fail.
        srv.stop();
        srv = null;
        openMood(0);
        // The failed upgrade went on with res.do and rank.do; it is tried again on the next start.
        assertEquals(0, prefs.getResourceProtocolVersion());
        assertEquals(0, prefs.getRankProtocolVersion());
        // Card 1 keeps its imported rank of 4, because no refreshed data arrived.
        assertEquals("4", value(CARDS, "rank", "id=1"));
    }

    @Test
    public void resourceRefreshAsksOnlyForWhatIsNewer() throws Exception {
        // Capacity 4 is enough for the results of both requests.
        BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(4);
        DownloadManager.ResultListener listener = results::add;
        DownloadManager downloads = DownloadManager.getInstance(app);
        downloads.getResList(listener, null, 1, prefs.getRankTimestamp(), 1080, 1920, 10, "0,1,2");
        assertTrue(((DownloadManager.Result) results.poll(20, TimeUnit.SECONDS)).success);
        // After the first request the stored rank timestamp is 1700000400000.
        assertEquals(1700000400000L, prefs.getRankTimestamp());
        ContentValues local = new ContentValues();
        local.put("text", "local");
        // A local edit of card 100's text, which a second download of the same data would
        // overwrite.
        app.getContentResolver().update(CARDS, local, "id=100", null);

        // Asked again with the stored time, the server has nothing newer: the row stays as it is.
        downloads.getResList(listener, null, 1, prefs.getRankTimestamp(), 1080, 1920, 10, "0,1,2");
        assertTrue(((DownloadManager.Result) results.poll(20, TimeUnit.SECONDS)).success);
        // The local text is still there, so the second request brought no card rows.
        assertEquals("local", value(CARDS, "text", "id=100"));
        assertEquals(1700000400000L, prefs.getRankTimestamp());
    }
}
