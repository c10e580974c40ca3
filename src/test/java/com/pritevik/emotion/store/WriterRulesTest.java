/*
 * Parses server bodies with the real parsers and hands the parsed data to each writer, then reads
 * the rows back through the content provider and checks the stored preferences. It covers insert
 * and delete with cached pictures, the two upgrade writers that only add cards or change
 * expression ids, and rank writing with its separate timestamps. Each test reads the timestamp
 * before writing, because the writers decide whether to keep it or replace it.
 */
package com.pritevik.emotion.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.pritevik.emotion.TestEmotionApplication;
import com.pritevik.emotion.data.EmotionContract;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.download.DownloadManager.Result;
import com.pritevik.emotion.download.DownloadUtils;
import com.pritevik.emotion.parse.BaseParser;
import com.pritevik.emotion.parse.CardListParser;
import com.pritevik.emotion.parse.EmotionResourceParser;
import com.pritevik.emotion.parse.RankJsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** What the writers do with parsed server bodies (asset data: cards 1-22, scenes 1-7). */
@RunWith(RobolectricTestRunner.class)
public class WriterRulesTest {
    static final Uri CARDS = EmotionContract.CardColumns.CONTENT_URI;
    static final Uri SCENES = EmotionContract.SceneColumns.CONTENT_URI;
    /**
     * Every card from card() points at this picture; the cached copy is found with
     * createFileForUrl and must go when its card is deleted.
     */
    static final String PICTURE = "http://service.example/pic/w3-deleted.png";
    Application app;
    EmotionPreferences prefs;

    @Before
    public void setUp() {
        TestEmotionApplication.awaitInit();
        app = RuntimeEnvironment.getApplication();
        prefs = EmotionPreferences.getInstance(app);
    }

    /** Parses body as the download would, then hands the data to the writer. */
    void write(ResourceTask writer, BaseParser parser, String body) {
        writer.attachContext(app);
        writer.execute(((Result) parser.parseJson(body)).data);
    }

    /**
     * Builds a full card with tag w3tag and expression 4. Its desc "tt" value "t" is what ends up
     * in the card's text column.
     */
    static String card(int id) {
        return "{\"ci\":" + id + ",\"tl\":\"w3tag\",\"ea\":\"0:0:0:0:0\",\"ct\":\"" + PICTURE + "\",\"cr\":\"\",\"bg\":\"#ffffff\","
                + "\"ctp\":2,\"ei\":4,\"desc\":{\"tt\":\"t\",\"ft\":\"f\",\"sz\":1,\"cl\":\"#000000\",\"wt\":1,\"lt\":1,\"ps\":\"1:1\"}}";
    }

