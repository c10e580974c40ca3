package com.pritevik.emotion.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Card pictures fetched from the server replacement into the emotion_pic cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardPictureTest {
    server.EmotionServer srv;
    Application app;
    EmotionItem card;

    @Before
    public void setUp() throws Exception {
        srv = server.EmotionServer.start(0).useAsProxy();
        TestEmotionApplication.awaitInit();
        app = RuntimeEnvironment.getApplication();
        card = CardManager.getInstance(app).getCardById(22);
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    /** Deletes the cached copy of url, so that it has to be downloaded. */
    static void uncache(String url) {
        File cached = DownloadUtils.findCachedFileByUrl(url, null);
        if (cached != null) {
            cached.delete();
        }
    }

    @Test
    public void cardImageIsDownloadedCachedAndComposed() throws Exception {
        uncache(card.getUrl());
        final BlockingQueue<Object> loaded = new ArrayBlockingQueue<Object>(2);
        new ImageLoader(app, null).load(card.getUrl(), new LoadListener() {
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
        Object result = loaded.poll(20, TimeUnit.SECONDS);
        assertTrue(String.valueOf(result), result instanceof Bitmap);
        File cached = DownloadUtils.findCachedFileByUrl(card.getUrl(), null);
        assertNotNull(cached);
        Bitmap picture = BitmapFactory.decodeFile(cached.getPath());
        assertEquals(picture.getWidth(), ((Bitmap) result).getWidth());
        assertEquals(picture.getHeight(), ((Bitmap) result).getHeight());
    }

    /** The card editor's full picture: a saved file is handed on, a missing one is not. */
    @Test
    public void fullPictureDownloadHandsOnOnlySavedFiles() throws Exception {
        String missing = "http://service.example/pic/none.png";
        uncache(card.getDescription());
        assertEquals(card.getDescription(), download(card.getDescription()).getPath());
        File saved = DownloadUtils.findCachedFileByUrl(card.getDescription(), null);
        assertNotNull(saved);
        assertEquals(saved, download(card.getDescription()).getFile());
        ImageItem failed = download(missing);
        assertNull(failed.getFile());
        assertNull(DownloadUtils.findCachedFileByUrl(missing, null));
        // Finished tasks leave the manager's list, so a later request for the same URL runs anew.
        for (int i = 0; i < 50 && !DownloadManager.getInstance(app).getTasks().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(DownloadManager.getInstance(app).getTasks().isEmpty());
        File temp = DownloadUtils.findTempFile(missing, null);
        if (temp != null) {
            temp.delete();
        }
    }

    ImageItem download(String url) throws Exception {
        final BlockingQueue<Object> handled = new ArrayBlockingQueue<Object>(1);
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handled.add(msg.obj);
            }
        };
        EmotionInteractive.getInstance(app).downloadFileWithMessage(null, url, handler.obtainMessage(0));
        for (int i = 0; i < 100 && handled.isEmpty(); i++) {
            OnlineRefreshTest.idle();
        }
        assertFalse(handled.isEmpty());
        return (ImageItem) handled.poll();
    }
}
