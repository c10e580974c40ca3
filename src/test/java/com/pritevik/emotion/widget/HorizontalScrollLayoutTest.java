package com.pritevik.emotion.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorizontalScrollLayoutTest {
    private static final int PAGE = 300;

    /** A slow drag from x=250 by dx, so the release is no fling. */
    private static void drag(HorizontalScrollLayout layout, float dx) {
        long down = SystemClock.uptimeMillis();
        float[] xs = { 250, 250 + dx, 250 + dx };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i * 1000, actions[i], xs[i], 50, 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Lets the snap animation run out and returns where it ended. */
    private static int settle(HorizontalScrollLayout layout) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layout.computeScroll();
        return layout.getScrollX();
    }

    @Test
    public void releaseSnapsToNearestPage() {
        HorizontalScrollLayout layout = new HorizontalScrollLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            layout.addView(new View(RuntimeEnvironment.getApplication()));
        }
        final List<Integer> pages = new ArrayList<Integer>();
        layout.setOnViewChangeListener(new HorizontalScrollLayout.OnPageChangeListener() {
            @Override
            public void onPageChanged(int page) {
                pages.add(page);
            }
        });
        layout.measure(MeasureSpec.makeMeasureSpec(PAGE, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        layout.layout(0, 0, PAGE, 100);
        assertEquals(PAGE, layout.getChildAt(1).getLeft());

        // Less than half a page: back to page 0, no change reported.
        drag(layout, -140);
        assertEquals(0, settle(layout));
        // More than half a page: on to page 1.
        drag(layout, -160);
        assertEquals(PAGE, settle(layout));
        // Dragging past the last page stops at it.
        drag(layout, -1000);
        assertEquals(2 * PAGE, settle(layout));
        drag(layout, 200);
        assertEquals(PAGE, settle(layout));
        assertEquals(List.of(1, 2, 1), pages);
    }
}