    String value(Uri uri, String column, String where) {
        try (Cursor c = app.getContentResolver().query(uri, new String[] {column}, where, null, null)) {
            // Reads only the first row and returns null when nothing matches, so a null result is
            // how the tests check that a row is gone.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void resourcesInsertThenDeleteRowsAndTheirPictures() {
        long rankTime = prefs.getRankTimestamp();
        write(new EmotionResourceWriter(), new EmotionResourceParser(),
                "{\"mood\":[{\"mi\":0,\"scene\":[{\"si\":900,\"sn\":\"x\",\"card\":[" + card(900) + "]}]}]}");
        assertEquals("t", value(CARDS, "text", "id=900 and mood_id=0 and scene_id=900"));
        assertEquals("900", value(EmotionContract.TagCardColumns.CONTENT_URI, "card_list", "name='w3tag'"));
        assertEquals("a pack without ts keeps the stored time", rankTime, prefs.getRankTimestamp());
        File picture = DownloadUtils.createFileForUrl(PICTURE, null);
        assertTrue(picture.exists());

        // Deletes scene 900 and asset scene 7 and card 900, and stores ts 42 as the rank
        // timestamp.
        write(new EmotionResourceWriter(), new EmotionResourceParser(), "{\"ts\":42,\"del\":{\"sl\":[900,7],\"cl\":[900]}}");
        assertNull(value(CARDS, "id", "id=900"));
        assertNull(value(SCENES, "id", "id=900 or id=7"));
        assertFalse("the deleted card's cached picture goes too", picture.exists());
        assertEquals(42, prefs.getRankTimestamp());
    }

    @Test
    public void upgradeWritersOnlyAddCardsOrSetTheirExpressions() {
        long rankTime = prefs.getRankTimestamp();
        write(new LightResourceWriter(), new EmotionResourceParser(),
                "{\"ts\":77,\"del\":{\"cl\":[1]},\"mood\":[{\"mi\":1,\"scene\":[{\"si\":4,\"sn\":\"工作\",\"card\":[" + card(901) + "]}]}]}");
        assertEquals("4", value(CARDS, "expression_id", "id=901"));
        assertEquals("1", value(CARDS, "id", "id=1"));
        assertEquals(rankTime, prefs.getRankTimestamp());

        // Only cards that already exist are changed: card 1 gets expression 3 and keeps its text,
        // and 902 is not inserted.
        write(new ExpressionIdUpdater(), new CardListParser(),
                "{\"mood\":[{\"mi\":0,\"scene\":[{\"si\":1,\"card\":[{\"ci\":1,\"ei\":3},{\"ci\":902,\"ei\":3}]}]}]}");
        assertEquals("3", value(CARDS, "expression_id", "id=1"));
        assertEquals("{%n}今天效率爆表！", value(CARDS, "text", "id=1"));
        assertNull(value(CARDS, "id", "id=902"));
    }

    @Test
    public void ranksReplaceTheOldOnesAndEachTimeIsKeptWhenNotGiven() {
        long rankTime = prefs.getRankTimestamp();
        // Set to "0" first, so reading "1" afterwards proves the rank write set it.
        prefs.setUpdateRemindSearch("0");
        // Scene 2 lists cards 6 then 5, and card 6 gets the higher rank. ts 5 goes to
        // getTimestamp, not the rank timestamp.
        write(new RankWriter(), new RankJsonParser(), "{\"ts\":5,\"m\":[{\"mi\":0,\"s\":[{\"si\":2,\"c\":[6,5]}],"
                + "\"l\":[{\"n\":\"新\",\"c\":\"[6]\"}]}],\"h\":[\"开心\",\"新词\"]}");
        assertEquals("2", value(CARDS, "rank", "id=6"));
        assertEquals("1", value(CARDS, "rank", "id=5"));
        assertEquals("unlisted cards drop to 0", "0", value(CARDS, "rank", "id=1"));
        assertEquals("1", value(SCENES, "rank", "id=2"));
        assertEquals("0", value(SCENES, "rank", "id=1"));
        assertEquals("[6]", value(EmotionContract.RankCategoryColumns.CONTENT_URI, "cards", "mood_id=0 and id=-10000"));
        // The category and hot word here come from the stored data; the new rank write replaces
        // them.
        assertNull(value(EmotionContract.RankCategoryColumns.CONTENT_URI, "name", "name='热门'"));
        assertNull(value(EmotionContract.HotWordColumns.CONTENT_URI, "word", "word='加班'"));
        // Only the hot word the stored data did not have is reported, with a trailing comma.
        assertEquals("新词,", prefs.getDifferentHotWords());
        assertEquals("1", prefs.getUpdateRemindSearch());
        assertEquals(5, prefs.getTimestamp());
        assertEquals(rankTime, prefs.getRankTimestamp());

        // A body with only rt sets the rank timestamp to 9 and leaves the other timestamp and all
        // ranks untouched.
        write(new RankWriter(), new RankJsonParser(), "{\"rt\":9}");
        assertEquals(5, prefs.getTimestamp());
        assertEquals(9, prefs.getRankTimestamp());
        assertEquals("a body without ranks leaves them", "2", value(CARDS, "rank", "id=6"));
    }
}
