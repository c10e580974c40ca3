/*
 * Drives the settings screen through Robolectric while its background threads run for real. Each
 * test builds the screen against an EmotionServer that setUp starts and sets as the HTTP proxy. It
 * then clicks rows and buttons and polls with await until a toast, dialog, notification or file
 * shows the result. The font tests point the http.proxyPort system property at a local
 * ServerSocket so they can hold, answer or relay the app's request themselves. Each of them calls
 * useAsProxy again in finally, so the next test reaches the server. passToServer and relay copy a
 * held request's bytes both ways on daemon threads.
 */
package com.pritevik.emotion.settings;

import static com.pritevik.emotion.TestEmotionApplication.awaitInit;
import static com.pritevik.emotion.TestEmotionApplication.idle;
import static com.pritevik.emotion.TestEmotionApplication.launchNext;
import static com.pritevik.emotion.TestEmotionApplication.screenshot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritevik.emotion.EmotionFeedBackActivity;
import com.pritevik.emotion.R;
import com.pritevik.emotion.data.EmotionContract;
import com.pritevik.emotion.scene.EmotionSceneActivity;
import com.pritevik.emotion.settings.download.DownloadTask;
import com.pritevik.emotion.settings.model.DownloadResult;
import com.pritevik.emotion.util.EmotionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * Started on port 0, so the system picks a free port; port() reports it to the tests that open
     * their own connection.
     */
    private server.EmotionServer srv;
    /**
     * Rebuilt by openedFromSceneBrowser, so tearDown cancels the update check on whichever screen
     * was used last.
     */
    private EmotionSetActivity set;
    /**
     * The folder where the app keeps the font: miaowutemp while the font downloads, miaowu once it
     * is complete.
     */
    private File fontDir;

    /** Idles the main looper until the condition holds, while background threads run for real. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so one that already holds returns at once
        // without idling. Otherwise each round asserts the 20-second limit, idles the looper and
        // sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Waits for the application's start-up work before any screen is built against its data.
        awaitInit();
        srv = server.EmotionServer.start(0).useAsProxy();
        set = Robolectric.buildActivity(EmotionSetActivity.class).setup().get();
        fontDir = new File(EmotionUtils.getExternalStoragePath() + EmotionContract.FONT_PATH);
    }

    @After
    public void tearDown() {
        // Runs before the server stops, so no update check started by a test is still waiting on
        // it afterwards.
        set.cancelUpdateCheck();
        srv.stop();
    }

    private String text(int id) {
        return set.getString(id);
    }

    @Test
    public void openedFromSceneBrowser_showsVersionAndRowsOpenTheirPages() throws Exception {
        // The scene screen needs a mood_type extra; 0 is enough to reach its settings icon.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), EmotionSceneActivity.class).putExtra("mood_type", 0);
        EmotionSceneActivity scene = Robolectric.buildActivity(EmotionSceneActivity.class, in).setup().get();
        scene.findViewById(R.id.setting_img).performClick();
        // launchNext builds the activity the scene just started, which replaces the one made in
        // setUp.
        set = launchNext(scene, EmotionSetActivity.class);
        assertEquals("1.0", ((TextView) set.findViewById(R.id.emotion_now_version)).getText().toString());
        screenshot(set.getWindow().getDecorView(), "settings");

        set.findViewById(R.id.emotion_feed_back).performClick();
        launchNext(set, EmotionFeedBackActivity.class);
        set.findViewById(R.id.emotion_list_weibo).performClick();
        // The weibo row starts no screen of the app; it hands a VIEW intent with a profile URI to
        // the system.
        Intent weibo = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weibo.getAction());
        assertEquals(Uri.parse("http://m.weibo.cn/u/1234567890"), weibo.getData());
        set.findViewById(R.id.emotion_back).performClick();
        assertTrue(set.isFinishing());
    }

    @Test
    public void updateCheck_offlineToast_dialogWhenNewer_toastWhenNewest() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) set.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The network info is saved first so it can be restored; with none active the click only
        // toasts and never creates checkingToast.
        shadowOf(cm).setActiveNetworkInfo(null);
        View update = set.findViewById(R.id.emotion_list_update);
        update.performClick();
        assertEquals(text(R.string.emotion_net_is_not_open), ShadowToast.getTextOfLatestToast());
        assertNull(set.checkingToast);

        shadowOf(cm).setActiveNetworkInfo(online);
        update.performClick();
        // The checking toast shows first; the dialog only comes once the background request
        // answers.
        await(() -> ShadowToast.getTextOfLatestToast().equals(text(R.string.emotion_checking_version_update)));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog title is the version the server offers, here 1.1 against the screen's 1.0.
        assertEquals("1.1", shadowOf(dialog).getTitle().toString());
        screenshot(dialog.getWindow().getDecorView(), "settings_update_dialog");

        dialog.dismiss();
        // Raising the installed versionCode to 2 makes the same server answer count as not newer.
        // The next check then ends with the now-version toast instead of a dialog.
        shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionCode = 2;
        update.performClick();
        await(() -> ShadowToast.getTextOfLatestToast().equals(text(R.string.emotion_set_now_version_text)));
        // getLatestAlertDialog still returns the dismissed dialog from the first check, so not
        // showing proves no new one opened.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void fontDownload_resumesWithProgressThenInstallsTheFont() throws Exception {
        byte[] font = Files.readAllBytes(new File("src/main/assets/fonts/FZMWFont.ttf").toPath());
        fontDir.mkdirs();
        // Half of the font, as an earlier cancelled download leaves it.
        try (FileOutputStream out = new FileOutputStream(new File(fontDir, "miaowutemp"))) {
            // Integer division: a font of 4,000,001 bytes leaves the first 2,000,000 of them in
            // the temp file.
            out.write(font, 0, font.length / 2);
        }
        // Clearing the cached typeface makes the later getTypeface calls load the downloaded file
        // rather than return an older value.
        EmotionUtils.typeface = null;
        NotificationManager nm = (NotificationManager) set.getSystemService(Context.NOTIFICATION_SERVICE);
        Button button = set.findViewById(R.id.update_font_btn);
        button.performClick();
        assertEquals(text(R.string.emotion_set_update_font_downloading), button.getText().toString());
        Notification ongoing = shadowOf(nm).getNotification(0);
        // While the download runs, notification 0 carries the ongoing flag, so the user can't
        // swipe it away.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // fontDownloader returns to null when the download finishes, which makes it the end signal
        // here.
        await(() -> EmotionSetActivity.fontDownloader == null);
        // The progress view is inflated from the last RemoteViews the screen kept. It still reads
        // 99% although notification 0 is gone by then.
        TextView percent = set.notification.contentView.apply(set, null).findViewById(R.id.tv_progress);
        assertEquals("99%", percent.getText().toString());
        assertNull(shadowOf(nm).getNotification(0));
        // The finished font equals the asset byte for byte, so the saved half was resumed and not
        // repeated or lost.
        assertArrayEquals(font, Files.readAllBytes(new File(fontDir, "miaowu").toPath()));
        assertFalse(new File(fontDir, "miaowutemp").exists());
        assertEquals(text(R.string.emotion_set_update_font_miaowu_downloading_success), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(set.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.pritevik.emotion.headChange".equals(i.getAction())));
        assertEquals(View.VISIBLE, set.findViewById(R.id.update_font_image).getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        // Card text is drawn with the downloaded font from now on.
        assertNotNull(EmotionUtils.getTypeface(set));
        assertSame(EmotionUtils.typeface, EmotionUtils.getTypeface(set));
        screenshot(set.getWindow().getDecorView(), "settings_font_ready");
    }

    @Test
    public void fontDownload_cancelStopsItAndKeepsThePartialFile() throws Exception {
        NotificationManager nm = (NotificationManager) set.getSystemService(Context.NOTIFICATION_SERVICE);
        Button button = set.findViewById(R.id.update_font_btn);
        File temp = new File(fontDir, "miaowutemp");
        // The request waits at this gate (the proxy the app uses) until the cancel is done, so
        // the 4 MB font cannot finish first.
        try (ServerSocket gate = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(gate.getLocalPort()));
            button.performClick();
            Socket request = gate.accept();
            button.performClick();
            assertEquals(text(R.string.emotion_set_update_font_free), button.getText().toString());
            assertNull(shadowOf(nm).getNotification(0));
            assertNull(EmotionSetActivity.fontDownloader);

            // Only after the cancel is the request let through. The running download then writes
            // some bytes into the temp file before it sees the cancel and stops.
            passToServer(request);
        } finally {
            srv.useAsProxy();
        }
        // Lets any callback posted by the stopped download run before the checks.
        idle(10);
        assertTrue(temp.length() > 0 && temp.length() < new File("src/main/assets/fonts/FZMWFont.ttf").length());
        assertFalse(new File(fontDir, "miaowu").exists());
        assertEquals(text(R.string.emotion_set_update_font_free), button.getText().toString());
        // Null means no toast appeared in this test at all, neither success nor failure.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fontDownload_serverThatIgnoresTheRangeSendsTheWholeFontInPlaceOfThePartialOne() throws Exception {
        byte[] font = Files.readAllBytes(new File("src/main/assets/fonts/FZMWFont.ttf").toPath());
        fontDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(fontDir, "miaowutemp"))) {
            out.write(font, 0, font.length / 2);
        }
        // A plain server: whatever the request asks, the answer is 200 with the whole file.
        try (ServerSocket plain = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(plain.getLocalPort()));
            set.findViewById(R.id.update_font_btn).performClick();
            try (Socket request = plain.accept()) {
                InputStream in = request.getInputStream();
                StringBuilder head = new StringBuilder();
                // The loop tests for the blank line before each read, so it stops right after the
                // request head and leaves nothing to wait for. It also stops if the app closes
                // first.
                for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1; ) {
                    head.append((char) b);
                }
                OutputStream out = request.getOutputStream();
                // A full 200 answer with the whole length, whatever Range the app sent. The app
                // must then replace the half file rather than append to it.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + font.length + "\r\nConnection: close\r\n\r\n").getBytes());
                out.write(font);
                out.flush();
                // The socket stays open until the download ends; closing it earlier would cut the
                // body off.
                await(() -> EmotionSetActivity.fontDownloader == null);
            }
        } finally {
            srv.useAsProxy();
        }
        // A file with the old half in front would be longer; equality shows the partial bytes were
        // dropped.
        assertArrayEquals(font, Files.readAllBytes(new File(fontDir, "miaowu").toPath()));
    }

    @Test
    public void fontDownload_screenReopenedWhileItRunsFollowsItToTheEnd() throws Exception {
        NotificationManager nm = (NotificationManager) set.getSystemService(Context.NOTIFICATION_SERVICE);
        EmotionSetActivity again;
        try (ServerSocket gate = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(gate.getLocalPort()));
            set.findViewById(R.id.update_font_btn).performClick();
            Socket request = gate.accept();
            // The ongoing notification opens the settings screen again.
            Intent reopen = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
            again = Robolectric.buildActivity(EmotionSetActivity.class, reopen).setup().get();
            Button button = again.findViewById(R.id.update_font_btn);
            // The new screen shows the downloading label at once, which means it picked up the
            // download still held at the gate.
            assertEquals(text(R.string.emotion_set_update_font_downloading), button.getText().toString());

            // Relayed by hand, not with passToServer, because here the wait is for the file and
            // the reopened screen rather than for the upload to end.
            Socket server = new Socket(InetAddress.getLoopbackAddress(), srv.port());
            relay(request.getInputStream(), server.getOutputStream());
            relay(server.getInputStream(), request.getOutputStream());
            // Both must hold: the file is written, and the reopened screen, not the first one,
            // shows the done image.
            await(() -> new File(fontDir, "miaowu").exists() && again.findViewById(R.id.update_font_image).isShown());
            server.close();
            request.close();
        } finally {
            srv.useAsProxy();
        }
        assertEquals(View.GONE, again.findViewById(R.id.update_font_btn).getVisibility());
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void fontDownloadTask_startRightAfterCancelStartsNoSecondWriterOnTheFile() throws Exception {
        // Synchronized because the listener may be called from the download's own thread while the
        // test thread reads the list.
        List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
        DownloadTask task = new DownloadTask("http://d.fonthost.example/fonts/MiaoWu_GB18030.ttf",
                fontDir.getPath() + File.separator, "miaowutemp");
        task.setListener(result -> statuses.add(((DownloadResult) result).status));
        // Backlog 2 leaves room for a second connection to queue, so the timed accept below would
        // see one if it were made.
        try (ServerSocket gate = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(gate.getLocalPort()));
            task.start();
            Socket request = gate.accept();
            task.cancel();
            // start is called again at once, while the first download is still held at the gate
            // and has not seen its cancel.
            task.start();
            gate.setSoTimeout(1000);
            try {
                gate.accept().close();
                fail("a second download of the same file started");
            } catch (SocketTimeoutException expected) {
                // the first download is still running and stops at its cancel
            }
            passToServer(request);
        } finally {
            srv.useAsProxy();
        }
        // The assertion message prints every status the listener reported if 3 is missing.
        assertTrue(statuses.toString(), statuses.contains(3));
        // The temp file stays shorter than the font, so neither run completed it after the cancel.
        assertTrue(new File(fontDir, "miaowutemp").length() < new File("src/main/assets/fonts/FZMWFont.ttf").length());
    }

    /** Lets a held request through to the server replacement and waits until the app's side has sent all. */
    private void passToServer(Socket request) throws Exception {
        // Connects straight to the server's port, not through a proxy; the held request is passed
        // on as it was received.
        Socket server = new Socket(InetAddress.getLoopbackAddress(), srv.port());
        Thread up = relay(request.getInputStream(), server.getOutputStream());
        relay(server.getInputStream(), request.getOutputStream());
        // The upstream relay ends when the app closes its side. Waiting at most 20 seconds lets
        // the app send everything before both sockets close.
        up.join(20000);
        server.close();
        request.close();
    }

    private static Thread relay(InputStream in, OutputStream out) {
        // transferTo copies until end of stream, so each relay runs as long as its side stays
        // open.
        Thread thread = new Thread(() -> {
            try {
                in.transferTo(out);
            } catch (IOException e) {
                // the other side closed
            }
        });
        // A daemon thread, so a copy still blocked on a socket can't keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
