/*
 * Robolectric start-up and shared helpers for the app's tests. onCreate resets static state and
 * fakes the device before the real start-up runs. afterTest waits for that start-up and for the
 * image loader's queue, so nothing spills into the next test. The static helpers work on the
 * paused main looper: idle advances its clock, play draws frames while advancing it, and
 * launchNext, findView and screenshot act on the activities and views that tests build. awaitInit
 * is shared by onCreate, afterTest and the test classes, which call it before reading data the
 * start-up thread fills.
 */
package com.pritevik.emotion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.Predicate;

/**
 * Robolectric starts this in place of the manifest's EmotionApplication (it looks for the
 * Test-prefixed name): the device is first set up as the app expects a phone to be (external
 * storage mounted, /mnt/sdcard and /mnt/sdcard2 with free space, the phone-state permission), and
 * the singletons a previous test left behind are dropped; then the app's own onCreate runs.
 */
public class TestEmotionApplication extends EmotionApplication implements TestLifecycleApplication {
    /**
     * Class names under com.pritevik.emotion whose static field named instance is set to null in
     * onCreate; each class must declare that field itself, or the lookup fails and onCreate throws
     * an AssertionError.
     */
    static final String[] SINGLETONS = {"data.EmotionPreferences", "data.db.base.UserSqliteOpenHelper",
            "data.db.base.TempSqliteOpenHelper", "db.expression.base.PartsDbHelper", "data.db.EmotionInfoManager",
            "data.db.RankCategoryDb", "data.db.TagCardDb", "data.db.EmotionCategoryDb", "data.db.SceneDb",
            "data.db.RankInfoManager", "data.db.UserCardTextDb", "data.db.CardManager", "db.expression.ExpressionDb",
            "db.expression.HeadPartsDb", "data2.CardSearcher", "sceneaccess.EmotionInteractive",
            "headrender.HeadProducer", "download.DownloadManager", "image.DownloadManager"};
    /** Static click throttles, back to "never clicked". */
    static final String[][] THROTTLES = {{"util.EmotionUtils", "lastClickTime", "0"},
            {"EmotionSmileyActivity", "lastStartTime", "-1"}, {"settings.EmotionSetActivity", "lastFeedbackTime", "-1"},
            {"cardedit.EmotionCardEditAcivity", "LAST_SHARE_TIME", "-1"}, {"EmotionSearchActivity", "lastVoiceTime", "-1"},
            {"headedit.EmotionHeadEditActivity", "lastClickTime", "0"}};

    @Override
    public void onCreate() {
        // Runs first so that a start-up thread still alive from an earlier test has ended before
        // the statics below are cleared.
        awaitInit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            for (String name : SINGLETONS) {
                setStatic(name, "instance", null);
            }
            for (String[] throttle : THROTTLES) {
                // The third column is parsed into a Long, so each listed field must be of type
                // long for Field.set to accept it.
                setStatic(throttle[0], throttle[1], Long.parseLong(throttle[2]));
            }
        } catch (ReflectiveOperationException e) {
            // A missing class or field fails the test instead of being skipped.
            throw new AssertionError(e);
        }
        for (String path : new String[] {"/mnt/sdcard", "/mnt/sdcard2"}) {
            File dir = new File(path);
            dir.mkdirs();
            // Each mount point reports 1<<20 blocks (1,048,576), with 1<<19 of them free and
            // available, so half its space reads as free.
            ShadowStatFs.registerStats(dir, 1 << 20, 1 << 19, 1 << 19);
        }
        // Granted before super.onCreate, so the app's start-up already sees both permissions as
        // held.
        shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        super.onCreate();
    }

    /**
     * Both per-test hooks stay empty: Robolectric creates a new application for each test, so all
     * preparation happens in onCreate.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /** Lets the app's own background work end before Robolectric resets the device for the next test. */
    @Override
    public void afterTest(Method method) {
        // Waits for start-up first, then runs whatever is still queued on each live handler thread
        // named loader_image, so none of this test's messages is handled after the reset.
        awaitInit();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "loader_image".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    /** Waits for the app's background init (InitThread) to finish. */
    public static void awaitInit() {
        // Thread.getAllStackTraces returns only the threads alive at this moment, so an InitThread
        // that has already ended is not in the set and nothing is waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof InitThread) {
                try {
                    // Each join waits at most 30 s; if the thread is still running after that, the
                    // loop goes on and the method returns without failing, while an interrupt
                    // fails the test.
                    thread.join(30000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Starts the activity that the app last asked for, as Android would. */
    public static <T extends Activity> T launchNext(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns from the recorded queue, so each
        // started activity can be launched only once, in the order it was started.
        Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        // setup() takes the activity through create, start, resume and visible, built with the
        // intent the app sent, so that intent's extras reach the new activity.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task that falls due in that
     * span; no real time passes.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Draws the window every 50 ms for ms, as the display would, with the frame's drawing time, so
     * view animations and scrollers run (the host never draws the window itself).
     */
    public static void play(Activity activity, long ms) {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // Bitmap.createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Draws one frame per 50 ms step: play(activity, 600) draws 12 frames, at clock offsets 0,
        // 50, …, 550, and leaves the clock 600 ms later.
        for (long t = 0; t < ms; t += 50) {
            // View.getDrawingTime returns the attach info's mDrawingTime, which running view
            // animations use as their clock, so it is set to the current uptime before each frame.
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            decor.draw(canvas);
            idle(50);
        }
    }

    /** The first view under view, itself included, that passes test, or null. */
    public static View findView(View view, Predicate<View> test) {
        // Depth-first in child order: a parent is tested before its children, and an earlier
        // child's whole subtree before the next child.
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findView(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws a view to a PNG under target/screens, so a person can look at what the app shows. */
    public static File screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the test run's working directory, and an existing file with the
        // same name is overwritten.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void setStatic(String className, String field, Object value) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on that class itself, private ones included,
        // but not inherited ones.
        Field f = Class.forName("com.pritevik.emotion." + className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
