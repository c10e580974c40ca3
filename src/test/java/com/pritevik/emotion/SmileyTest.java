/*
 * Drives the mood smiley with synthetic touch events at x 540, moving the finger in small steps
 * and waiting in real time, since the smiley's timers run on threads. A drag up, level or down
 * from the press point must show a word from the happy, normal or sad array. Releasing in a mood
 * opens the scene browser once the mouth has shaken. Releasing in the top edge band opens nothing
 * and resets the mouth to straight.
 */
package com.pritevik.emotion;

import static com.pritevik.emotion.StartTest.introAndGuideSeen;
import static com.pritevik.emotion.StartTest.launcherIntent;
import static com.pritevik.emotion.StartTest.openSmiley;
import static com.pritevik.emotion.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pritevik.emotion.scene.EmotionSceneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The mood smiley: dragging its mouth picks a mood and shows a word; releasing opens that mood. */
@RunWith(RobolectricTestRunner.class)
public class SmileyTest {
    /** Where each drag starts: mid-screen, below the face, away from the 24 dp edge bands. */
    private static final float START_Y = 1100;
    private EmotionSmileyActivity smiley;
    /**
     * Shared by every event of one gesture, because MotionEvent carries the press time of its
     * stream; down() sets it before the moves and the release.
     */
    private long downTime;

    @Before
    public void openSmileyAfterItsEntry() throws Exception {
        // The intro and the newbie guide would cover the smiley, so both are marked seen before it
        // opens.
        introAndGuideSeen();
        smiley = openSmiley(launcherIntent());
        String hello = smiley.getString(R.string.emotion_smilyview_hello);
        waitFor(() -> StartTest.shows(EmotionSmileyActivity.floatLayout, hello), 3000);
        Thread.sleep(500); // touch is on once the entry blink has run
    }

    private void touch(int action, float y) {
        // Only y varies and x stays at 540. The event is recycled after dispatch because obtain
        // takes it from a pool.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 540, y, 0);
        smiley.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Moves the finger (already down) in small steps to START_Y + dy and holds it there. */
    private void moveTo(float from, float dy) throws InterruptedException {
        for (int i = 1; i <= 4; i++) {
            // Interpolates linearly in four steps from START_Y + from to START_Y + dy. For from 0
            // and dy -100 the y values are 1075, 1050, 1025 and 1000. Each step sleeps 100 ms and
            // idles, so the mouth and word can follow.
            touch(MotionEvent.ACTION_MOVE, START_Y + from + (dy - from) * i / 4);
            Thread.sleep(100);
            TestEmotionApplication.idle(100);
        }
    }

    private void down() {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, START_Y);
    }

    private String word() {
        return smiley.mEmotionMoodText.getText().toString();
    }

    private void assertWordOf(int array) throws InterruptedException {
        // Passes once the shown word is any entry of the array, since a mood has several words to
        // choose from.
        waitFor(() -> Arrays.asList(smiley.getResources().getStringArray(array)).contains(word()), 2000);
    }

    @Test
    public void draggingTheMouthShowsEachMoodsWord() throws Exception {
        down();
        moveTo(0, -100); // up: the mouth bends into a smile
        assertWordOf(R.array.smileView_happy);
        moveTo(-100, 20); // back to the middle: a straight mouth
        assertWordOf(R.array.smileView_normal);
        moveTo(20, 200); // down: a frown
        assertWordOf(R.array.smileView_sad);
    }

    @Test
    public void releasingInAMoodOpensItsScenes() throws Exception {
        down();
        moveTo(0, -100);
        assertWordOf(R.array.smileView_happy);
        touch(MotionEvent.ACTION_UP, START_Y - 100);
        assertNull(shadowOf(smiley).peekNextStartedActivity()); // the mouth shakes first
        waitFor(() -> shadowOf(smiley).peekNextStartedActivity() != null, 2000);
        Intent scene = shadowOf(smiley).getNextStartedActivity();
        assertEquals(EmotionSceneActivity.class.getName(), scene.getComponent().getClassName());
        assertEquals(0, scene.getIntExtra("mood_type", -1));
    }

    @Test
    public void releasingAtTheScreenEdgeShakesAndResets() throws Exception {
        down();
        // With START_Y 1100 the steps land at 840, 580, 320 and finally 60.
        moveTo(0, 60 - START_Y); // into the top 24 dp band
        touch(MotionEvent.ACTION_UP, 60);
        Thread.sleep(800); // the shake and the reset take 400 ms
        TestEmotionApplication.idle(100);
        assertNull(shadowOf(smiley).peekNextStartedActivity());
        // The empty word shows the reset cleared the mood text; the next drag then starts from a
        // straight mouth.
        assertEquals("", word());
        down(); // the mouth now starts straight
        moveTo(0, -150);
        assertWordOf(R.array.smileView_happy);
    }
}
