/*
 * Robolectric tests of EmotionSceneActivity, opened from the smiley, from a plain mood intent or
 * from a push intent. Touches go to the window's root view in window coordinates, as the screen
 * sends them, and the looper is driven by play, step and idle so that scrolls, animations and
 * posted work finish. Tests that need the online refresh or card pictures start
 * server.EmotionServer first, and tearDown stops it. waitFor polls a condition while the looper
 * runs, and awaitRefresh and awaitPicture build on it. open() and start() replace the act field,
 * so every helper reads the latest activity.
 */
package com.pritevik.emotion.scene;

import static android.os.Looper.getMainLooper;
import static com.pritevik.emotion.TestEmotionApplication.awaitInit;
import static com.pritevik.emotion.TestEmotionApplication.findView;
import static com.pritevik.emotion.TestEmotionApplication.idle;
import static com.pritevik.emotion.TestEmotionApplication.launchNext;
import static com.pritevik.emotion.TestEmotionApplication.play;
import static com.pritevik.emotion.TestEmotionApplication.screenshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ActionMenuView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevik.emotion.EmotionApplication;
import com.pritevik.emotion.EmotionSearchActivity;
import com.pritevik.emotion.EmotionSmileyActivity;
import com.pritevik.emotion.R;
import com.pritevik.emotion.cardedit.EmotionCardEditAcivity;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.headedit.EmotionHeadEditActivity;
import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.scene.model.EmotionScene;
import com.pritevik.emotion.scene.view.EmotionCardStackView;
import com.pritevik.emotion.scene.view.EmotionPageIndicator;
import com.pritevik.emotion.sceneaccess.EmotionInteractive;
import com.pritevik.emotion.settings.EmotionSetActivity;
import com.pritevik.emotion.smartbar.SmartBarUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * The scene browser as the smiley opens it. Without the server replacement the online refresh
 * fails at once and the cards show their failed placeholders; the tests that look at card
 * pictures start the server, which also serves the refresh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneBrowserTest {
    /**
     * The running application, cast so that tests can reach its dataModel directly.
     */
    private EmotionApplication app;
    /**
     * Set only by startServer; left null when a test runs without the server.
     */
    private server.EmotionServer srv;
    /**
     * The activity under test, replaced by each open(), start() or launch, so the helpers always
     * read the latest one.
     */
    private EmotionSceneActivity act;

    @Before
    public void setUp() throws Exception {
        awaitInit();
        app = (EmotionApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Only tests that called startServer have a server to stop.
        if (srv != null) {
            srv.stop();
        }
    }

    // ---- jobs

    @Test
    public void smileyOpensTheMoodsScenesWithCardPictures() throws Exception {
        startServer();
        // Releasing the mouth in mood 0 starts the scene browser, which launchNext turns into a
        // running activity.
        EmotionSmileyActivity smiley = Robolectric.buildActivity(EmotionSmileyActivity.class).setup().get();
        smiley.onMoodReleased(0);
        act = launchNext(smiley, EmotionSceneActivity.class);
        awaitRefresh();

        // The tabs are the mood's scenes after the refresh, the hot category first and the
        // server's new weekend scene in its rank place; list and tabs start on the second scene.
        assertEquals("[热门, 工作, 周末, 朋友, 日常, 假期, 下雨天]", tabNames().toString());
        // After the refresh the list and the tab strip both rest on scene 1, whose cards the
        // centre stack holds.
        assertEquals(1, act.sceneViewPager.getCenterChildPosition());
        assertTabCentred(1);
        EmotionCardStackView centre = centreStack();
        assertEquals(act.sceneList.get(1).items, centre.getList());
        // The centre stack is fanned out and its top card shows the downloaded picture (360x640)
        // with the card's expression head drawn over it.
        assertTrue(visibleCards(centre) > 1);
        Bitmap picture = awaitPicture(topCard(centre));
        assertEquals(360, picture.getWidth());
        assertEquals(640, picture.getHeight());
        // Two pixels that differ show a real picture and not a flat placeholder.
        assertFalse(picture.getPixel(5, 5) == picture.getPixel(180, 420));
        // The first-run guide is tapped away before the screenshot.
        tap(act.guideLayout);
        play(act, 100);
        screenshot(act.getWindow().getDecorView(), "scene-browser");
    }

    @Test
    public void swipeAndTabChangeTheScene() throws Exception {
        open(0);
        int width = act.sceneViewPager.getWidth();
        int y = act.sceneViewPager.getHeight() / 2;
        // Dragging from 80% to 20% of the width moves the list on by one scene, from 1 to 2.
        drag(act.sceneViewPager, width * 0.8f, y, width * 0.2f, y);
        play(act, 1000);
        assertEquals(2, act.sceneViewPager.getCenterChildPosition());
        assertTabCentred(2);
        // Once the list rests, the new centre stack fans out and the old one collapses.
        assertTrue(visibleCards(centreStack()) > 1);
        // The stack one child width left of the centre is the old centre, now collapsed to one
        // visible card.
        View left = act.sceneViewPager.getChild(width / 2 - act.sceneViewPager.getChildWidth(), y);
        assertEquals(1, visibleCards((EmotionCardStackView) left));

        // A tap on the first tab scrolls the list back to scene 0 and centres that tab.
        tap(tab(0));
        play(act, 1000);
        assertEquals(0, act.sceneViewPager.getCenterChildPosition());
        assertTabCentred(0);
        assertTrue(visibleCards(centreStack()) > 1);
    }

    @Test
    public void draggingTheStackBringsTheBottomCardUpAndTapOpensItInTheEditor() throws Exception {
        // A head is saved first so that the tap below opens the card editor, not head edit.
        saveHead();
        open(0);
        EmotionCardStackView centre = centreStack();
        ArrayList<EmotionItem> before = new ArrayList<EmotionItem>(centre.getList());
        int x = act.sceneViewPager.getWidth() / 2;
        int y = act.sceneViewPager.getHeight() / 2;
        // A 600 pixel downward drag over the middle of the stack.
        drag(act.sceneViewPager, x, y - 200, x, y + 400);
        // step runs one looper task per 10 ms, for 1.5 s in all.
        step(1500);
        EmotionItem last = before.get(before.size() - 1);
        // The former last card is now first and the former first is second, so the list turned by
        // one.
        assertEquals(last, centre.getList().get(0));
        assertEquals(before.get(0), centre.getList().get(1));

        // The card needs a head, and one is saved, so the tap opens the editor.
        assertTrue(last.getClasses() != 2);
        tap(topCard(centre));
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(EmotionCardEditAcivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(last.getId(), edit.getIntExtra("card_id", -1));
        // The card editor gets the card's id and the attribute "1".
        assertEquals("1", edit.getStringExtra("attribute"));
    }

    @Test
    public void buttonsOpenHeadEditSearchSettingsAndBackFinishes() throws Exception {
        // A stored remind flag of "1" shows the red dot on the search button.
        EmotionPreferences.getInstance(app).setUpdateRemindSearch("1");
        open(0);
        ImageView remind = (ImageView) act.findViewById(R.id.search_update_remind);
        assertEquals(View.VISIBLE, remind.getVisibility());

        tap(act.findViewById(R.id.head_edit_img));
        Intent head = shadowOf(act).getNextStartedActivity();
        assertEquals(EmotionHeadEditActivity.class.getName(), head.getComponent().getClassName());
        // Head edit opens for the centre stack's first card.
        assertEquals(centreStack().getList().get(0).getId(), head.getIntExtra("card_id", -1));

        tap(act.findViewById(R.id.search_img));
        assertEquals(EmotionSearchActivity.class.getName(),
                shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Opening search, which is started for a result, hides the dot and stores "0".
        assertEquals(View.GONE, remind.getVisibility());
        assertEquals("0", EmotionPreferences.getInstance(app).getUpdateRemindSearch());

        tap(act.findViewById(R.id.setting_img));
        assertEquals(EmotionSetActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        assertFalse(act.isFinishing());
        // Only the back button finishes the browser; the other buttons leave it open.
        tap(act.findViewById(R.id.emotion_sence_back));
        assertTrue(act.isFinishing());
    }

    @Test
    public void cardTextChangeBroadcastRedrawsTheCardsOfThatType() throws Exception {
        startServer();
        open(0);
        awaitRefresh();
        EmotionCardStackView centre = centreStack();
        Bitmap before = awaitPicture(topCard(centre));
        EmotionItem top = centre.getList().get(0);

        // The broadcast names one card by id and gives its new text; every item with that id, in
        // every scene, must take the text.
        app.sendBroadcast(new Intent("com.pritevik.emotion.cardTextChange").putExtra("card_id", top.getId())
                .putExtra("card_text", "{%n}周末一起出去玩"));
        idle(100);
        for (EmotionScene scene : act.sceneList) {
            for (EmotionItem item : scene.items) {
                if (item.getId() == top.getId()) {
                    assertEquals("{%n}周末一起出去玩", item.getDetail().getText());
                }
            }
        }
        // The top card must show a newly composed picture, with different pixels from before.
        Bitmap after = awaitPicture(topCard(centreStack()), before);
        assertFalse(after.sameAs(before));

        // A head change redraws the cards too.
        app.sendBroadcast(new Intent("com.pritevik.emotion.headChange"));
        idle(100);
        // After headChange only a new bitmap object is required, not different pixels.
        assertTrue(awaitPicture(topCard(centreStack()), after) != after);
    }

    @Test
    public void smartBarCarriesHeadSearchAndSettingsInTheSplitActionBar() throws Exception {
        // Without a SmartBar the system action bar is hidden and the layout's bottom bar shows.
        open(0);
        // Without a SmartBar the action bar is hidden and the layout's bottom bar is visible.
        assertFalse(act.getActionBar().isShowing());
        assertEquals(View.VISIBLE, act.findViewById(R.id.bottom_bar).getVisibility());

        // Only hasSmartBar is stubbed; every other method of SmartBarUtils stays real. The stub
        // ends with the try block, so later code sees the real device again.
        try (MockedStatic<SmartBarUtils> device = mockStatic(SmartBarUtils.class, CALLS_REAL_METHODS)) {
            device.when(SmartBarUtils::hasSmartBar).thenReturn(true);
            open(0);
            // With a SmartBar the action bar shows and the bottom bar is gone.
            assertTrue(act.getActionBar().isShowing());
            assertEquals(View.GONE, act.findViewById(R.id.bottom_bar).getVisibility());
            screenshot(act.getWindow().getDecorView(), "scene-browser-smartbar");

            // The head item is its own view, which opens head edit for the centre card; search and
            // settings are menu items.
            View head = findView(act.getWindow().getDecorView(),
                    v -> v.getClass() == ImageView.class && v.getParent() instanceof ActionMenuView);
            assertNotNull(head);
            head.performClick();
            Intent edit = shadowOf(act).getNextStartedActivity();
            assertEquals(EmotionHeadEditActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(centreStack().getList().get(0).getId(), edit.getIntExtra("card_id", -1));
            // Search and settings are run as options panel menu items, by their menu ids.
            act.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_search, 0);
            assertEquals(EmotionSearchActivity.class.getName(),
                    shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
            act.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_settings, 0);
            assertEquals(EmotionSetActivity.class.getName(),
                    shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---- rules the jobs rest on

    @Test
    public void cardThatNeedsAHeadShakesTheHeadButtonUntilAHeadIsSaved() throws Exception {
        open(0);
        EmotionCardStackView centre = centreStack();
        EmotionItem top = centre.getList().get(0);
        // The top card is not of class 2, so it needs a head, and no head is saved in this test.
        assertTrue(top.getClasses() != 2);
        // No card editor: the head button shakes, and when the shake ends head edit opens for the
        // centre card instead.
        tap(topCard(centre));
        // After 300 ms the shake has ended and head edit has been started for the top card;
        // nothing else was started, so the card editor never opened.
        play(act, 300);
        Intent head = shadowOf(act).getNextStartedActivity();
        assertEquals(EmotionHeadEditActivity.class.getName(), head.getComponent().getClassName());
        assertEquals(top.getId(), head.getIntExtra("card_id", -1));
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void eachVisitShowsEveryCardOfASceneOnce() throws Exception {
        // The browser is opened twice, so a second visit must not add repeats to a scene.
        for (int visit = 0; visit < 2; visit++) {
            open(0);
            for (EmotionScene scene : act.sceneList) {
                HashSet<Integer> types = new HashSet<Integer>();
                for (EmotionItem item : scene.items) {
                    assertTrue(scene.getName() + " repeats card " + item.getId(), types.add(item.getId()));
                }
            }
            // Scene 1 holds ten cards on each visit.
            assertEquals(10, act.sceneList.get(1).items.size());
        }
    }

    @Test
    public void pushLaunchWaitsForTheRefreshThenShowsTheNamedScene() throws Exception {
        startServer();
        // A push launch names mood 0, push type 1 and the scene "朋友".
        act = Robolectric.buildActivity(EmotionSceneActivity.class, new Intent(app, EmotionSceneActivity.class)
                .putExtra("mood_type", 0).putExtra("push_type", 1).putExtra("scene_name", "朋友")).setup().get();
        // The big progress layout covers the browser while the refresh runs; the small progress
        // bar stays hidden.
        assertEquals(View.VISIBLE, act.bigProgressLayout.getVisibility());
        assertEquals(View.GONE, act.progressBar.getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return act.bigProgressLayout.getVisibility() == View.GONE;
            }
        });
        play(act, 600);
        // Once the big layout is gone, the list and the tabs must rest on the named scene,
        // wherever it falls among the tabs.
        int position = tabNames().indexOf("朋友");
        assertEquals(position, act.sceneViewPager.getCenterChildPosition());
        assertTabCentred(position);
    }

    @Test
    public void newbieGuideCoversTheBrowserUntilTapped() throws Exception {
        // Opened without tapping the guide away, so the guide layer is still present.
        start(0);
        assertNotNull(act.guideLayout);
        // The back key closes the guide first without storing it, so it shows again next time.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(act.guideLayout);
        assertFalse(act.isFinishing());
        // The guide shows again; tapping it removes it from pager_layout.
        start(0);
        View guide = act.guideLayout;
        tap(guide);
        assertEquals(-1, ((ViewGroup) act.findViewById(R.id.pager_layout)).indexOfChild(guide));
        // After a tap the guide is gone on the next open.
        start(0);
        assertNull(act.guideLayout);
    }

    @Test
    public void tabsDraggedPastTheLastKeepTheLastScene() throws Exception {
        open(0);
        int last = tabNames().size() - 1;
        EmotionPageIndicator strip = act.pageIndicator;
        // The finger pulls the strip past its end and is still down.
        float x = strip.getWidth() * 0.9f;
        // The remaining scroll plus 30% of the strip's width, so the drag ends past the strip's
        // end.
        float distance = strip.getMaxScrollX() - strip.getScrollX() + strip.getWidth() * 0.3f;
        int y = strip.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        dispatch(strip, down, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            dispatch(strip, down, down + i * 100, MotionEvent.ACTION_MOVE, x - distance * i / 10, y);
        }
        // While the finger is still down the strip is over-scrolled, and the list stays on the
        // last scene.
        assertTrue(strip.getScrollX() > strip.getMaxScrollX());
        assertEquals(last, act.sceneViewPager.getCenterChildPosition());
        dispatch(strip, down, down + 2000, MotionEvent.ACTION_UP, x - distance, y);
        play(act, 1000);
        // After the finger lifts the list remains on the last scene and its tab is centred.
        assertEquals(last, act.sceneViewPager.getCenterChildPosition());
        assertTabCentred(last);
    }

    @Test
    public void cardRebindFromTheCacheWhileScrollingCachesNoOtherCardsPicture() throws Exception {
        startServer();
        open(0);
        awaitRefresh();
        EmotionCardStackView centre = centreStack();
        ImageView top = topCard(centre);
        awaitPicture(top);
        // A scene far off screen, whose pictures nothing has loaded yet.
        EmotionScene far = act.sceneList.get(act.sceneList.size() - 1);
        // The thumbnail of the last scene's first card is not yet in the loader's cache.
        String url = far.items.get(0).getThumbnail();
        assertNull(act.imageLoader.get(url));
        // While the list scrolls, a stack is rebound from the cache only; the next drag caches
        // its front card.
        centre.setScene(far, false);
        ((com.pritevik.emotion.view.ImageViewForHeadCompound) topCard(centre)).addImage2Cache();
        assertNull(act.imageLoader.get(url));
    }

    // ---- helpers

    private void startServer() throws Exception {
        // The refresh and the card pictures are served by this server.
        srv = server.EmotionServer.start(0).useAsProxy();
    }

    /** Opens the browser as {@link #start} does and taps the first-run guide away if it shows. */
    private void open(int mood) {
        // Opens as start() does, then taps the guide away when it shows.
        start(mood);
        if (act.guideLayout != null) {
            tap(act.guideLayout);
        }
    }

    /** Opens the browser with the intent the smiley sends when the mouth is released in a mood. */
    private void start(int mood) {
        Intent intent = new Intent(app, EmotionSceneActivity.class).putExtra("mood_type", mood);
        act = Robolectric.buildActivity(EmotionSceneActivity.class, intent).setup().get();
        // 600 ms of looper time let the first layout and the opening animations finish.
        play(act, 600);
    }

    /** The online refresh ends with the progress bar hidden (SceneHandler message 3). */
    private void awaitRefresh() throws Exception {
        // Polls until the small progress bar is hidden, then lets 600 ms of animation run.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return act.progressBar.getVisibility() == View.GONE;
            }
        });
        play(act, 600);
    }

    private Bitmap awaitPicture(ImageView card) throws Exception {
        return awaitPicture(card, null);
    }

    /** Waits for the card to show a composed picture other than the one given. */
    private Bitmap awaitPicture(final ImageView card, final Bitmap old) throws Exception {
        final Bitmap[] found = new Bitmap[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only a drawable that is a BitmapDrawable yields a bitmap; any other drawable
                // counts as no picture yet.
                found[0] = card.getDrawable() instanceof BitmapDrawable
                        ? ((BitmapDrawable) card.getDrawable()).getBitmap() : null;
                // The 360 pixel width picks out the composed picture; comparing identity with old
                // counts any new bitmap, even one with the same pixels.
                return found[0] != null && found[0] != old && found[0].getWidth() == 360;
            }
        });
        return found[0];
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 150 rounds, each a real 100 ms sleep for background threads followed by 100 ms
        // of looper time.
        for (int i = 0; i < 150 && !condition.call(); i++) {
            Thread.sleep(100);
            play(act, 100);
        }
        // The condition is checked once more, so a timeout fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    /** Runs the main looper one task per 10 ms, for handlers that re-post themselves at once. */
    private static void step(long millis) {
        for (long t = 0; t < millis; t += 10) {
            // The clock moves on 10 ms per step and at most one task runs, so a handler that posts
            // itself again at once cannot keep the loop going forever.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            if (!shadowOf(getMainLooper()).isIdle()) {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
    }

    /** A slow drag (no fling) in steps, as a finger would move; coordinates are the view's own. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Moves are 100 ms apart, and the up comes at 2000 ms, a full second after the last move
        // and at the same point, so the release has no speed to fling with.
        long down = SystemClock.uptimeMillis();
        dispatch(view, down, down, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            dispatch(view, down, down + i * 100, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        dispatch(view, down, down + 2000, MotionEvent.ACTION_UP, x1, y1);
    }

    /** A tap on the middle of the view. */
    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        dispatch(view, down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2);
        dispatch(view, down, down + 50, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2);
        // Runs the click the view posts once the touch ends.
        shadowOf(getMainLooper()).idle();
    }

    /** Touches reach the window as the screen sends them, and go down to the view from there. */
    private static void dispatch(View view, long down, long time, int action, float x, float y) {
        int[] location = new int[2];
        // The view's own coordinates plus its place in the window give the window coordinates the
        // root view expects.
        view.getLocationInWindow(location);
        MotionEvent event = MotionEvent.obtain(down, time, action, location[0] + x, location[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        // The event is recycled once the root view has dispatched it.
        event.recycle();
    }

    private void saveHead() {
        // A head with id 1, a name and empty data, inserted through the provider.
        HeadConfig head = new HeadConfig();
        head.setId(1);
        head.setName("小明");
        head.setData("");
        head.setTime(System.currentTimeMillis());
        EmotionInteractive.getInstance(app).insertEditSet(head, app.getContentResolver());
        // Clears the head configs the data model holds, so the browser does not keep a list from
        // before the insert.
        app.dataModel.clearHeadConfigs();
    }

    private ArrayList<String> tabNames() {
        // The page indicator's first child holds one TextView per scene tab.
        ViewGroup tabs = (ViewGroup) act.pageIndicator.getChildAt(0);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private View tab(int position) {
        return ((ViewGroup) act.pageIndicator.getChildAt(0)).getChildAt(position);
    }

    private void assertTabCentred(int position) {
        View tab = tab(position);
        // The tab's middle less the strip's scroll, compared with the strip's middle; a 100 pixel
        // tab may be off by 5 pixels.
        int centre = tab.getLeft() + tab.getWidth() / 2 - act.pageIndicator.getScrollX();
        assertEquals(act.pageIndicator.getWidth() / 2, centre, tab.getWidth() / 20);
    }

    private EmotionCardStackView centreStack() {
        return (EmotionCardStackView) act.sceneViewPager.getCenterChild();
    }

    /** The front card is the stack's last child, drawn on top. */
    private static ImageView topCard(EmotionCardStackView stack) {
        // The front card is the stack's last child, drawn on top.
        return (ImageView) stack.getChildAt(stack.getChildCount() - 1);
    }

    private static int visibleCards(EmotionCardStackView stack) {
        // A collapsed stack shows one card and a fanned-out one more.
        int visible = 0;
        for (int i = 0; i < stack.getChildCount(); i++) {
            visible += stack.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }
}
