/*
 * Robolectric tests of the card editor activity, each built from a card-id intent and driven
 * through taps, back keys and the looper clock. open builds and resumes the activity, then polls
 * the card view's background load state. That state changes through background work as well as
 * looper messages, so waitFor and the toast wait alternate real sleeps with idle calls. setUp
 * starts a local server, and tearDown stops it and clears the HTTP proxy properties that some
 * tests point at a closed port. Results are read back from the card database, Robolectric's
 * recorded broadcasts and started activities, and toasts.
 */
package com.pritevik.emotion.cardedit;

import static com.pritevik.emotion.TestEmotionApplication.awaitInit;
import static com.pritevik.emotion.TestEmotionApplication.idle;
import static com.pritevik.emotion.TestEmotionApplication.play;
import static com.pritevik.emotion.TestEmotionApplication.screenshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.pritevik.emotion.R;
import com.pritevik.emotion.cardedit.view.EmotionCardOfHeadView;
import com.pritevik.emotion.cardedit.view.EmotionCardeditCellView;
import com.pritevik.emotion.cardedit.view.EmotionCardView;
import com.pritevik.emotion.data.EmotionContract;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.data.db.CardManager;
import com.pritevik.emotion.data.db.EmotionInfoManager;
import com.pritevik.emotion.download.DownloadUtils;
import com.pritevik.emotion.model.EmotionItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

