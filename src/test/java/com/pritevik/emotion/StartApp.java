/*
 * Walks the whole start-up against a local EmotionServer set as the proxy, saving a picture of
 * each screen along the way. Dismissing the update with its negative button, tapping the intro's
 * start button and tapping the guide are each needed to reach the next screen, and play advances
 * the animations in between. The server is stopped in finally, so a failed step does not leave it
 * running.
 */
package com.pritevik.emotion;

import static com.pritevik.emotion.TestEmotionApplication.idle;
import static com.pritevik.emotion.TestEmotionApplication.launchNext;
import static com.pritevik.emotion.TestEmotionApplication.play;
import static com.pritevik.emotion.TestEmotionApplication.screenshot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import server.EmotionServer;

/**
 * Starts the app as Android would: the manifest's application (on the device set-up of
 * TestEmotionApplication) and its launcher activity, with the server replacement as the proxy.
 * Follows what it opens (splash, then the smiley screen with its update offer, first-run intro and
 * guide) and writes a picture of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        EmotionServer server = EmotionServer.start(0).useAsProxy();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, StartTest.launcherIntent()).setup().get();
            show(splash.getWindow(), "splash");
            // The splash starts the smiley between 1400 and 1600 ms, as StartTest shows, so 1500
            // ms of idle time is enough.
            idle(1500);
            EmotionSmileyActivity smiley = launchNext(splash, EmotionSmileyActivity.class);
            // The update dialog follows the server's version check, so this polls in real time for
            // up to 10 seconds.
            StartTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            show(update.getWindow(), "update");
            update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            show(smiley.getWindow(), "intro");
            smiley.findViewById(R.id.btn_start_use).performClick();
            play(smiley, 600);
            show(smiley.getWindow(), "guide");
            smiley.getNewbieGuideView().performClick();
            play(smiley, 1000);
            show(smiley.getWindow(), "smiley");
        } finally {
            server.stop();
        }
    }

    private static void show(Window window, String name) throws Exception {
        // Prints the path of the file screenshot returns, so each picture can be found after the
        // run.
        System.out.println("screen: " + screenshot(window.getDecorView(), name).getPath());
    }
}
