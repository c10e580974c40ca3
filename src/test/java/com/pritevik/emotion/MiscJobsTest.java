/*
 * Robolectric tests of code reached from outside the app's own screens. The share SDK's request
 * sending is checked against installed package versions, and the resolver must return the app
 * name. EmotionInfoZone's clock and lunar-date text are driven by time-tick broadcasts with a
 * mocked Calendar. The crash mode, when a flag file exists at start, must write a log before the
 * default handler runs. The crash test restores the previous default handler and deletes the flag
 * in finally, so later tests start unaffected.
 */
package com.pritevik.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.briretix.openapi.sdk.api.BrireTixApi;
import com.briretix.openapi.sdk.api.BrireTixApiFactory;
import com.briretix.openapi.sdk.message.BrireTixMessages.BrireTixShareObject;
import com.briretix.openapi.sdk.message.ShareMessage;
import com.briretix.openapi.sdk.message.WebpageMessage;
import com.pritevik.emotion.view.EmotionInfoZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.privario.resolver.ContextResolver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/** The jobs that other apps or the system call: share SDK, name resolver, info zone, crash handler. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

    @Test
    public void shareOpensTheSharingAppOnlyWhenInstalledAndNewEnough() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The id passed here must come back as the appid extra.
        BrireTixApi api = BrireTixApiFactory.create(caller, "app-1");
        BrireTixShareObject request = new BrireTixShareObject();
        request.scene = BrireTixShareObject.SCENE_TIMELINE;
        request.message = new ShareMessage();
        request.message.title = "标题";
        request.message.description = "描述";
        request.message.thumbData = new byte[] {1, 2};
        WebpageMessage page = new WebpageMessage();
        page.webpageUrl = "http://service.example/card/1";
        request.message.mediaObject = page;

        // Nothing is installed yet under the package name the SDK checks.
        assertFalse(api.sendRequest(request));                    // not installed
        install(249);
        // Version 249 is refused and 250 accepted below, so the minimum version is 250.
        assertFalse(api.sendRequest(request));                    // too old
        // A refused request starts no activity.
        assertNull(shadowOf(caller).getNextStartedActivity());
        install(250);
        // -1 is no scene, so the request is refused although the app qualifies.
        request.scene = -1;
        assertFalse(api.sendRequest(request));                    // no scene chosen
        request.scene = BrireTixShareObject.SCENE_TIMELINE;
        assertTrue(api.sendRequest(request));
        Intent opened = shadowOf(caller).getNextStartedActivity();
        assertEquals(Uri.parse("briretix://openapi"), opened.getData());
        // One string compares all extras at once; the scene must be 1 and the thumbnail length 2,
        // the size of the two-byte array.
        assertEquals("app-1|1|标题|描述|http://service.example/card/1|12|2", opened.getStringExtra("appid") + "|"
                + opened.getIntExtra("scene", -1) + "|" + opened.getStringExtra("title") + "|"
                + opened.getStringExtra("description") + "|" + opened.getStringExtra("weburl") + "|"
                + opened.getIntExtra("type", 0) + "|" + opened.getByteArrayExtra("thumbData").length);
    }

    @Test
    public void resolverAnswersTheAppName() {
        assertEquals("Emotion", ContextResolver.resolveName(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void infoZoneShowsTheLunarDateOnEachMinuteTick() {
        // setup gives a live activity, whose info zone registers the time-tick receiver.
        ActivityController<EmotionSmileyActivity> smiley = Robolectric.buildActivity(EmotionSmileyActivity.class).setup();
        EmotionInfoZone zone = smiley.get().findViewById(R.id.info_zone_view);
        // An array, so the mock's lambda reads the time the test changes between ticks.
        long[] now = {at(2014, 1, 30, 23, 59)};
        // CALLS_REAL_METHODS keeps every other Calendar static real; only this one locale-specific
        // getInstance is faked. The mock ends when the try block closes.
        try (MockedStatic<Calendar> clock = mockStatic(Calendar.class, CALLS_REAL_METHODS)) {
            clock.when(() -> Calendar.getInstance(Locale.SIMPLIFIED_CHINESE)).thenAnswer(call -> {
                // A new calendar on each call, so every read sees the current value of now[0].
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(now[0]);
                return calendar;
            });
            tick(smiley.get());
            assertEquals("23:59|2014-01-30 Thursday|癸巳年 腊月三十", texts(zone));
            // The two ticks straddle midnight, so all three lines change, the lunar year included.
            now[0] = at(2014, 1, 31, 0, 0);
            tick(smiley.get());
            assertEquals("00:00|2014-01-31 Friday|甲午年 正月初一", texts(zone));
        }
        // The receiver stays registered while the activity lives and is gone after destroy.
        assertTrue(tickReceiverRegistered());
        smiley.pause().stop().destroy();
        assertFalse(tickReceiverRegistered());
    }

    @Test
    public void crashModeWritesTheCrashLogBeforeTheDefaultHandler() throws Exception {
        TestEmotionApplication.awaitInit();
        // The flag file's presence at start is what turns crash mode on.
        File flag = new File(Environment.getExternalStorageDirectory(), "emotion_crash");
        File logs = new File(Environment.getExternalStorageDirectory(), "emotion_crash_log");
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        String[] logSeenByDefault = new String[1];
        // This replacement default handler records the newest log at the moment it runs, which
        // proves the log was written before the default handler was reached.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> logSeenByDefault[0] = newestLog(logs));
        try {
            assertTrue(flag.createNewFile());
            // A second onCreate, now with the flag present.
            RuntimeEnvironment.getApplication().onCreate();        // the start with the flag present
            TestEmotionApplication.awaitInit();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            }, "crashing");
            crashing.start();
            // join returns after the uncaught exception has been handled, so the log has been
            // captured before the asserts.
            crashing.join();
            // The captured log is the failure message, so a failure shows what was written.
            assertTrue(logSeenByDefault[0], logSeenByDefault[0].contains("thread: crashing"));
            assertTrue(logSeenByDefault[0].contains("IllegalStateException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            flag.delete();
        }
    }

    private static void install(int versionCode) {
        PackageInfo info = new PackageInfo();
        // The package name the share SDK checks for.
        info.packageName = "com.lanshan.weimi";
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static boolean tickReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Any registered receiver whose filter has TIME_TICK counts.
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK)) {
                return true;
            }
        }
        return false;
    }

    private static void tick(Activity activity) {
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestEmotionApplication.idle(10);
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        // Calendar months count from 0, hence month - 1.
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis();
    }

    private static String texts(EmotionInfoZone zone) {
        return ((TextView) zone.findViewById(R.id.info_zone_hour_minute)).getText() + "|"
                + ((TextView) zone.findViewById(R.id.info_zone_year_month_day_week)).getText() + "|"
                + ((TextView) zone.findViewById(R.id.info_zone_chineseyear_date)).getText();
    }

    private static String newestLog(File dir) {
        // listFiles gives null when the directory does not exist.
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return "";
        }
        File newest = files[0];
        for (File file : files) {
            // Keeps the latest modification time; on a tie the earlier file in the array stays.
            newest = file.lastModified() > newest.lastModified() ? file : newest;
        }
        try {
            return new String(Files.readAllBytes(newest.toPath()), "UTF-8");
        } catch (Exception e) {
            // An unreadable log gives an empty string, which fails the contains asserts.
            return "";
        }
    }
}