/** The card editor, started as the scene browser starts it, with the server replacement for pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardEditorTest {
    private Application app;
    private server.EmotionServer srv;
    /**
     * Built by open or by a test's own buildActivity; text, head, tap and share always act on the
     * activity built last.
     */
    private EmotionCardEditAcivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        awaitInit();
        // Port 0 lets the server take any free port.
        srv = server.EmotionServer.start(0).useAsProxy();
    }

    @After
    public void tearDown() {
        srv.stop();
        // The proxy properties are cleared as well, since some tests set http.proxyPort to a port
        // nobody listens on and the next test must not inherit it.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void opensCardWithPictureHeadAndNickname() throws Exception {
        EmotionItem card = CardManager.getInstance(app).getCardById(8);
        // Removing the cached copy first makes the assertion below prove that opening the card
        // downloaded the picture again.
        deleteCached(card.getRetinaImg());
        open(8);
        assertTrue("full picture downloaded", DownloadUtils.findCachedFileByUrl(card.getRetinaImg(), null).exists());
        assertNotNull(head().getHeadBitmap());
        // With no head saved, the nickname placeholder in the card text is filled with the default
        // nickname string.
        assertEquals(app.getString(R.string.emtion_card_nick_name) + "出发去旅行", text().getText().toString());

        // the newbie guide covers the card until tapped; the tap stores its version
        View guide = activity.newbieGuideLayout;
        assertNotNull(guide);
        guide.performClick();
        assertNull(activity.newbieGuideLayout);
        assertEquals(app.getResources().getInteger(R.integer.card_show_guide_version),
                EmotionPreferences.getInstance(app).getCardGuideVersion());

        // with a head saved, {%n} becomes its nickname, and the guide stays away
        ContentValues set = new ContentValues();
        set.put("_id", 1);
        set.put("name", "Lin");
        set.put("gender", 0);
        set.put("part_list", "");
        set.put("date", System.currentTimeMillis());
        // A row in the category-file table is a saved head, and its name is what the reopened card
        // shows as the nickname.
        app.getContentResolver().insert(EmotionContract.CategoryFileColumns.CONTENT_URI, set);
        open(8);
        assertEquals("Lin出发去旅行", text().getText().toString());
        assertNull(activity.newbieGuideLayout);
        screenshot(activity.getWindow().getDecorView(), "card-editor");

        open(4); // a card without a head has no expression picker
        assertEquals(View.GONE, head().getVisibility());
        // The expression button is disabled too, so the picker cannot be opened another way.
        assertFalse(activity.findViewById(R.id.btn_show_bottom_layout).isEnabled());
    }

    @Test
    public void editedTextIsSavedAndBroadcastOnLeaving() throws Exception {
        open(1);
        EditText text = text();
        text.setText("今天");
        // The font size for a short text is kept as the reference for the size check after the
        // long one.
        float big = text.getTextSize();
        // Forty characters, four runs of ten, where the card allows thirty.
        text.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        assertEquals("cut to the card's length", 30, text.length());
        assertTrue("smaller font for longer text", text.getTextSize() < big);
        text.setText("新的文字");

        // Dismissed first, or the tap below would land on the guide instead of the card.
        activity.newbieGuideLayout.performClick();
        tap(540, 300); // on the card, away from the head
        // Moving off the text by tapping elsewhere on the card stores the text in the card
        // database and sends the change broadcast.
        assertEquals("新的文字", CardManager.getInstance(app).getCardById(1).getDetail().getText());
        Intent sent = lastBroadcast("com.pritevik.emotion.cardTextChange");
        assertEquals(1, sent.getIntExtra("card_id", -1));
        assertEquals("新的文字", sent.getStringExtra("card_text"));

        activity.findViewById(R.id.emotion_card_edit_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.app_to_center_exit, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void pickedExpressionIsSavedAndBroadcastOnExit() throws Exception {
        open(1);
        activity.newbieGuideLayout.performClick();
        EmotionCardView cardView = activity.findViewById(R.id.emotion_card_edit_background);
        EmotionItem card = CardManager.getInstance(app).getCardById(1);
        String[] area = card.getEditArea().split(":"); // y:x:h:w
        // The edit area is in card coordinates on a width of 1080, so it is scaled by the card
        // view's width scale times the screen width over 1080 and shifted by the card's offsets.
        float scale = cardView.getWidScale() * activity.getResources().getDisplayMetrics().widthPixels / 1080f;
        // Taps the area's centre, x + w/2 and y + h/2: with area 0:0:400:400, scale 1 and zero
        // offsets, the tap lands at (200, 200).
        tap(cardView.getWidOffset() + (Float.parseFloat(area[1]) + Float.parseFloat(area[3]) / 2) * scale,
                cardView.getHeiOffset() + (Float.parseFloat(area[0]) + Float.parseFloat(area[2]) / 2) * scale);
        View picker = activity.findViewById(R.id.cardedit_bottom_layout);
        assertEquals("a tap on the head opens the picker", View.VISIBLE, picker.getVisibility());
        // Lets the picker's opening run on the looper clock before the grid's children are read.
        idle(400);

        // Encoded before the pick, so a redraw can be detected by comparing bytes.
        byte[] before = png(head().getHeadBitmap());
        GridView grid = activity.findViewById(R.id.expression_gridview);
        assertTrue(grid.getChildCount() > 1);
        int picked = ((EmotionCardeditCellView) grid.getChildAt(1)).getExpression().getId();
        // performItemClick goes through the grid's item listener with position 1 and that item's
        // id, as a real tap on the cell would.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        assertNotEquals(card.getExpressionId(), picked);
        assertFalse("head redrawn", Arrays.equals(before, png(head().getHeadBitmap())));
        // -1 is what the edits table gives for a card with no stored expression; the pick is held
        // until the editor closes.
        assertEquals("nothing stored before exit", -1, EmotionInfoManager.getInstance(app).getUserExpressionId(1));

        // null is passed as the event, so this relies on onKeyDown needing only the key code.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null); // closes the picker
        idle(200);
        assertEquals(View.GONE, picker.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null); // leaves
        assertTrue(activity.isFinishing());
        // The stored pick and its broadcast appear only once the activity is finishing.
        assertEquals(picked, EmotionInfoManager.getInstance(app).getUserExpressionId(1));
        Intent sent = lastBroadcast("com.pritevik.emotion.cardExpressionChange");
        assertEquals(1, sent.getIntExtra("card_id", -1));
        assertEquals(picked, sent.getIntExtra("card_expression_id", 0));
    }

    @Test
    public void shareCapturesJpegAndStartsTheTargetApp() throws Exception {
        // Installing the two target packages gives the share buttons apps to start.
        install("com.tencent.mm");
        install("com.sina.weibo");
        open(1);
        activity.newbieGuideLayout.performClick();
        // The card's shown text is what both share intents must carry.
        String shown = text().getText().toString();

        Intent share = share(R.id.emotion_share_weixin_button);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals(shown, share.getStringExtra(Intent.EXTRA_TEXT));
        // The picture comes as a file Uri in EXTRA_STREAM, so its path is opened directly as a
        // file.
        File first = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertJpeg(first);

        // another share at once is dropped (the throttles run on the wall clock)
        activity.findViewById(R.id.emotion_share_blog_button).performClick();
        // share() already took the first intent from the queue, so null means the second click
        // started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        play(activity, 500); // the composer folds; the share button stays
        // Thread.sleep moves real time, which the looper clock of idle and play does not; two
        // seconds lets the wall-clock throttle pass.
        Thread.sleep(2000);
        Intent weibo = share(R.id.emotion_share_blog_button);
        assertEquals("com.sina.weibo", weibo.getPackage());
        // This target's text wraps the shown text in two marks and appends a fixed suffix, all
        // from string resources.
        assertEquals(app.getString(R.string.emotion_sina_shared_content_left_mark) + shown
                + app.getString(R.string.emotion_sina_shared_content_right_mark)
                + app.getString(R.string.emotion_shared_sina_content_prefix), weibo.getStringExtra(Intent.EXTRA_TEXT));
        File second = new File(((Uri) weibo.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertJpeg(second);
        // Passes when the first file is gone, or when the second share reused the same path.
        assertFalse("the previous share picture is removed", first.exists() && !first.equals(second));
    }

    @Test
    public void saveWritesJpegToGalleryFolderAndToasts() throws Exception {
        open(1);
        activity.newbieGuideLayout.performClick();
        // The gallery folder name comes from resources, under the external storage that the test
        // application mounts.
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.emotion_saveimg_folder));
        File[] old = folder.listFiles();
        // listFiles returns null while the folder does not exist yet, counted as zero files.
        int before = old == null ? 0 : old.length;
        activity.findViewById(R.id.composer_buttons_show_hide_button).performClick();
        // The composer must finish fanning out before its buttons can be clicked.
        play(activity, 600);
        activity.findViewById(R.id.emotion_share_wallpaper_button).performClick();
        // Polls up to 100 times, each round sleeping 50 ms of real time and idling 10 ms of looper
        // time, about 5 s in all, because the save needs real time to finish.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle(10);
        }
        assertEquals(app.getString(R.string.emtion_card_set_wall_paper_success), ShadowToast.getTextOfLatestToast());
        File[] files = folder.listFiles();
        assertEquals(before + 1, files.length);
        File saved = null;
        for (File f : files) {
            // The newest file by modification time is the one this save wrote.
            if (saved == null || f.lastModified() > saved.lastModified()) {
                saved = f;
            }
        }
        assertJpeg(saved);
        // The media scanner broadcast must name the same file.
        assertEquals(saved.getPath(), lastBroadcast("android.intent.action.MEDIA_SCANNER_SCAN_FILE").getData().getPath());
    }

    @Test
    public void backClosesGuideThenPickerThenLeaves() throws Exception {
        open(1);
        assertNotNull(activity.newbieGuideLayout);
        // The first back only dismisses the guide.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertNull(activity.newbieGuideLayout);
        assertNotEquals("back does not store the guide version", app.getResources().getInteger(R.integer.card_show_guide_version),
                EmotionPreferences.getInstance(app).getCardGuideVersion());
        // Opens the picker with its button instead of a tap on the head.
        activity.findViewById(R.id.btn_show_bottom_layout).performClick();
        // The picker gets 400 ms of looper time to open before back, and 200 ms after back before
        // it reads as GONE.
        idle(400);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle(200);
        assertEquals(View.GONE, activity.findViewById(R.id.cardedit_bottom_layout).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
        // Leaving by the back key sets the keep enter animation, where the back button checked in
        // the text test sets an exit animation.
        assertEquals(R.anim.keep, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void failedPictureIsRetriedOnTap() throws Exception {
        // The full picture and the thumbnail are both uncached, so neither can be shown without a
        // download.
        EmotionItem card = CardManager.getInstance(app).getCardById(14);
        deleteCached(card.getRetinaImg());
        deleteCached(card.getThumbnail());
        // Stops the server started in setUp; the proxy settings then point at port 1 on the local
        // host.
        srv.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1"); // nothing listens: the download fails
        activity = Robolectric.buildActivity(EmotionCardEditAcivity.class, intent(14)).setup().get();
        EmotionCardView cardView = activity.findViewById(R.id.emotion_card_edit_background);
        // Waits for state 2, the state this failing download leaves the card view in, while the
        // card text is hidden.
        waitFor(cardView, 2);
        assertEquals(View.GONE, text().getVisibility());
        activity.newbieGuideLayout.performClick();

        // A fresh server is started and made the proxy so the retry can succeed; tearDown stops
        // this one.
        srv = server.EmotionServer.start(0).useAsProxy();
        // A tap in the middle of the card starts the retry, which must reach state 1, the same
        // loaded state open waits for.
        tap(540, 960);
        waitFor(cardView, 1);
        assertEquals(View.VISIBLE, text().getVisibility());
    }

    @Test
    public void missingCardToastsAndCloses() {
        ActivityController<EmotionCardEditAcivity> controller =
                Robolectric.buildActivity(EmotionCardEditAcivity.class, intent(99999)).create();
        assertEquals(app.getString(R.string.emotion_card_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        // destroy releases the activity, which was created but never started or resumed.
        controller.destroy();
    }

    @Test
    public void cardWithoutTitleOpensWithEmptyTextAndLeaves() throws Exception {
        ((com.pritevik.emotion.EmotionApplication) app).dataModel.getItem(2).getDetail().setText(null);
        // The text was set to null on the card in the app's in-memory model, and the editor opened
        // here reads that card.
        open(2);
        assertEquals("", text().getText().toString());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null); // the guide
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void composerFansAContainerOfOneButton() {
        android.widget.FrameLayout container = new android.widget.FrameLayout(app);
        com.pritevik.emotion.view.InOutImageButton button = new com.pritevik.emotion.view.InOutImageButton(app);
        container.addView(button);
        // With a single button there is nothing to stagger, so its start offset is 0 in both
        // directions.
        com.pritevik.emotion.animation.ComposerButtonAnimation.animate(app, container,
                com.pritevik.emotion.animation.InOutAnimationSet.Direction.IN);
        assertEquals(0, button.getAnimation().getStartOffset());
        com.pritevik.emotion.animation.ComposerButtonAnimation.animate(app, container,
                com.pritevik.emotion.animation.InOutAnimationSet.Direction.OUT);
        assertEquals(0, button.getAnimation().getStartOffset());
    }

    @Test
    public void headIsPlacedFromTheTagOnItsOwnAxes() {
        final String[] tapped = new String[1];
        com.pritevik.emotion.view.ViewActionListener listener = new com.pritevik.emotion.view.ViewActionListener() {
            public void onHeadClick() { tapped[0] = "head"; }
            public void onOutsideClick() { tapped[0] = "outside"; }
            public void onReset() { tapped[0] = "reset"; }
        };
        EmotionItem card = new EmotionItem();
        card.setClasses(1);
        card.setEditArea("100:200:600:100:0"); // y:x:h:w:rotation
        EmotionCardOfHeadView view = new EmotionCardOfHeadView(app);
        view.setHeadClickListener(listener);
        view.setCardObject(card);
        view.drawViews(0, 0, 1f, 0.5f); // a card scaled less in height than in width
        long now = SystemClock.uptimeMillis();
        // x uses the width scale 1: 200 + 100/2 = 250; y uses the height scale 0.5: 100·0.5 +
        // 600·0.5/2 = 50 + 150 = 200. The tap hits the head only if each axis is scaled on its
        // own.
        view.singleClick(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200 + 100 / 2, 50 + 300 / 2, 0));
        assertEquals("the tap on the head's centre", "head", tapped[0]);

        // a card without a head layout still lays out and draws
        card.setEditArea(null);
        EmotionCardOfHeadView untagged = new EmotionCardOfHeadView(app);
        untagged.setCardObject(card);
        untagged.drawViews(0, 0, 1f, 1f);
        // Only layout and drawing are exercised here; the check is that neither throws.
        untagged.draw(new android.graphics.Canvas(Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void cardWithoutColourShowsLoadingThenFailImages() throws Exception {
        EmotionItem card = ((com.pritevik.emotion.EmotionApplication) app).dataModel.getItem(14);
        // An empty background colour leaves the card with nothing of its own to show, so the
        // loading and failure images are drawn.
        card.setBackground("");
        deleteCached(card.getRetinaImg());
        deleteCached(card.getThumbnail());
        // Unlike the retry test, the server keeps running and only the proxy port is pointed at 1;
        // tearDown clears it.
        System.setProperty("http.proxyPort", "1"); // nothing listens: the download fails
        activity = Robolectric.buildActivity(EmotionCardEditAcivity.class, intent(14)).setup().get();
        EmotionCardView cardView = activity.findViewById(R.id.emotion_card_edit_background);
        View screen = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // No assertion follows: the two draws pass if drawing the failure state and then the
        // loading state does not throw.
        waitFor(cardView, EmotionCardView.STATE_LOAD_FAIL);
        screen.draw(canvas);
        cardView.setBackgroundLoadState(EmotionCardView.STATE_LOADING); // as while a retry downloads
        screen.draw(canvas);
    }

    private Intent intent(int cardId) {
        return new Intent(app, EmotionCardEditAcivity.class).putExtra("card_id", cardId).putExtra("attribute", "1");
    }

    /** Opens the editor and waits until the full picture is drawn. */
    private void open(int cardId) throws Exception {
        activity = Robolectric.buildActivity(EmotionCardEditAcivity.class, intent(cardId)).setup().get();
        // State 1 is reached once the full picture has loaded.
        waitFor((EmotionCardView) activity.findViewById(R.id.emotion_card_edit_background), 1);
    }

    private void waitFor(EmotionCardView cardView, int state) throws Exception {
        // Up to 200 rounds of 50 ms real sleep plus 10 ms looper time, about 10 s, because the
        // state moves through both background work and main-looper messages.
        for (int i = 0; i < 200 && cardView.getBackgroundLoadState() != state; i++) {
            Thread.sleep(50);
            idle(10);
        }
        // When the wait runs out, the assertion reports the last state seen.
        assertEquals("background load state", state, cardView.getBackgroundLoadState());
        // A further 100 ms lets the work posted to the main looper by the load run before the test
        // goes on.
        idle(100);
    }

    private Intent share(int buttonId) throws Exception {
        View showHide = activity.findViewById(R.id.composer_buttons_show_hide_button);
        // The show/hide button must be visible, as it is after an earlier share folds the
        // composer.
        assertEquals(View.VISIBLE, showHide.getVisibility());
        showHide.performClick();
        // 600 ms of drawn frames lets the fan-out animation end, so the share button is visible
        // and clickable.
        play(activity, 600);
        View button = activity.findViewById(buttonId);
        assertEquals("the share buttons fan out", View.VISIBLE, button.getVisibility());
        button.performClick();
        // Taking the next started activity also removes it from Robolectric's queue, so a later
        // null check sees only newer starts.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("share started", started);
        return started;
    }

    private void tap(float x, float y) throws Exception {
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Both events share one down time; the up is stamped 50 ms later, within the tap timeout,
        // and 50 ms of looper time then runs any posted click.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    private EditText text() {
        ViewGroup layout = activity.findViewById(R.id.emotion_card_bitmap_layout);
        // The card text is the first EditText among the bitmap layout's direct children; nested
        // views are not searched.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof EditText) {
                return (EditText) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no card text");
    }

    private EmotionCardOfHeadView head() {
        return activity.findViewById(R.id.emotion_card_head_edit);
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searches from the newest broadcast back, so an action sent more than once returns its
        // latest intent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // installPackage needs only the package name here.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void deleteCached(String url) {
        File cached = DownloadUtils.findCachedFileByUrl(url, null);
        // An uncached picture has no file, so there is nothing to delete.
        if (cached != null) {
            cached.delete();
        }
    }

    private static void assertJpeg(File file) throws Exception {
        assertTrue(file + " written", file.isFile());
        try (FileInputStream in = new FileInputStream(file)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    private static byte[] png(Bitmap bitmap) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // PNG encoding is lossless, so equal pixels give equal bytes and a changed head gives
        // different ones.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
