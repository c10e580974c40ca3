/*
 * Robolectric tests that open EmotionHeadEditActivity with card_id 1 and drive it as a user would:
 * tapping tabs, grid cells and sex buttons, typing a name, pressing save or back. They then check
 * the shown head's part ids, the marked tab, and what was stored: the two head image files, the
 * content provider rows, the data model and the headChange broadcasts. open() builds each activity
 * into the controller field, and the helpers read through the activity it returns. The last group
 * builds HeadCompositor and the card head compounds directly, to pin down layering, part
 * replacement and change detection on their own.
 */
package com.pritevik.emotion.headedit;

import static com.pritevik.emotion.TestEmotionApplication.awaitInit;
import static com.pritevik.emotion.TestEmotionApplication.idle;
import static com.pritevik.emotion.TestEmotionApplication.screenshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pritevik.emotion.EmotionApplication;
import com.pritevik.emotion.R;
import com.pritevik.emotion.data.EmotionContract;
import com.pritevik.emotion.data.db.CardManager;
import com.pritevik.emotion.db.expression.HeadPartsDb;
import com.pritevik.emotion.headedit.compose.HeadCompositor;
import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.headedit.view.EmotionHeadTypeGridView;
import com.pritevik.emotion.headedit.view.EmotionHeadView;
import com.pritevik.emotion.sceneaccess.EmotionInteractive;
import com.pritevik.emotion.util.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeSet;

