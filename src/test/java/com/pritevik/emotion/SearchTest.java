/*
 * Drives the search screen in Robolectric the way a user reaches it: each test opens the scene
 * browser for mood 0, clicks its search icon and builds the search activity from the intent that
 * click started. Typing inserts into the edit box, so the activity's own text handling starts a
 * background search, and settle() blocks on that task before idling the main looper so the grids
 * can be read. Voice input is simulated by answering the recognizer request the search started.
 * Two tests skip the activity and call the card searcher and the voice XML parser directly.
 */
package com.pritevik.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pritevik.emotion.cardedit.EmotionCardEditAcivity;
import com.pritevik.emotion.data.EmotionContract;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.data2.CardSearcher;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.result.ResultXmlPullParser;
import com.pritevik.emotion.result.TransformResult;
import com.pritevik.emotion.scene.EmotionSceneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Search (jobs.md 8): opened from the scene browser's search button, as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    private Application app;
    /**
     * Kept so a test can run the lifecycle through pause, stop and destroy, which is when the
     * query history reaches the log.
     */
    private ActivityController<EmotionSearchActivity> controller;
    /**
     * These are set by openSearch, so every test that uses them must call it first.
     */
    private EmotionSearchActivity search;
    private EditText box;
    private GridView hotWords;
    private GridView results;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Waits for TestEmotionApplication's initialisation to finish before any test touches
        // preferences or data.
        TestEmotionApplication.awaitInit();
        // Marks 晚安 and 旅行 as new hot words; the first test expects a tap on 晚安 to shrink this
        // string to 旅行.
        EmotionPreferences.getInstance(app).setDifferentHotWords("晚安旅行");
    }

    /**
     * Goes through the scene browser rather than building the search from a hand-made intent, so
     * the intent carries whatever the scene browser puts in it.
     */
    private void openSearch() throws Exception {
        Intent intent = new Intent(app, EmotionSceneActivity.class).putExtra("mood_type", 0);
        EmotionSceneActivity scene = Robolectric.buildActivity(EmotionSceneActivity.class, intent).setup().get();
        scene.findViewById(R.id.search_img).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EmotionSearchActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(scene).getNextStartedActivityForResult();
        controller = Robolectric.buildActivity(EmotionSearchActivity.class, next).setup();
        search = controller.get();
        box = search.findViewById(R.id.search_content);
        hotWords = search.findViewById(R.id.search_hotwords_gridView);
        results = search.findViewById(R.id.search_gridView);
        // Hot words are filled in after the activity is set up. This polls up to 500 rounds of a
        // 10 ms sleep and a 20 ms looper idle until the grid has a child, and carries on without
        // failing if it never gets one.
        for (int i = 0; i < 500 && hotWords.getChildCount() == 0; i++) {
            Thread.sleep(10);
            TestEmotionApplication.idle(20);
        }
    }

    /** Types at the cursor, as the keyboard does, and waits for the search it starts. */
    private void type(String text) throws Exception {
        // Inserts at the cursor instead of calling setText, so type("加") then type("班") builds 加班
        // one keystroke at a time, and each insertion starts its own search.
        box.getText().insert(box.getSelectionStart(), text);
        settle();
    }

    /**
     * Waits at most 10 seconds on the activity's latest search future, so a stuck search fails the
     * test instead of hanging. It then idles the main looper for 100 ms so results posted back to
     * the UI are bound to the grids. Before the first search, searchTask is null and only the idle
     * runs.
     */
    private void settle() throws Exception {
        if (search.searchTask != null) {
            search.searchTask.get(10, TimeUnit.SECONDS);
        }
        TestEmotionApplication.idle(100);
    }

    /** The recognizer the search started answers with this text. */
    private void deliverVoice(String action, String text) throws Exception {
        // Takes the for-result request the voice button started and checks its action, so the test
        // fails if the wrong recognizer intent was sent.
        ShadowActivity.IntentForResult request = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        // Answers with a one-item EXTRA_RESULTS list, as a recognizer returns its best guess, then
        // waits on the search that text starts.
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList(text)));
        shadowOf(search).receiveResult(request.intent, Activity.RESULT_OK, data);
        settle();
    }

    /**
     * Reads the TextView with the given id from each child the grid has laid out, in order. A grid
     * holds children only for laid-out rows, so only those items are read.
     */
    private List<String> texts(GridView grid, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private List<String> shownCards() {
        return texts(results, R.id.search_itemText);
    }

    /**
     * The hot words, the results and the no-data text are checked together. Each view passed in
     * must be VISIBLE and each one left out must not be, so assertShowing(results) also proves the
     * other two are hidden.
     */
    private void assertShowing(View... visible) {
        for (View view : new View[] {hotWords, results, search.findViewById(R.id.search_noData)}) {
            assertEquals(Arrays.asList(visible).contains(view), view.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Hot words come from the database, and the ones named in the preference carry a new mark.
     * Tapping one clears its mark, removes it from the preference, puts it in the box and searches
     * it.
     */
    @Test
    public void hotWordsFromTheDatabaseWithNewMarkThatATapClears() throws Exception {
        openSearch();
        // 晚安, fifth here, is in the preference string from setUp, so it carries the new mark,
        // while 下雨 is not in it.
        assertEquals(Arrays.asList("下雨", "加班", "开心", "旅行", "晚安"), texts(hotWords, R.id.search_hotwords_txtview));
        View night = hotWords.getChildAt(4);
        assertEquals(View.VISIBLE, night.findViewById(R.id.search_hotwords_remind_new).getVisibility());
        assertEquals(View.GONE, hotWords.getChildAt(0).findViewById(R.id.search_hotwords_remind_new).getVisibility());
        TestEmotionApplication.screenshot(search.getWindow().getDecorView(), "search_hotwords");

        // After the tap, 晚安旅行 in the preference becomes 旅行, and the box and results show the same
        // search as typing 晚安.
        hotWords.performItemClick(night, 4, 0);
        settle();
        assertEquals(View.GONE, night.findViewById(R.id.search_hotwords_remind_new).getVisibility());
        assertEquals("旅行", EmotionPreferences.getInstance(app).getDifferentHotWords());
        assertEquals("晚安", box.getText().toString());
        assertEquals(Arrays.asList("晚安", "晚安，好梦"), shownCards());
    }

    @Test
    public void withoutDatabaseHotWordsTheBundledListShows() throws Exception {
        // Deleting every hot-word row makes the screen fall back to the search_hotwords string
        // array from resources.
        app.getContentResolver().delete(EmotionContract.HotWordColumns.CONTENT_URI, null, null);
        openSearch();
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.search_hotwords)),
                texts(hotWords, R.id.search_hotwords_txtview));
    }

    @Test
    public void typedQueryShowsCardsWithTheKeywordHighlighted() throws Exception {
        openSearch();
        // Both keystrokes start a search, and the grid shows the result of the full word 加班. The
        // cancel button appears once the box has text.
        type("加");
        type("班");
        assertShowing(results);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_cancel).getVisibility());
        // text matches first, then the cards tagged 加班
        assertEquals(Arrays.asList("Me在加班", "Me又加班了", "Me完成任务啦", "开会中，勿扰"), shownCards());
        Spanned first = (Spanned) ((TextView) results.getChildAt(0).findViewById(R.id.search_itemText)).getText();
        ForegroundColorSpan[] spans = first.getSpans(0, first.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(app.getResources().getColor(R.color.keyWordColor), spans[0].getForegroundColor());
        // There is exactly one span, covering indices 3 to 5 of Me在加班: the prefix Me在 is three
        // characters, and 加班 fills 3 and 4.
        assertEquals(3, first.getSpanStart(spans[0]));
        assertEquals(5, first.getSpanEnd(spans[0]));
        TestEmotionApplication.screenshot(search.getWindow().getDecorView(), "search_results");

        // the card editor changes a card's text: the grid shows it
        app.sendBroadcast(new Intent("com.pritevik.emotion.cardTextChange").putExtra("card_id", 17)
                .putExtra("card_text", "{%n}周末也加班"));
        // The idle lets the broadcast reach the activity. The {%n} placeholder shows as Me, as in
        // the other results, so card 17, the second result, now reads Me周末也加班.
        TestEmotionApplication.idle(100);
        assertEquals("Me周末也加班", shownCards().get(1));
    }

    @Test
    public void queriesFindCardsByText_SceneName_AndTag() throws Exception {
        openSearch();
        // None of these three cards needs the word 朋友 in its text, because scene names and tags
        // match as well.
        type("朋友");
        assertEquals(Arrays.asList("和Me一起开心", "友谊万岁", "晚安，好梦"), shownCards());
        // Emptying the box first returns the screen to hot words, so the next query starts from an
        // empty box.
        box.setText("");
        type("开心");
        assertEquals(Arrays.asList("和Me一起开心", "Me今天效率爆表！", "Me出发去旅行"), shownCards());
    }

    @Test
    public void queryWithNoMatchShowsTheNoDataText() throws Exception {
        openSearch();
        // 火星 matches no card, so only the no-data text is visible and both grids are hidden.
        type("火星");
        assertShowing(search.findViewById(R.id.search_noData));
    }

    @Test
    public void tappingAResultOpensTheCardEditorWithThatCard() throws Exception {
        openSearch();
        type("下雨天");
        results.performItemClick(results.getChildAt(0), 0, 0);
        // Peek rather than get leaves the intent queued for launchNext, which brings the editor up
        // from it. The card id travels as an int and the attribute as the string 2.
        Intent next = shadowOf(app).peekNextStartedActivity();
        assertEquals(20, next.getIntExtra("card_id", -1));
        assertEquals("2", next.getStringExtra("attribute"));
        TestEmotionApplication.launchNext(search, EmotionCardEditAcivity.class);
    }

    @Test
    public void overFiftyCharactersAToastAndTheTextIsCut() throws Exception {
        openSearch();
        // Fifty characters are kept. The 51st is cut off and a toast is shown, leaving the box at
        // exactly the first fifty.
        type("12345678901234567890123456789012345678901234567890");
        type("x");
        assertEquals("12345678901234567890123456789012345678901234567890", box.getText().toString());
        assertEquals("You can type at most 50 characters", ShadowToast.getTextOfLatestToast());
    }

    /**
     * There are three ways back to hot words: emptying the box, the cancel button, which also
     * clears the text, and a back key while a query is shown. A back key while hot words already
     * show finishes the activity.
     */
    @Test
    public void emptyQueryCancelAndBackGoBackToHotWords_ThenBackCloses() throws Exception {
        openSearch();
        type("加班");
        box.setText("");
        settle();
        assertShowing(hotWords);
        type("火星");
        search.findViewById(R.id.search_cancel).performClick();
        settle();
        assertEquals("", box.getText().toString());
        assertShowing(hotWords);
        type("晚安");
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertShowing(hotWords);
        assertFalse(search.isFinishing());
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(search.isFinishing());
    }

    @Test
    public void queryHistoryKeepsTheLongestQueryOfEachTypingRun() throws Exception {
        openSearch();
        // Each typing run is logged once, by its longest query: 加 then 加班 is one run, ended by
        // cancel, and 晚 then 晚安 is another. The log line lists only 加班 and 晚安.
        type("加");
        type("班");
        search.findViewById(R.id.search_cancel).performClick();
        settle();
        type("晚");
        type("安");
        // Clears earlier log lines, so the match on the StatisticsData tag can only come from the
        // teardown that follows.
        ShadowLog.clear();
        controller.pause().stop().destroy();
        assertTrue(ShadowLog.getLogsForTag("StatisticsData").stream().anyMatch(log -> log.msg.equals("data 7: [加班, 晚安]")));
    }

    @Test
    public void voiceResultBecomesTheQuery() throws Exception {
        // Registers an activity that answers ACTION_RECOGNIZE_SPEECH, so the voice intent
        // resolves. That is what makes the voice button visible.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("speech.app", "speech.app.Recognizer"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("speech.app", "speech.app.Recognizer"),
                new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        openSearch();
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_voice).getVisibility());
        search.findViewById(R.id.search_voice).performClick();
        deliverVoice(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, "晚安");
        assertEquals(Arrays.asList("晚安", "晚安，好梦"), shownCards());
    }

    @Test
    public void voiceResultOverFiftyCharactersKeepsItsFirstFifty() throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("speech.app", "speech.app.Recognizer"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("speech.app", "speech.app.Recognizer"),
                new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        openSearch();
        search.findViewById(R.id.search_voice).performClick();
        // Fifty digits followed by more words: the box keeps the first 50 with the cursor after
        // them and shows the same toast as typing past the limit.
        String said = "12345678901234567890123456789012345678901234567890 and ten more";
        deliverVoice(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, said);
        assertEquals(said.substring(0, 50), box.getText().toString());
        assertEquals(50, box.getSelectionStart());
        assertEquals("You can type at most 50 characters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gnVoiceXmlResultBecomesTheQuery() throws Exception {
        // Installing a package with this name makes the voice button send its own action instead
        // of the standard one. The answer is XML, and its rawtext 加班。 becomes the query without
        // the trailing full stop, giving the same four cards as typing 加班.
        PackageInfo voice = new PackageInfo();
        voice.packageName = "gn.com.voice";
        shadowOf(app.getPackageManager()).installPackage(voice);
        openSearch();
        search.findViewById(R.id.search_voice).performClick();
        deliverVoice("gn.android.speech.action.RECOGNIZE_SPEECH",
                "<?xml version=\"1.0\"?>\n<nlp version=\"1\">\n  <rawtext>加班。</rawtext>\n  <status>0</status>\n</nlp>");
        assertEquals("加班", box.getText().toString());
        assertEquals(4, shownCards().size());
    }

    @Test
    public void withoutARecognizerVoiceIsHiddenAndATapOnlyToasts() throws Exception {
        // With nothing to resolve speech recognition, the button is INVISIBLE, yet a click still
        // reaches it; it only shows the error toast and starts nothing.
        openSearch();
        View voice = search.findViewById(R.id.search_voice);
        assertEquals(View.INVISIBLE, voice.getVisibility());
        voice.performClick();
        assertEquals(app.getString(R.string.emotion_speech_error_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivityForResult());
    }

    @Test
    public void cardSearcherTakesOnlyTheFirstMatchingScene() {
        List<Integer> ids = new ArrayList<Integer>();
        // Calls CardSearcher with no activity involved. Although 工作 names a scene in several
        // moods, only the first matching scene's cards come back, in rank order.
        for (EmotionItem item : CardSearcher.getInstance(app).search("工作")) {
            ids.add(item.getId());
        }
        // each mood has a scene 工作 (1, 4, 6): only scene 1's cards, by rank
        assertEquals(Arrays.asList(1, 2, 3, 4), ids);
    }

    @Test
    public void voiceXmlParserRules() {
        // The empty first rawtext gives way to hi. Focus and operation come from the first result,
        // while findTexts collects focus from every result along the path result, focus.
        TransformResult result = ResultXmlPullParser.parse("<nlp><status>ok</status><rawtext></rawtext><rawtext>hi</rawtext>"
                + "<result><focus>f1</focus><action><operation>op</operation></action></result>"
                + "<result><focus>f2</focus></result></nlp>");
        assertEquals("nlp", result.getNodeName());
        assertEquals("ok", result.getStatus());
        assertEquals("hi", result.getRawText());
        assertEquals("f1", result.getFocus());
        assertEquals("op", result.getOperation());
        assertEquals(Arrays.asList("f1", "f2"), Arrays.asList(result.findTexts(new String[] {"result", "focus"})));
        // A tag that is absent reads as null.
        assertNull(result.getDesc());
        assertNull(result.findObjectTexts(new String[] {"name"}));
        // An unclosed rawtext makes parse return null instead of throwing.
        assertNull(ResultXmlPullParser.parse("<nlp><rawtext>x</nlp>"));
    }
}
