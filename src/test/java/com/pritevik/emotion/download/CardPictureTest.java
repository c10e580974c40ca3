/*
 * Checks how card pictures are downloaded, cached and handed on, against a local EmotionServer
 * that setUp starts on a free port and installs as proxy, and that tearDown stops. Two routes are
 * driven. One is ImageLoader with a LocalBitmapLoader for card 22, whose outcome loadImage
 * collects from the LoadListener. The other is EmotionInteractive.downloadFileWithMessage, whose
 * ImageItem the download helper collects from a main-looper Handler. Results cross threads through
 * blocking queues with time limits, so a stuck download gives a null or failed assertion instead
 * of a hang. A raw socket server that cuts off a chunked reply covers failed downloads, and the
 * last tests call directory and storage helpers directly.
 */
package com.pritevik.emotion.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritevik.emotion.TestEmotionApplication;
import com.pritevik.emotion.data.db.CardManager;
import com.pritevik.emotion.image.ImageLoader;
import com.pritevik.emotion.image.LoadError;
import com.pritevik.emotion.image.LoadListener;
import com.pritevik.emotion.image.LocalBitmapLoader;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.model.ImageItem;
import com.pritevik.emotion.sceneaccess.EmotionInteractive;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Card pictures fetched from the server replacement into the emotion_pic cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardPictureTest {
    /**
     * Started on a free port in each setUp and stopped in tearDown.
     */
    server.EmotionServer srv;
    Application app;
    EmotionItem card;

    @Before
    public void setUp() throws Exception {
        srv = server.EmotionServer.start(0).useAsProxy();
        TestEmotionApplication.awaitInit();
        app = RuntimeEnvironment.getApplication();
        // Card 22 supplies the thumbnail and retina image URLs used by most tests.
        card = CardManager.getInstance(app).getCardById(22);
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    /** Deletes the cached copy of url, so that it has to be downloaded. */
    static void uncache(String url) {
        // A null result means nothing is cached for url; the result of delete is not checked.
        File cached = DownloadUtils.findCachedFileByUrl(url, null);
        if (cached != null) {
            cached.delete();
        }
    }

    /** Loads url through a new ImageLoader for the card and returns the bitmap or the LoadError. */
    Object loadImage(String url) throws Exception {
        // Capacity 2 leaves room for both a success and a failure callback; add would throw
        // IllegalStateException on a third result.
        final BlockingQueue<Object> loaded = new ArrayBlockingQueue<Object>(2);
        new ImageLoader(app, null).load(url, new LoadListener() {
            public void onLoadSuccess(String url, Bitmap bitmap) {
                loaded.add(bitmap);
            }

            public void onLoadStart(String url) {
            }

            public void onLoadProgress(String url) {
            }

            public void onLoadFailed(String url, LoadError error) {
                loaded.add(error);
            }
        }, new LocalBitmapLoader(app, null, card, 0), true);
        // Waits at most 20 seconds; a null return means neither callback came, and the callers'
        // instanceof checks then fail.
        return loaded.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void cardImageIsDownloadedCachedAndComposed() throws Exception {
        // Removing the cached copy forces a download, so the file checked below is the one this
        // load wrote.
        uncache(card.getThumbnail());
        Object result = loadImage(card.getThumbnail());
        assertTrue(String.valueOf(result), result instanceof Bitmap);
        File cached = DownloadUtils.findCachedFileByUrl(card.getThumbnail(), null);
        assertNotNull(cached);
        Bitmap picture = BitmapFactory.decodeFile(cached.getPath());
        // The loaded bitmap must have the cached file's width and height, so the LocalBitmapLoader
        // step keeps the picture's size.
        assertEquals(picture.getWidth(), ((Bitmap) result).getWidth());
        assertEquals(picture.getHeight(), ((Bitmap) result).getHeight());
    }

    /** The card editor's full picture: a saved file is handed on, a missing one is not. */
    @Test
    public void fullPictureDownloadHandsOnOnlySavedFiles() throws Exception {
        // The server has no such picture, so its download fails.
        String missing = "http://service.example/pic/none.png";
        uncache(card.getRetinaImg());
        // The first call downloads the picture, and the returned ImageItem carries the requested
        // URL as its path.
        assertEquals(card.getRetinaImg(), download(card.getRetinaImg()).getPath());
        File saved = DownloadUtils.findCachedFileByUrl(card.getRetinaImg(), null);
        assertNotNull(saved);
        // With the picture now cached, the second call hands on the saved file itself.
        assertEquals(saved, download(card.getRetinaImg()).getFile());
        ImageItem failed = download(missing);
        // A failed download gives no file and leaves nothing in the cache.
        assertNull(failed.getFile());
        assertNull(DownloadUtils.findCachedFileByUrl(missing, null));
        // Finished tasks leave the manager's list, so a later request for the same URL runs anew.
        for (int i = 0; i < 50 && !DownloadManager.getInstance(app).getTasks().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Fifty polls of 100 ms, about 5 seconds, are allowed for the finished tasks to leave the
        // list.
        assertTrue(DownloadManager.getInstance(app).getTasks().isEmpty());
        // Removes any partial file left for the missing URL, so a later run starts without it.
        File temp = DownloadUtils.findTempFile(missing, null);
        if (temp != null) {
            temp.delete();
        }
    }

    /**
     * Serves the first half of a card picture as a chunked answer to every request, then drops the
     * connection before the body ends. Returns the URL of that picture on 127.0.0.1 (no proxy).
     */
    static String droppingServer() throws Exception {
        // The path is relative to the working directory the tests run in.
        final byte[] picture = Files.readAllBytes(new File("stubs/server/pic/c101.png").toPath());
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        final ServerSocket socket = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    try (Socket client = socket.accept()) {
                        // One read consumes the request; its content is not checked.
                        client.getInputStream().read(new byte[8192]);
                        OutputStream out = client.getOutputStream();
                        // The chunk header announces half the picture, so a 1000-byte file gives
                        // 1f4 for 500 bytes. Those 500 bytes are sent without the closing
                        // zero-length chunk, and closing the socket then cuts the body short.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nTransfer-Encoding: chunked\r\n\r\n"
                                + Integer.toHexString(picture.length / 2) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.write(picture, 0, picture.length / 2);
                        out.flush();
                    }
                }
            } catch (Exception e) {
                // the test is over
            }
        });
        // A daemon thread, so the endless accept loop does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/pic/dropped.png";
    }

    @Test
    public void aDroppedConnectionIsAFailedDownload() throws Exception {
        String url = droppingServer();
        // The card image loader reports the failure and keeps no cut-off picture.
        Object result = loadImage(url);
        // The cut-off body must end as a LoadError, not as a partial bitmap.
        assertTrue(String.valueOf(result), result instanceof LoadError);
        assertNull(DownloadUtils.findCachedFileByUrl(url, null));
        // So does the card editor's full-picture download.
        assertNull(download(url).getFile());
        assertNull(DownloadUtils.findCachedFileByUrl(url, null));
    }

    /** A picture fetched without a save path of its own goes to the emotion_pic cache. */
    @Test
    public void fetchWithoutSavePathCachesThePicture() throws Exception {
        uncache(card.getRetinaImg());
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        DownloadManager downloads = DownloadManager.getInstance(app);
        // Every report goes into results, and only the first one is polled.
        downloads.fetchUrl(results::add, card.getRetinaImg());
        // Progress and the end are told with one Result object; the task leaves the list at the end.
        DownloadManager.Result result = (DownloadManager.Result) results.poll(20, TimeUnit.SECONDS);
        // Up to 100 polls of 100 ms wait for the task to leave the list, so the fetch has ended
        // before its result is checked.
        for (int i = 0; i < 100 && !downloads.getTasks().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(result.success);
        // The result carries the cache file that findCachedFileByUrl finds for the same URL.
        assertEquals(DownloadUtils.findCachedFileByUrl(card.getRetinaImg(), null), result.data);
    }

    @Test
    public void directoriesAreCreatedAsDirectories() throws Exception {
        // A new temporary base means that neither a/b nor c/d exists yet, so both helpers must
        // create two levels.
        File base = Files.createTempDirectory("dirs").toFile();
        File made = DownloadUtils.createDirectory(base + "/a/b");
        assertNotNull(made);
        assertTrue(made.isDirectory());
        // This DownloadUtils from the image package is a different class from the one in this
        // package, and it is checked the same way.
        made = com.pritevik.emotion.image.DownloadUtils.createDir(base + "/c/d");
        assertNotNull(made);
        assertTrue(made.isDirectory());
    }

    /** Unmounted storage, no volume list, an unreadable picture or an unwritable path are no crash. */
    @Test
    public void utilitiesAnswerWithoutStorageOrFiles() throws Exception {
        // With storage reported as removed, no external storage path is returned.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(EmotionUtils.getExternalStoragePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Given null, the volume helpers answer with an empty list and an empty string.
        assertTrue(StorageUtils.getMountedVolumes(null).isEmpty());
        assertEquals("", StorageUtils.getFirstMountedVolume(null));
        File base = Files.createTempDirectory("files").toFile();
        // A path with no file decodes to null.
        assertNull(EmotionUtils.decodeScaledBitmap(base + "/missing.png", 100, 100));
        // The path names a folder, so no file can be opened there; nothing is written.
        StorageUtils.saveBitmapPng(base.getPath(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The base is still a directory after the save, which means saveBitmapPng did not replace
        // it.
        assertTrue(base.isDirectory());
    }

    ImageItem download(String url) throws Exception {
        // Capacity 1, because only one reply message is expected.
        final BlockingQueue<Object> handled = new ArrayBlockingQueue<Object>(1);
        // The handler runs on the main looper, which advances only when idle drives it below.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handled.add(msg.obj);
            }
        };
        // The message with what 0 is handed to downloadFileWithMessage, and it comes back to this
        // handler carrying the ImageItem in obj.
        EmotionInteractive.getInstance(app).downloadFileWithMessage(null, url, handler.obtainMessage(0));
        // Up to 100 rounds of idle, each sleeping 100 ms and then idling the app, before the
        // assertion gives up.
        for (int i = 0; i < 100 && handled.isEmpty(); i++) {
            OnlineRefreshTest.idle();
        }
        assertFalse(handled.isEmpty());
        return (ImageItem) handled.poll();
    }
}