/** The head editor as the scene browser opens it (card_id of asset card 1), and HeadCompositor's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadEditorTest {
    /**
     * Type values given to hand-made ID_NONE parts, so that onPartChanged knows which part type to
     * clear.
     */
    private static final int HAIR = 2, BEARD = 9;
    private Application app;

    @Before
    public void setUp() {
        // Runs before each test, so the application's data model and part database are ready
        // before any activity or compositor reads them.
        awaitInit();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Kept as a field so that a test can pause, stop and destroy the first editor before opening a
     * second one.
     */
    private ActivityController<EmotionHeadEditActivity> controller;

    /**
     * Opens the editor as the scene browser does, with card 1; setup() takes it through create,
     * start and resume, and idle(1000) runs the work it posted. The newbie guide layer is clicked
     * away when present so that later taps reach the editor beneath it.
     */
    private EmotionHeadEditActivity open() throws Exception {
        Intent intent = new Intent(app, EmotionHeadEditActivity.class).putExtra("card_id", 1);
        controller = Robolectric.buildActivity(EmotionHeadEditActivity.class, intent).setup();
        idle(1000);
        EmotionHeadEditActivity a = controller.get();
        if (a.newbieGuideLayer != null) {
            a.newbieGuideLayer.performClick();
        }
        return a;
    }

    private static EmotionHeadView head(Activity a) {
        return (EmotionHeadView) a.findViewById(R.id.faceview);
    }

    /** The ids of the parts, each once. */
    private static String ids(List<HeadPart> parts) {
        TreeSet<Integer> ids = new TreeSet<Integer>();
        for (HeadPart part : parts) {
            ids.add(part.getId());
        }
        return ids.toString();
    }

    private static String ids(Activity a) {
        return ids(head(a).getSavedHead().parts);
    }

    private static String tabs(Activity a) {
        // The tab strip is the first child of head_parts_type_view; each tab is a TextView, and
        // the current one is told apart only by the red indicator text colour.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.head_parts_type_view)).getChildAt(0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            boolean marked = tab.getCurrentTextColor() == a.getResources().getColor(R.color.emotion_indicator_red_color);
            // The current tab gets a leading "*", giving for example "*脸型 发型 眼睛 嘴巴 头饰"; trim()
            // removes the trailing space.
            names.append(marked ? "*" : "").append(tab.getText()).append(' ');
        }
        return names.toString().trim();
    }

    private static ViewPager pager(Activity a) {
        return (ViewPager) a.findViewById(R.id.head_parts_viewpager);
    }

    /** Taps the tab of that index, then the grid cell of that part id on the page it brought. */
    private static void pick(Activity a, int tab, int partId) throws Exception {
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.head_parts_type_view)).getChildAt(0);
        strip.getChildAt(tab).performClick();
        idle(1000);
        ViewPager pager = pager(a);
        pager.computeScroll(); // a drawn frame ends the page scroll
        assertEquals(tab, pager.getCurrentItem());
        // Every page the pager holds as a child is searched, not just one picked by index, because
        // the pager also keeps its neighbouring pages; the first cell whose part id matches is
        // clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            EmotionHeadTypeGridView grid = (EmotionHeadTypeGridView) pager.getChildAt(i);
            for (int pos = 0; pos < grid.getAdapter().getCount(); pos++) {
                if (((HeadPart) grid.getAdapter().getItem(pos)).getId() == partId) {
                    // getChildAt counts only the rows on screen, so the adapter position minus the
                    // first visible position gives the child index; position 5 with row 2 first is
                    // child 3.
                    grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, pos);
                    idle(100);
                    return;
                }
            }
        }
        // Reached only when no page the pager holds shows a cell with that id.
        throw new AssertionError("no cell " + partId + " on tab " + tab);
    }

    /**
     * The field is static (set() is given a null instance), so its value outlives the first
     * activity; it is cleared before a second editor is opened and clicked in the same test.
     */
    private void resetClickThrottle() throws Exception {
        Field f = EmotionHeadEditActivity.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.set(null, 0L);
    }

    private Cursor headRows() {
        // Every head row in the provider. The tests expect 0 rows before any save and exactly 1
        // after one or more saves.
        return app.getContentResolver().query(EmotionContract.CategoryFileColumns.CONTENT_URI, null, null, null, null);
    }

    /**
     * Counts only the headChange intents among all the broadcasts the shadow application has
     * recorded since the test began.
     */
    private int headChangeBroadcasts() {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += "com.pritevik.emotion.headChange".equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    private File savedFile(String name) {
        return new File(app.getFilesDir(), name);
    }

    /**
     * Checks that the editor is still open and that neither image file, nor a provider row, nor a
     * headChange broadcast exists.
     */
    private void assertNothingSaved(Activity a) {
        assertFalse(a.isFinishing());
        assertFalse(savedFile("saved_head").exists());
        assertFalse(savedFile("saved_Retina_head").exists());
        assertEquals(0, headRows().getCount());
        assertEquals(0, headChangeBroadcasts());
    }

    /** What the cards read: the head images, the latest set's name, the data model's saved head. */
    private void assertSavedAs(String name, String parts) {
        // The plain head image is 360 pixels wide and the Retina one 864, which is the
        // compositor's width at scale 1.
        assertEquals(360, StorageUtils.readBitmapFile(app, "saved_head").getWidth());
        assertEquals(864, StorageUtils.readBitmapFile(app, "saved_Retina_head").getWidth());
        assertEquals(1, headRows().getCount());
        assertEquals(name, EmotionInteractive.getInstance(app).queryLatestSetName(app.getContentResolver()));
        assertTrue(headChangeBroadcasts() > 0);
        // The data model's first head config must carry the same name and part ids as the provider
        // row.
        HeadConfig saved = ((EmotionApplication) app).dataModel.getHeadConfigs().get(0);
        assertEquals(name, saved.getName());
        assertEquals(parts, ids(saved.parts));
    }

    @Test
    public void opensWithDefaultWomanHeadInCardColour() throws Exception {
        EmotionHeadEditActivity a = open();
        // The editor's head background must be the colour parsed from card 1's background string.
        int cardColour = Color.parseColor(CardManager.getInstance(app).getCardById(1).getBackground());
        assertEquals(cardColour, ((ColorDrawable) a.findViewById(R.id.head).getBackground()).getColor());
        // With no saved head the editor starts from the woman's default parts, sex 0. The woman
        // button is disabled because it is the current sex, and the first tab, the face, is
        // marked.
        assertEquals("[19, 23, 25, 27]", ids(a));
        assertEquals(0, head(a).getSavedHead().getSex());
        assertFalse(a.findViewById(R.id.sex_woman).isEnabled());
        assertEquals("*脸型 发型 眼睛 嘴巴 头饰", tabs(a));
        assertEquals(5, pager(a).getAdapter().getCount());
        screenshot(a.getWindow().getDecorView(), "head-editor-open");
    }

    @Test
    public void sexButtonsSwitchHeadAndParts() throws Exception {
        EmotionHeadEditActivity a = open();
        // Switching to man swaps hair 23 for 21, and the last tab becomes the beard tab. Picking
        // beard 29 on it adds a fifth id; switching back to woman restores the woman's default
        // head, without the beard.
        a.findViewById(R.id.sex_man).performClick();
        assertEquals(1, head(a).getSavedHead().getSex());
        assertEquals("[19, 21, 25, 27]", ids(a));
        assertFalse(a.findViewById(R.id.sex_man).isEnabled());
        assertTrue(a.findViewById(R.id.sex_woman).isEnabled());
        assertEquals("*脸型 发型 眼睛 嘴巴 胡子", tabs(a));
        pick(a, 4, 29);
        assertEquals("[19, 21, 25, 27, 29]", ids(a));
        a.findViewById(R.id.sex_woman).performClick();
        assertEquals("[19, 23, 25, 27]", ids(a));
    }

    @Test
    public void partCellsChangeAndRemoveParts() throws Exception {
        EmotionHeadEditActivity a = open();
        // A fresh head with nothing saved already counts as different from the saved one.
        assertTrue(head(a).getIsHeadDifferent());
        pick(a, 1, 24);
        // Hair 24 replaces hair 23, the hair tab becomes the marked tab and the pager stays on
        // page 1.
        assertEquals("[19, 24, 25, 27]", ids(a));
        assertEquals("脸型 *发型 眼睛 嘴巴 头饰", tabs(a));
        assertEquals(1, pager(a).getCurrentItem());
        pick(a, 4, 31);
        assertEquals("[19, 24, 25, 27, 31]", ids(a));
        screenshot(a.getWindow().getDecorView(), "head-editor-parts-changed");
        // The ID_NONE cell on the last tab removes the headwear part 31 and leaves the other four
        // parts.
        pick(a, 4, HeadPart.ID_NONE);
        assertEquals("[19, 24, 25, 27]", ids(a));
    }

    @Test
    public void swipesChangePartTypeAndTheTabIsRemembered() throws Exception {
        EmotionHeadEditActivity a = open();
        ViewPager pager = pager(a);
        long t = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        // A slow leftward drag from x 900 to x 100 in events 20 ms apart; the two final points are
        // equal, so the finger stops before it lifts.
        float[] xs = {900, 700, 400, 100, 100};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], y, 0));
        }
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("脸型 *发型 眼睛 嘴巴 头饰", tabs(a));
        // The first editor is destroyed before reopening, so the tab found on page 1 must have
        // been stored outside the activity.
        controller.pause().stop().destroy();
        EmotionHeadEditActivity again = open();
        assertEquals(1, pager(again).getCurrentItem());
        assertEquals("脸型 *发型 眼睛 嘴巴 头饰", tabs(again));
    }

    @Test
    public void saveWithNameStoresTheHeadAndASecondSaveReplacesIt() throws Exception {
        EmotionHeadEditActivity a = open();
        pick(a, 1, 24);
        a.nickName.setText("Tom");
        // Saving a named head finishes the editor with result extras nickName and save 0, and
        // writes the images, one row and the data model head.
        a.findViewById(R.id.emotion_face_edit_ok).performClick();
        assertTrue(a.isFinishing());
        assertSavedAs("Tom", "[19, 24, 25, 27]");
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("Tom", result.getStringExtra("nickName"));
        assertEquals(0, result.getIntExtra("save", -1));

        // The second editor must load the saved name and parts; saving it again still leaves one
        // row, now named Bo with hair 23, and makes a second headChange broadcast.
        resetClickThrottle();
        EmotionHeadEditActivity again = open();
        assertEquals("Tom", again.nickName.getText().toString());
        assertEquals("[19, 24, 25, 27]", ids(again));
        pick(again, 1, 23);
        again.nickName.setText("Bo");
        again.findViewById(R.id.emotion_face_edit_ok).performClick();
        assertSavedAs("Bo", "[19, 23, 25, 27]");
        assertEquals(2, headChangeBroadcasts());
    }

    @Test
    public void saveWithBlankNameShakesAndBringsKeyboard() throws Exception {
        EmotionHeadEditActivity a = open();
        // A name of spaces only counts as no name: the name field is given a shake animation.
        a.nickName.setText("  ");
        a.findViewById(R.id.emotion_face_edit_ok).performClick();
        assertNotNull(a.nickName.getAnimation());
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is not shown at once; 600 ms later the name field has focus and the soft
        // input is visible, and still nothing is saved.
        assertFalse(shadowOf(imm).isSoftInputVisible());
        idle(600);
        assertTrue(a.nickName.hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertNothingSaved(a);
    }

    @Test
    public void backWithChangesAsksCancelLeavesUnsaved() throws Exception {
        EmotionHeadEditActivity a = open();
        pick(a, 1, 24);
        // A changed head makes back show a dialog instead of closing. Cancel closes the dialog,
        // finishes the editor with save 1 and stores nothing.
        a.findViewById(R.id.emotion_face_edit_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(a.isFinishing());
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("save", -1));
        assertFalse(savedFile("saved_head").exists());
        assertEquals(0, headRows().getCount());
    }

    @Test
    public void backWithChangesAsksConfirmSavesThenUnchangedBackJustCloses() throws Exception {
        EmotionHeadEditActivity a = open();
        pick(a, 1, 24);
        a.nickName.setText("Ann");
        // The back key goes through onKeyDown to the same dialog; its confirm button saves the
        // head under the typed name and sends one headChange.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertTrue(a.isFinishing());
        assertSavedAs("Ann", "[19, 24, 25, 27]");
        assertEquals(1, headChangeBroadcasts());

        resetClickThrottle();
        EmotionHeadEditActivity again = open();
        assertEquals("Ann", again.nickName.getText().toString());
        assertEquals("[19, 24, 25, 27]", ids(again));
        // Reopened on the head just saved, the editor sees no change, so back closes it at once
        // and no new dialog appears: the latest dialog is still the first one.
        assertFalse(head(again).getIsHeadDifferent());
        again.findViewById(R.id.emotion_face_edit_back).performClick();
        assertTrue(again.isFinishing());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backWithAnUnnamedSavedHeadAsksOnlyForATypedName() throws Exception {
        // A saved head row with an empty name. Its part list repeats hair 23, once for each hair
        // layer, as the compositor stores it.
        android.content.ContentValues set = new android.content.ContentValues();
        set.put("name", "");
        set.put("gender", 0);
        set.put("part_list", "19;23;23;25;27");
        set.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(EmotionContract.CategoryFileColumns.CONTENT_URI, set);
        EmotionHeadEditActivity a = open();
        // The saved head matches what the editor shows and there is no name, so back closes
        // without a dialog.
        assertFalse(head(a).getIsHeadDifferent());
        a.findViewById(R.id.emotion_face_edit_back).performClick();
        assertTrue("nothing to keep: it closes", a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        resetClickThrottle();
        EmotionHeadEditActivity again = open();
        // The same unchanged head with a newly typed name makes back offer the dialog and keep the
        // editor open.
        again.nickName.setText("Kim");
        again.findViewById(R.id.emotion_face_edit_back).performClick();
        assertFalse(again.isFinishing());
        assertTrue("the typed name is offered for saving", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void partCellsDrawAgainAfterTheirPageIsAddedBack() throws Exception {
        EmotionHeadEditActivity a = open();
        // A part cell is added, removed and added again, then measured, laid out and drawn at 120
        // by 120 pixels; the test passes only if drawing throws nothing.
        com.pritevik.emotion.headedit.view.EmotionHeadPartView cell = new com.pritevik.emotion.headedit.view.EmotionHeadPartView(a);
        cell.setHeadPart(part(24));
        ViewGroup page = (ViewGroup) a.findViewById(R.id.head);
        page.addView(cell);
        page.removeView(cell);
        page.addView(cell);
        cell.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        cell.layout(0, 0, 120, 120);
        Bitmap drawn = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        cell.draw(new android.graphics.Canvas(drawn));
    }

    @Test
    public void pagesAreRemovedByTheirOwnViewAfterTheListChanges() {
        ViewPager pager = new ViewPager(app);
        com.pritevik.emotion.adapter.ViewListPagerAdapter adapter = new com.pritevik.emotion.adapter.ViewListPagerAdapter();
        View first = new View(app), second = new View(app), third = new View(app);
        adapter.setViews(java.util.Arrays.asList(first, second, third));
        // Page 2 is instantiated from a three-view list, then the list shrinks to one view.
        // destroyItem must still remove the view it was handed, even though index 2 no longer
        // exists in the list, leaving the pager with no children.
        Object shown = adapter.instantiateItem((View) pager, 2);
        adapter.setViews(java.util.Arrays.asList(new View(app)));
        adapter.destroyItem((View) pager, 2, shown);
        assertEquals(0, pager.getChildCount());
    }

    // ---- HeadCompositor: the rules the editor's head rests on ----

    private HeadCompositor compositor(HeadConfig saved) {
        // Scale 1 by 1 gives the 864 pixel wide head. init takes the data model's head config map
        // and the saved head, which is null when the head starts from the default.
        HeadCompositor compositor = new HeadCompositor(1f, 1f, app);
        compositor.init(((EmotionApplication) app).dataModel.getHeadConfigMap(), saved);
        return compositor;
    }

    private static HeadPart part(int id) {
        return HeadPartsDb.getInstance(RuntimeEnvironment.getApplication()).getPartById("" + id);
    }

    /**
     * Reads one pixel of a part image from the assets under "r/", for comparison with the composed
     * head.
     */
    private int assetPixel(String name, int x, int y) throws Exception {
        return BitmapFactory.decodeStream(app.getAssets().open("r/" + name)).getPixel(x, y);
    }

    @Test
    public void partsAreDrawnInLayerOrder() throws Exception {
        Bitmap head = compositor(null).getCompoundBitmap();
        assertEquals(864, head.getWidth());
        // face (layer 1) at 245,210 over the back hair (layer 0) at 195,170
        assertEquals(assetPixel("7/2.9_f_1_r.png", 187, 230), head.getPixel(432, 440));
        // Head pixel 210,440 lies outside the face, so the back hair shows: 210 minus 195 is 15
        // and 440 minus 170 is 270.
        assertEquals(assetPixel("2/2.7_b_0_r.png", 15, 270), head.getPixel(210, 440));
        // front hair (layer 8) at 235,170 over the face
        assertEquals(assetPixel("2/2.7_f_8_r.png", 197, 90), head.getPixel(432, 260));
    }

    @Test
    public void aPartReplacesItsLayerAndNoneRemovesItsType() throws Exception {
        HeadCompositor compositor = compositor(null);
        // Hair 24 fills both hair layers, back layer 0 and front layer 8, and replaces the default
        // hair there; the head keeps five layer entries.
        compositor.onPartChanged(part(24));
        assertEquals(24, compositor.getCurrentParts().get(0).part.getId());
        assertEquals(24, compositor.getCurrentParts().get(8).part.getId());
        assertEquals(5, compositor.getCurrentParts().size());
        HeadPart none = new HeadPart();
        none.setId(HeadPart.ID_NONE);
        none.setType(HAIR);
        // An ID_NONE part of the hair type clears both hair layers, leaving three entries.
        compositor.onPartChanged(none);
        assertNull(compositor.getCurrentParts().get(8));
        assertNull(compositor.getCurrentParts().get(0));
        assertEquals(3, compositor.getCurrentParts().size());
    }

    @Test
    public void changeIsMeasuredAgainstTheSavedHead() throws Exception {
        // With no saved head any head counts as changed.
        assertTrue(compositor(null).hasChanged());
        HeadCompositor first = compositor(null);
        first.setSex(1);
        first.onPartChanged(part(29));
        // A man's head with beard 29 is built and used as the saved head for the reopened
        // compositor.
        HeadConfig saved = first.buildHead();
        assertEquals(1, saved.getSex());

        HeadCompositor reopened = compositor(saved);
        assertFalse(reopened.hasChanged());
        // Beard 30 is a change; going back to 29 is none again; removing the beard is a change.
        reopened.onPartChanged(part(30));
        assertTrue(reopened.hasChanged());
        reopened.onPartChanged(part(29));
        assertFalse(reopened.hasChanged());
        HeadPart none = new HeadPart();
        none.setId(HeadPart.ID_NONE);
        none.setType(BEARD);
        reopened.onPartChanged(none);
        assertTrue(reopened.hasChanged());
        // the other sex still starts from its default head
        reopened.setSex(0);
        // Switching to woman starts from the woman's default head, hair 23 at layer 8, and not
        // from the man's saved parts.
        assertEquals(23, reopened.getCurrentParts().get(8).part.getId());
    }

    @Test
    public void aPartWhoseIdIsInsideASavedIdStillCountsAsAChange() throws Exception {
        // The default head's saved ids include mouth 27.
        HeadConfig saved = compositor(null).buildHead(); // mouth 27 among the saved ids
        HeadPart mouth = part(27);
        // Id 7 is a digit of the saved id 27, so matching ids by text would wrongly see no change;
        // both the compositor and EmotionCompoundHead must report the new mouth as a change.
        mouth.setId(7); // a newer mouth numbered 7
        HeadCompositor reopened = compositor(saved);
        reopened.onPartChanged(mouth);
        assertTrue(reopened.hasChanged());

        com.pritevik.emotion.compound.head.EmotionCompoundHead cards = new com.pritevik.emotion.compound.head.EmotionCompoundHead(1f, 1f, app);
        cards.updateHeadsData(((EmotionApplication) app).dataModel.getHeadConfigMap(), saved);
        assertFalse(cards.isPartsChanged());
        cards.updateViewBecausePartChange(mouth);
        assertTrue(cards.isPartsChanged());
    }

    @Test
    public void aCardHeadPartWithoutItsPictureShowsTheDefaultPartOfItsType() throws Exception {
        // The edited head with hair 24 is handed to the card head compound, which draws hair 24 at
        // layer 8.
        HeadCompositor edited = compositor(null);
        edited.onPartChanged(part(24));
        com.pritevik.emotion.compound.head.ThumbnailHeadCompound cards =
                new com.pritevik.emotion.compound.head.ThumbnailHeadCompound(1f, 1f, app);
        cards.updateHeadsData(((EmotionApplication) app).dataModel.getHeadConfigMap(), edited.buildHead());
        assertEquals(24, cards.getParts().get(8).part.getId());
        HeadPart added = part(24);
        added.setFrontRetinaImage("2/new_f_8_t.png"); // not shipped yet
        // The changed part's front image is not among the assets, so the compound draws the
        // default hair of the type, 23, instead.
        cards.updateViewBecausePartChange(added);
        assertEquals("the default hair, drawn from its card picture", 23, cards.getParts().get(8).part.getId());
    }
}
