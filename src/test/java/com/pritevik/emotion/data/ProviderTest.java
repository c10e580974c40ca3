/*
 * Exercises EmotionProvider through the application's ContentResolver, the way another component
 * would, against data that the start-up import has already put in place. Each test first waits for
 * that import. It then checks query, insert, bulkInsert, update, delete, applyBatch and change
 * notification against row values and counts from the imported data. The helpers values, count and
 * rows turn key and value pairs into ContentValues and cursors into a number or a joined string.
 * Each assertion can then compare a single value. The expected counts are those of the data as
 * each test finds it, after the changes made earlier in that test.
 */
package com.pritevik.emotion.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pritevik.emotion.TestEmotionApplication;
import com.pritevik.emotion.data.EmotionContract.CardColumns;
import com.pritevik.emotion.data.EmotionContract.CategoryColumns;
import com.pritevik.emotion.data.EmotionContract.HotWordColumns;
import com.pritevik.emotion.data.EmotionContract.MoodColumns;
import com.pritevik.emotion.data.EmotionContract.PartColumns;
import com.pritevik.emotion.data.EmotionContract.SceneColumns;
import com.pritevik.emotion.data.EmotionContract.TagCardColumns;
import com.pritevik.emotion.db.expression.HeadPartsDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The provider as another component calls it, through a ContentResolver, on the databases the
 * start-up import put in place (amigoEmotion.db; part and category in emotionAPP.db).
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * The Robolectric application and its resolver, fetched again before every test.
     */
    private Context app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The expected rows below come from the start-up import, so no test may start before it
        // has ended.
        TestEmotionApplication.awaitInit();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @Test
    public void queryInsertUpdateDeleteOnTheCardDatabase() {
        // Card 7, read with the projection rank,text, gives one row, which rows writes as
        // rank:text.
        assertEquals("1:晚安，好梦", rows(CardColumns.CONTENT_URI, "rank,text", "id=?", "7"));
        assertEquals(3, count(MoodColumns.CONTENT_URI, null));

        // insert replaces a row with the same key
        Uri uri = resolver.insert(MoodColumns.CONTENT_URI, values("id", 1, "documents", "平静"));
        // The returned URI is the table URI with the row's id appended, here 1.
        assertEquals(MoodColumns.CONTENT_URI + "/1", uri.toString());
        // There are still three rows, because the insert with id 1 replaced the old mood 1 instead
        // of adding a fourth.
        assertEquals(3, count(MoodColumns.CONTENT_URI, null));
        assertEquals("平静", rows(MoodColumns.CONTENT_URI, "documents", "id=?", "1"));

        // bulkInsert reports how many rows it wrote, one for each ContentValues.
        assertEquals(2, resolver.bulkInsert(HotWordColumns.CONTENT_URI, new ContentValues[] {
                values("word", "加班", "rank", 9), values("word", "周末", "rank", 8)}));
        // rows orders hot words by rank desc, so the new words with ranks 9 and 8 come before the
        // others.
        assertEquals("加班,周末,开心,晚安,下雨,旅行", rows(HotWordColumns.CONTENT_URI, "word", null));

        assertEquals(1, resolver.update(SceneColumns.CONTENT_URI, values("rank", 99), "id=?", new String[] {"5"}));
        assertEquals("99", rows(SceneColumns.CONTENT_URI, "rank", "id=?", "5"));
        // No scene has id 500, so the update matches nothing and returns 0 instead of failing.
        assertEquals(0, resolver.update(SceneColumns.CONTENT_URI, values("rank", 1), "id=?", new String[] {"500"}));
        assertEquals(1, resolver.delete(TagCardColumns.CONTENT_URI, "name=?", new String[] {"晚安"}));
        // Deleting the tag named 晚安 leaves three tag rows.
        assertEquals(3, count(TagCardColumns.CONTENT_URI, null));

        // a change notifies after commit; an update that changes nothing does not
        shadowOf(resolver).getNotifiedUris().clear();
        // The shadow's list was just cleared and this update matches no row, so an empty list
        // shows that a zero-row update sends no notification.
        resolver.update(SceneColumns.CONTENT_URI, values("rank", 1), "id=?", new String[] {"500"});
        assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());
        resolver.delete(HotWordColumns.CONTENT_URI, "word=?", new String[] {"周末"});
        // The delete matches one row, and the URI notified first is the hot word table URI itself,
        // not a row URI.
        assertEquals(HotWordColumns.CONTENT_URI, shadowOf(resolver).getNotifiedUris().get(0).uri);

        // raw SQL without the projection maps
        try (Cursor c = new EmotionProvider(app).rawQuery("select count(*) from card where mood_id=?", new String[] {"2"})) {
            c.moveToFirst();
            // Six of the cards have mood_id 2.
            assertEquals(6, c.getInt(0));
        }
        // An empty argument array runs the query with no bindings, and the count covers all 22
        // cards.
        try (Cursor c = new EmotionProvider(app).rawQuery("select count(*) from card", new String[0])) {
            c.moveToFirst();
            assertEquals(22, c.getInt(0));
        }
    }

    @Test
    public void partAndCategoryLiveInThePartsDatabase() {
        // Category 7 holds parts 19 and 20, which the query returns in that order.
        assertEquals("19,20", rows(PartColumns.CONTENT_URI, "id", "category_id=?", "7"));
        // The category and the part inserted below go to the parts database, not the card
        // database.
        resolver.insert(CategoryColumns.CONTENT_URI, values("id", 11, "name", "眼镜", "image", "11/a.png", "color", "#000000", "gender", 2));
        resolver.insert(PartColumns.CONTENT_URI, values("id", 99, "category_id", 11, "gender", 2, "front_image", "11/a_r.png", "front_layer", 6));
        // The part's type read back is 11, the category_id given at insert, so HeadPartsDb sees
        // the row the provider wrote.
        assertEquals(11, HeadPartsDb.getInstance(app).getPartById("99").getType());   // what the head editor reads
        assertEquals(1, resolver.update(PartColumns.CONTENT_URI, values("front_layer", 7), "id=?", new String[] {"99"}));
        assertEquals("7", rows(PartColumns.CONTENT_URI, "front_layer", "id=?", "99"));
        assertEquals(1, resolver.delete(CategoryColumns.CONTENT_URI, "id=?", new String[] {"11"}));
        // No row is left for id 11, and rows returns the empty string when the cursor has no rows.
        assertEquals("", rows(CategoryColumns.CONTENT_URI, "name", "id=?", "11"));
    }

    @Test
    public void batchIsOneTransaction() throws Exception {
        // An insert, an update and a delete on three tables go through one applyBatch call, which
        // returns one result for each operation, in order.
        ContentProviderResult[] results = resolver.applyBatch(EmotionContract.CONTENT_AUTHORITY, new ArrayList<>(Arrays.asList(
                ContentProviderOperation.newInsert(HotWordColumns.CONTENT_URI).withValues(values("word", "周末")).build(),
                ContentProviderOperation.newUpdate(CardColumns.CONTENT_URI).withValues(values("rank", 50))
                        .withSelection("id=?", new String[] {"22"}).build(),
                ContentProviderOperation.newDelete(SceneColumns.CONTENT_URI).withSelection("id=?", new String[] {"7"}).build())));
        assertEquals(3, results.length);
        // results[1] belongs to the update of card 22, which matched one row.
        assertEquals(Integer.valueOf(1), results[1].count);
        assertEquals("50", rows(CardColumns.CONTENT_URI, "rank", "id=?", "22"));
        // Scene 7 is gone, so six scenes remain.
        assertEquals(6, count(SceneColumns.CONTENT_URI, null));

        // an operation on a path the provider does not route rolls back the whole batch
        try {
            // The first operation alone would empty the hot word table, and the second targets a
            // card row URI, which makes the provider throw UnsupportedOperationException.
            resolver.applyBatch(EmotionContract.CONTENT_AUTHORITY, new ArrayList<>(Arrays.asList(
                    ContentProviderOperation.newDelete(HotWordColumns.CONTENT_URI).build(),
                    ContentProviderOperation.newDelete(Uri.withAppendedPath(CardColumns.CONTENT_URI, "22")).build())));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        // The hot word count is unchanged, because the batch's delete of every hot word was rolled
        // back with the failed operation.
        assertEquals(6, count(HotWordColumns.CONTENT_URI, null));
        // a column outside the table's projection map is refused
        try {
            // user_card_text is not in the card projection map, so the query throws
            // IllegalArgumentException.
            resolver.query(CardColumns.CONTENT_URI, new String[] {"user_card_text"}, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Builds ContentValues from alternating keys and values, so values("rank", 99) puts rank=99 as
     * an integer. A value that is neither Integer nor String fails the String cast, and an odd
     * number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Integer) {
                values.put((String) pairs[i], (Integer) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return values;
    }

    private int count(Uri uri, String selection, String... args) {
        // With no arguments it passes null instead of an empty array, so the resolver gets no
        // bindings.
        try (Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null)) {
            return c.getCount();
        }
    }

    /** The rows' columns joined: columns by ":", rows by ",", in rank order where the table has one. */
    private String rows(Uri uri, String columns, String selection, String... args) {
        String[] projection = columns.split(",");
        StringBuilder text = new StringBuilder();
        // Only the hot word table is given an order, rank desc; other tables come back in the
        // provider's default order.
        String order = uri.equals(HotWordColumns.CONTENT_URI) ? "rank desc" : null;
        try (Cursor c = resolver.query(uri, projection, selection, args.length == 0 ? null : args, order)) {
            while (c.moveToNext()) {
                // A comma goes before every row except the first; with no rows the result stays
                // the empty string.
                text.append(text.length() > 0 ? "," : "");
                for (int i = 0; i < projection.length; i++) {
                    // Every column is read as text, so integers compare as strings such as "99".
                    text.append(i > 0 ? ":" : "").append(c.getString(i));
                }
            }
        }
        return text.toString();
    }
}
