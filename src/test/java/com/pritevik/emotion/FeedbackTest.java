/*
 * Robolectric tests of EmotionFeedBackActivity. Each test opens the activity after the
 * application's start-up work, types into replyContent and clicks the send button. It then checks
 * replyAdapter, the list rows, toasts and whether the activity is finishing. The first test
 * appends a developer line straight to the conversation file and reopens the activity, to check
 * that stored replies are reloaded and drawn with the right side, colour and date.
 */
package com.pritevik.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {
    private EmotionFeedBackActivity feedback;

    @Before
    public void setUp() {
        // Waits for the application's start-up work, so the activity sees loaded data.
        TestEmotionApplication.awaitInit();
        feedback = open();
    }

    private static EmotionFeedBackActivity open() {
        // setup drives the activity through create, start and resume, to a visible state.
        EmotionFeedBackActivity activity = Robolectric.buildActivity(EmotionFeedBackActivity.class).setup().get();
        TestEmotionApplication.idle(10);
        return activity;
    }

    private static void send(EmotionFeedBackActivity activity, String text) {
        // The test reaches these fields directly, so they must stay visible to this package.
        activity.replyContent.setText(text);
        activity.findViewById(R.id.umeng_fb_send).performClick();
        TestEmotionApplication.idle(10);
    }

    @Test
    public void sentReplyAndDeveloperReplyAreShownWithDates_afterARestart() throws Exception {
        assertEquals(0, feedback.replyAdapter.getCount());
        // The surrounding spaces test trimming: the row shows the trimmed text and the input is
        // cleared.
        send(feedback, " hello from me ");
        assertEquals("", feedback.replyContent.getText().toString());
        // A user reply is aligned to the right in the user colour.
        assertRow(feedback, 0, "hello from me", R.color.emotion_feed_back_user_text_color, RelativeLayout.ALIGN_PARENT_RIGHT);
        feedback.findViewById(R.id.emotion_back).performClick();
        assertTrue(feedback.isFinishing());
        // A developer's answer, as the feedback stand-in keeps it (see its header).
        Files.write(new File(feedback.getFilesDir(), "umeng_fb_conversation").toPath(),
                "d|1700000000000|Thanks, we will look into it\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        // The developer line was appended after the user's saved reply, so the fresh activity must
        // load two replies in file order.
        EmotionFeedBackActivity again = open();
        assertEquals(2, again.replyAdapter.getCount());
        assertRow(again, 0, "hello from me", R.color.emotion_feed_back_user_text_color, RelativeLayout.ALIGN_PARENT_RIGHT);
        String date = assertRow(again, 1, "Thanks, we will look into it", R.color.emotion_feed_back_dev_text_color,
                RelativeLayout.ALIGN_PARENT_LEFT);
        // The row date must be the default locale's date-time format of the millisecond value
        // written in the file line.
        assertEquals(SimpleDateFormat.getDateTimeInstance().format(new Date(1700000000000L)), date);
        TestEmotionApplication.screenshot(again.getWindow().getDecorView(), "feedback");
        // True means the activity consumed the back key, and it must then be finishing.
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(again.isFinishing());
    }

    @Test
    public void volumeAndOtherKeysAreLeftToTheSystem() {
        // False means the activity let the volume key through instead of consuming it.
        assertFalse(feedback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(feedback.isFinishing());
    }

    /** Checks the shown row of reply i (the list's header comes first) and returns its date. */
    private static String assertRow(EmotionFeedBackActivity activity, int i, String text, int color, int side) {
        // The list header sits at adapter position 0, so reply i sits at position i + 1.
        // getChildAt counts only shown rows, hence the subtraction of the first visible position;
        // for example, reply 1 with row 0 first is child 2.
        View row = activity.replyList.getChildAt(i + 1 - activity.replyList.getFirstVisiblePosition());
        TextView content = row.findViewById(R.id.umeng_fb_reply_content);
        assertEquals(text, content.getText().toString());
        assertEquals(activity.getResources().getColor(color), content.getCurrentTextColor());
        // The entry for that side equals TRUE only when the alignment rule is set.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) content.getLayoutParams()).getRules()[side]);
        String date = ((TextView) row.findViewById(R.id.umeng_fb_reply_date)).getText().toString();
        assertFalse(date.isEmpty());
        return date;
    }

    @Test
    public void blankOrOfflineSendIsRefusedWithAToast() {
        // A whitespace-only text counts as blank.
        send(feedback, "   ");
        assertEquals(feedback.getString(R.string.emotion_feed_back_text_not_null), ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is what the activity treats as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        send(feedback, "offline words");
        assertEquals(feedback.getString(R.string.emotion_net_is_not_open), ShadowToast.getTextOfLatestToast());
        // An offline send keeps the typed text, and nothing is added or stored.
        assertEquals("offline words", feedback.replyContent.getText().toString());
        assertEquals(0, feedback.replyAdapter.getCount());
        // A freshly opened activity also has no replies, so nothing was saved to disk.
        assertEquals(0, open().replyAdapter.getCount());
    }
}
