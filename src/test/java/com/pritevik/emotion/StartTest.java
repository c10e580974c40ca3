/*
 * Covers the app's start in Robolectric: the splash delay, back on the splash, a push intent, the
 * first-run intro, the newbie guide, back handling and the update offer from a local server. The
 * static helpers are shared with SmileyTest and StartApp. launcherIntent and openSmiley reproduce
 * a launcher start, introSeen and introAndGuideSeen seed preferences for a returning user before
 * the smiley opens, and waitFor polls in real time. Preferences persist across openSmiley calls
 * within a test, which is how tests check that a dismissed intro or guide stays away on the next
 * start.
 */
package com.pritevik.emotion;

import static com.pritevik.emotion.TestEmotionApplication.findView;
import static com.pritevik.emotion.TestEmotionApplication.idle;
import static com.pritevik.emotion.TestEmotionApplication.launchNext;
import static com.pritevik.emotion.TestEmotionApplication.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritevik.emotion.adapter.IntroAdapter;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.scene.EmotionSceneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import server.EmotionServer;

/** The start: splash, the smiley screen's first-run intro and newbie guide, back keys, update check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The launcher's intent for the app, as the manifest declares it. */
    static Intent launcherIntent() {
        // Resolved through the package manager, so the intent has the action and category of the
        // manifest's launcher entry.
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the splash with the intent and lets its delay run out; returns the smiley screen. */
    static EmotionSmileyActivity openSmiley(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The splash starts the smiley between 1400 and 1600 ms, so 1500 ms of idle time is past
        // its delay; launchNext then brings up the activity the splash started.
        idle(1500);
        return launchNext(splash, EmotionSmileyActivity.class);
    }

    /** A returning user: the intro of this version seen. */
    static EmotionPreferences introSeen() {
        Context app = RuntimeEnvironment.getApplication();
        EmotionPreferences prefs = EmotionPreferences.getInstance(app);
        // Storing the current app_intro integer is what marks this version's intro as seen.
        prefs.setVersionIntroKey(app.getResources().getInteger(R.integer.app_intro));
        return prefs;
    }

    /** ... and the newbie guide closed. */
    static void introAndGuideSeen() {
        // Clearing this flag keeps the guide from showing when the smiley opens.
        introSeen().clearFlag("newbieGuideEmotionView");
    }

    /** Waits (real time, the smiley's timers run on threads) while idling the main looper. */
    static void waitFor(BooleanSupplier condition, int ms) throws InterruptedException {
        // Checks the condition before each wait and fails with "timed out" once ms real
        // milliseconds have passed. Between checks it sleeps 20 ms and idles the main looper 20
        // ms, so work posted from the threads gets run.
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
    }

    /** Whether a shown text view under the view reads text. */
    static boolean shows(View view, String text) {
        // Searches the tree with findView for a TextView that isShown, meaning it and all its
        // ancestors are visible, and whose text equals the argument exactly.
        return findView(view, v -> v instanceof TextView && v.isShown()
                && text.equals(((TextView) v).getText().toString())) != null;
    }

    private static void back(Activity activity) {
        // Sends the down and up pair a real key press makes, so back handling runs whichever of
        // the two it acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void splashOpensSmileyAfterItsDelay() throws Exception {
        introAndGuideSeen();
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        // Together with the 200 ms below, this places the splash delay between 1400 and 1600 ms
        // after creation.
        idle(1400 - (SystemClock.uptimeMillis() - created)); // setup may have moved the clock on
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(200);
        EmotionSmileyActivity smiley = launchNext(splash, EmotionSmileyActivity.class);
        assertTrue(splash.isFinishing());
        // A plain launcher start carries no push_type, unlike the push start in
        // pushOpensItsMoodAndScene.
        assertFalse(smiley.getIntent().hasExtra("push_type"));
        String hello = smiley.getString(R.string.emotion_smilyview_hello);
        waitFor(() -> shows(EmotionSmileyActivity.floatLayout, hello), 3000);
    }

    @Test
    public void backOnSplashLeavesAndOpensNothing() {
        // After back finishes the splash and it is destroyed, 3000 ms of idle time, well past the
        // delay, must still start nothing.
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        back(controller.get());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        idle(3000);
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    @Test
    public void pushOpensItsMoodAndScene() {
        introAndGuideSeen();
        // mood_id arrives as a string. The smiley starts the scene browser at once, with mood_type
        // as the int 2 and scene_name and push_type passed on.
        Intent push = launcherIntent().putExtra("push_type", 1).putExtra("mood_id", "2").putExtra("scene_name", "Work");
        EmotionSmileyActivity smiley = openSmiley(push);
        Intent scene = shadowOf(smiley).getNextStartedActivity();
        assertEquals(EmotionSceneActivity.class.getName(), scene.getComponent().getClassName());
        assertEquals(2, scene.getIntExtra("mood_type", -1));
        assertEquals("Work", scene.getStringExtra("scene_name"));
        assertEquals(1, scene.getIntExtra("push_type", -1));
    }

    @Test
    public void introStartButtonFadesItOutForGood() {
        // No preferences are seeded, so this is a first run and the intro is the top child of the
        // float layout.
        EmotionSmileyActivity smiley = openSmiley(launcherIntent());
        EmotionPreferences prefs = EmotionPreferences.getInstance(smiley);
        ViewGroup layout = EmotionSmileyActivity.floatLayout;
        View intro = smiley.introLayout;
        assertSame(intro, layout.getChildAt(layout.getChildCount() - 1)); // the logo mask above it has faded
        assertTrue(prefs.isLogoShown());
        ViewGroup dots = smiley.findViewById(R.id.indicatorViewGroup);
        // The intro has one indicator dot for each page child of its pager.
        assertEquals(((ViewGroup) smiley.findViewById(R.id.appIntroViewPager)).getChildCount(), dots.getChildCount());
        smiley.findViewById(R.id.btn_start_use).performClick();
        // 600 ms lets the fade-out finish. The intro is then detached, its reference cleared, the
        // logo flag turned off and the newbie guide shown, and a second start shows no intro.
        play(smiley, 600);
        assertNull(intro.getParent());
        assertNull(smiley.introLayout);
        assertFalse(prefs.isLogoShown());
        assertNotNull(smiley.getNewbieGuideView());
        assertNull(openSmiley(launcherIntent()).introLayout);
    }

    @Test
    public void introAdaptersStartButtonOnTheLastPageCallsItsListener() {
        IntroAdapter adapter = new IntroAdapter(RuntimeEnvironment.getApplication());
        View[] clicked = new View[1];
        adapter.setOnStartClickListener(v -> clicked[0] = v);
        // Builds the last page with no recycled view and no parent; its start button must be
        // visible and pass itself to the listener.
        View page = adapter.getView(adapter.getCount() - 1, null, null);
        View start = page.findViewById(R.id.startUseBtn);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertSame(start, clicked[0]);
    }

    @Test
    public void newbieGuideGoesOnTapAndStaysAway() {
        // Only the intro is marked seen, so the guide shows when the smiley opens.
        introSeen();
        EmotionSmileyActivity smiley = openSmiley(launcherIntent());
        View guide = smiley.getNewbieGuideView();
        guide.performClick();
        assertNull(guide.getParent());
        assertNull(openSmiley(launcherIntent()).getNewbieGuideView());
    }

    @Test
    public void backClosesTheGuideFirstUnlessTheIntroIsUp() {
        // On a first run with the intro up, back finishes the activity and leaves the guide in
        // place.
        EmotionSmileyActivity first = openSmiley(launcherIntent());
        back(first);
        assertTrue(first.isFinishing());
        assertNotNull(first.getNewbieGuideView());

        // With the intro seen, the first back removes the guide without finishing, the second back
        // finishes, and the removal persists to the next start.
        introSeen();
        EmotionSmileyActivity smiley = openSmiley(launcherIntent());
        back(smiley);
        assertNull(smiley.getNewbieGuideView());
        assertFalse(smiley.isFinishing());
        back(smiley);
        assertTrue(smiley.isFinishing());
        assertNull(openSmiley(launcherIntent()).getNewbieGuideView());
    }

    @Test
    public void openingOffersTheServersNewerVersion() throws Exception {
        // The local server offers version 1.1, which becomes the dialog's title. finally stops the
        // server even when the wait times out.
        EmotionServer server = EmotionServer.start(0).useAsProxy();
        try {
            openSmiley(launcherIntent());
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("1.1", shadowOf(dialog).getTitle().toString());
        } finally {
            server.stop();
        }
    }
}
