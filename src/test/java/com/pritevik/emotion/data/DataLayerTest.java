/*
 * Robolectric tests of the data layer, read back through the app's managers, content provider and
 * preferences once start-up has filled the database. setUp fetches the singletons fresh, because
 * the test application clears their instances on every start. ingest stands in for the network
 * step: it parses a JSON body and hands the parsed data to a writer bound to the application
 * context. The assertions then see what a server response would leave in the tables and the stored
 * time stamps.
 */
package com.pritevik.emotion.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pritevik.emotion.EmotionApplication;
import com.pritevik.emotion.TestEmotionApplication;
import com.pritevik.emotion.data.db.CardManager;
import com.pritevik.emotion.data.db.EmotionInfoManager;
import com.pritevik.emotion.data.db.RankInfoManager;
import com.pritevik.emotion.data2.CardSearcher;
import com.pritevik.emotion.db.expression.HeadPartsDb;
import com.pritevik.emotion.download.DownloadManager.Result;
import com.pritevik.emotion.download.DownloadUtils;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.model.PageInfo;
import com.pritevik.emotion.model.SyncRecord;
import com.pritevik.emotion.parse.BaseParser;
import com.pritevik.emotion.parse.EmotionResourceParser;
import com.pritevik.emotion.parse.RankJsonParser;
import com.pritevik.emotion.scene.model.EmotionScene;
import com.pritevik.emotion.store.EmotionResourceWriter;
import com.pritevik.emotion.store.RankWriter;
import com.pritevik.emotion.store.ResourceTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data jobs on the shipped card database (src/main/sql/amigoEmotion.sql), after the app's own
 * start-up import: card queries with the user's edits, search, and server bodies (res.do, rank.do)
 * parsed and written through the provider as RequestTask joins a parser and a writer.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context app;
    private CardManager cards;
    private EmotionPreferences prefs;

    @Before
    public void setUp() {
        // Waits for start-up's import before reading the tables it fills; the singletons are
        // fetched after that.
        TestEmotionApplication.awaitInit();
        app = RuntimeEnvironment.getApplication();
        cards = CardManager.getInstance(app);
        prefs = EmotionPreferences.getInstance(app);
    }

    @Test
    public void cardQueriesJoinTheUsersEdits() {
        EmotionInfoManager edits = EmotionInfoManager.getInstance(app);
        // Card 2 starts with its shipped text and expression 1.
        assertCard(cards.getCardById(2), "升职加薪就在眼前", 1);
        edits.saveUserCardText(2, "我的新字");
        assertCard(cards.getCardById(2), "我的新字", 1);       // no user expression: the card's own
        edits.saveUserExpression(2, 5);
        assertCard(cards.getCardById(2), "我的新字", 5);       // both edits kept in one row
        edits.saveUserCardText(2, "");
        assertCard(cards.getCardById(2), "", 5);                // cleared by the user: empty, not the default
        edits.saveUserExpression(7, 0);
        assertCard(cards.getCardById(7), "晚安，好梦", 3);     // a stored 0 falls back too

        assertEquals(Arrays.asList(1, 2, 3, 4), ids(cards.getCardsByScene(1)));   // rank desc
        // Card 2, second in scene 1, shows the text cleared above, so scene lists read the same
        // user edits.
        assertEquals("", cards.getCardsByScene(1).get(1).getDetail().getText());
        // The JSON order is kept, and the unknown id 999 is skipped without failing the list.
        assertEquals(Arrays.asList(3, 1), ids(cards.getCardsFromJson("[3,999,1]")));
        // Unparsable JSON gives an empty list instead of an exception.
        assertTrue(cards.getCardsFromJson("not json").isEmpty());
        assertNull(cards.getCardById(999));

        // the migration's batch writes report the commit
        PageInfo moved = new PageInfo();
        moved.setCardId(3);
        moved.setExpressionId(6);
        moved.setCardText("搬来的字");
        // replaceUserCards takes an ArrayList, hence the copy.
        assertTrue(edits.replaceUserCards(new ArrayList<>(Arrays.asList(moved))));
        assertCard(cards.getCardById(3), "搬来的字", 6);
        SyncRecord head = new SyncRecord();
        head.setId(4);
        head.setName("周末");
        // The part list holds part ids separated by semicolons.
        head.setPartList("19;23;25;27");
        assertTrue(RankInfoManager.getInstance(app).replaceSyncRecords(new ArrayList<>(Arrays.asList(head))));
    }

    @Test
    public void searchCoversTextSceneAndTagsWithoutRepeats() {
        CardSearcher searcher = CardSearcher.getInstance(app);
        assertEquals(Arrays.asList(5, 1, 8), ids(searcher.search("开心")));      // text, then tag list
        assertEquals(Arrays.asList(10, 8, 9), ids(searcher.search("假期")));     // text, then scene
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(searcher.search("工作")));   // first matching scene only
        assertTrue(searcher.search("没有这个").isEmpty());
    }

    @Test
    public void resourceBodyIsWrittenWithReplaceAndDeletions() throws Exception {
        // A per-run URL keeps a cached picture from an earlier run from being found.
        String pic = "http://service.example/pic/w8-" + System.nanoTime() + ".png";
        // Scene 1 rewrites card 2 with new text and tags; the new scene 40 brings card 41, whose
        // picture uses the URL above.
        Result result = ingest(new EmotionResourceParser(), new EmotionResourceWriter(), "{\"ts\":1500,\"mood\":[{\"mi\":0,\"scene\":["
                + "{\"si\":1,\"sn\":\"工作\",\"card\":[" + card(2, "新文字", "升职;加班", "c2") + "]},"
                + "{\"si\":40,\"sn\":\"新场景\",\"card\":[" + card(41, "新卡片", "加班", pic) + "]}]}]}");
        // 601 is the code a complete parse returns; the failing body further down returns 602.
        assertEquals(601, result.httpCode);
        EmotionItem replaced = cards.getCardById(2);
        // Expression 4 comes from the ei field that card() writes.
        assertCard(replaced, "新文字", 4);
        assertEquals(0, replaced.getRank());                   // REPLACE: the old rank is not kept
        // classes 1 comes from the ctp field.
        assertEquals(1, replaced.getClasses());
        assertEquals(Arrays.asList(41), ids(scene(0, "新场景").items));
        assertEquals("2,41", tagCards("加班"));                  // the shipped "3,12" is replaced
        assertEquals("2", tagCards("升职"));
        // The resource body's ts is stored as the rank time stamp.
        assertEquals(1500, prefs.getRankTimestamp());

        // The cache file for the picture URL has to exist before the deletion body, so that its
        // removal can be seen.
        File cached = DownloadUtils.createFileForUrl(pic, null);
        assertTrue(cached.exists());
        // del lists scene ids under sl and card ids under cl, so scene 3 and card 41 go.
        assertEquals(601, ingest(new EmotionResourceParser(), new EmotionResourceWriter(),
                "{\"ts\":0,\"del\":{\"sl\":[3],\"cl\":[41]}}").httpCode);
        assertNull(cards.getCardById(41));
        assertFalse(cached.exists());                            // its cached picture goes with it
        assertFalse(names(CardSearcher.getInstance(app).getSceneList(0)).contains("假期"));  // scene 3 deleted
        assertEquals(3, cards.getCardsByScene(3).size());        // its cards are left as they were
        assertEquals(1500, prefs.getRankTimestamp());            // ts 0 keeps the stored one

        // A card without desc stops the parse: 602, and nothing of the moods is written.
        assertEquals(602, ingest(new EmotionResourceParser(), new EmotionResourceWriter(),
                "{\"mood\":[{\"mi\":0,\"scene\":[{\"si\":1,\"sn\":\"x\",\"card\":[{\"ci\":50}]}]}]}").httpCode);
        // ingest still hands the failed parse's data to the writer, and card 50 is not stored.
        assertNull(cards.getCardById(50));
    }

    @Test
    public void rankBodyResetsRanksAndKeepsTimestampsApart() throws Exception {
        // ts and rt are the two time stamps and h the hot words; in each mood of m, s gives scenes
        // with card ids in rank order, and l gives rank categories whose card list is a JSON
        // string.
        Result result = ingest(new RankJsonParser(), new RankWriter(), "{\"ts\":2000,\"rt\":3000,\"h\":[\"开心\",\"新词\"],"
                + "\"m\":[{\"mi\":0,\"s\":[{\"si\":2,\"c\":[7,6]}],\"l\":[{\"n\":\"本周\",\"c\":\"[9,10]\"}]}]}");
        assertEquals(601, result.httpCode);
        // Card 7 ranks above 6 from its list order, and card 5, absent from the list, drops to
        // rank 0.
        assertEquals(Arrays.asList(7, 6, 5), ids(cards.getCardsByScene(2)));   // 7 first, 5 reset to 0
        // Card 1 is in no list of this body and is reset to 0 as well.
        assertEquals(0, cards.getCardById(1).getRank());
        // The body's category comes first in mood 0's list, before 朋友.
        assertEquals(Arrays.asList("本周", "朋友"), names(CardSearcher.getInstance(app).getSceneList(0)).subList(0, 2));
        assertEquals(Arrays.asList(9, 10), ids(CardSearcher.getInstance(app).getSceneList(0).get(0).items));
        assertFalse(names(CardSearcher.getInstance(app).getSceneList(1)).contains("热门"));  // all old categories cleared
        // the browser's list: only mood 0 has a rank category now, and its 朋友 takes no other mood's cards
        ((EmotionApplication) app).dataModel.clearSceneMap();
        // This runs after the model's cached scene lists were cleared, so getScenes reads them
        // again from the provider.
        assertEquals(Arrays.asList(7, 6, 5), ids(((EmotionApplication) app).dataModel.getScenes(0).get(1).items));
        // Ranks follow list order from the top: with two words, the first gets 2 and the second 1.
        assertEquals("开心:2,新词:1", hotWords());
        // Only 新词 is new against the stored hot words, and each entry ends with a comma.
        assertEquals("新词,", prefs.getDifferentHotWords());
        assertEquals("1", prefs.getUpdateRemindSearch());
        assertEquals(2000, prefs.getTimestamp());
        assertEquals(3000, prefs.getRankTimestamp());

        // Each time stamp keeps its stored value when its own field is 0.
        ingest(new RankJsonParser(), new RankWriter(), "{\"ts\":2500,\"rt\":0}");
        assertEquals(2500, prefs.getTimestamp());
        assertEquals(3000, prefs.getRankTimestamp());
        ingest(new RankJsonParser(), new RankWriter(), "{\"ts\":0,\"rt\":3500,\"h\":[\"新词\"]}");
        assertEquals(2500, prefs.getTimestamp());
        assertEquals(3500, prefs.getRankTimestamp());
        // 新词 was already stored by the first body, so nothing is new.
        assertEquals("", prefs.getDifferentHotWords());

        // A mood without its scene list fails the parse.
        assertEquals(602, ((Result) new RankJsonParser().parseJson("{\"m\":[{\"mi\":0}]}")).httpCode);
    }

    @Test
    public void headPartQueriesKeepTheirOrderAndEveryCategory() {
        HeadPartsDb parts = HeadPartsDb.getInstance(app);
        // The first part of category 7 by ascending id is 19.
        assertEquals(19, parts.getFirstPartWhere(app.getContentResolver(), "category_id=7", "id asc").getId());

        // a part for both sexes in the men-only beard category, sorted before all others
        ContentValues beard = new ContentValues();
        beard.put("id", 99);
        beard.put("category_id", 9);
        beard.put("gender", 2);
        beard.put("front_image", "9/2.7_f_5_r.png");
        beard.put("front_layer", 5);
        beard.put("order_x", 3);
        app.getContentResolver().insert(EmotionContract.PartColumns.CONTENT_URI, beard);
        List<Integer> faces = new ArrayList<>();
        // Group 0 of the female set still holds only 19 and 20; the inserted part in category 9
        // does not enter it.
        for (HeadPart part : parts.getFemalePartSet().groups.get(0).parts) {
            faces.add(part.getId());
        }
        assertEquals(Arrays.asList(19, 20), faces);
    }

    /** What RequestTask does with a 200 body: the parser's result data handed to the writer. */
    private Result ingest(BaseParser parser, ResourceTask writer, String body) {
        // parseJson returns an Object; both parsers used here return a Result, and its data goes
        // to the writer as is, even after a failed parse.
        Result result = (Result) parser.parseJson(body);
        // The writer needs the application context before execute.
        writer.attachContext(app);
        writer.execute(result.data);
        return result;
    }

    private static String card(int id, String text, String tags, String pic) {
        // Every card gets the same edit area, expression 4, type 1 and font settings; the cr field
        // is the picture URL with _r appended.
        return "{\"ci\":" + id + ",\"tl\":\"" + tags + "\",\"ea\":\"0:0:400:400:0\",\"ct\":\"" + pic + "\",\"cr\":\"" + pic
                + "_r\",\"bg\":\"#000000\",\"ctp\":1,\"ei\":4,\"desc\":{\"tt\":\"" + text
                + "\",\"ft\":\"FZMWFont\",\"sz\":50,\"cl\":\"#111111\",\"wt\":700,\"lt\":25,\"ps\":\"300:100\"}}";
    }

    private static void assertCard(EmotionItem card, String text, int expression) {
        assertEquals(text, card.getDetail().getText());
        assertEquals(expression, card.getExpressionId());
    }

    private EmotionScene scene(int mood, String name) {
        // Matches by name within one mood and fails the test when none matches.
        for (EmotionScene scene : CardSearcher.getInstance(app).getSceneList(mood)) {
            if (name.equals(scene.getName())) {
                return scene;
            }
        }
        throw new AssertionError("no scene " + name);
    }

    private String tagCards(String tag) {
        try (Cursor c = app.getContentResolver().query(EmotionContract.TagCardColumns.CONTENT_URI,
                new String[] {"card_list"}, "name=?", new String[] {tag}, null)) {
            // Returns null when no tag row has that name.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private String hotWords() {
        StringBuilder text = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(EmotionContract.HotWordColumns.CONTENT_URI,
                new String[] {"word", "rank"}, null, null, "rank desc")) {
            while (c.moveToNext()) {
                text.append(text.length() > 0 ? "," : "").append(c.getString(0)).append(':').append(c.getInt(1));
            }
        }
        return text.toString();
    }

    /**
     * Takes an ArrayList because the managers return one; the ids keep the list's order.
     */
    private static List<Integer> ids(ArrayList<EmotionItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (EmotionItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    private static List<String> names(ArrayList<EmotionScene> scenes) {
        List<String> names = new ArrayList<>();
        for (EmotionScene scene : scenes) {
            names.add(scene.getName());
        }
        return names;
    }
}
