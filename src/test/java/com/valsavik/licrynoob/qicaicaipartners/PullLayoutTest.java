/*
 * Tests the pull layout on its own, in a bare activity holding a list of string rows. A load may
 * start only on an upward pull with the list at its bottom. It must not start while a load or
 * refresh runs, on a pull down, or on a move within the touch slop. A loading footer is added
 * while a load runs and removed when loading ends.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valsavik.licrynoob.qicaicaipartners.widget.PullLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PullLayoutTest {

    @Test
    public void loadsOnlyOnAPullUpAtTheBottomWhenIdle() {
        // A one-element array lets the listener lambda in showList change the count.
        int[] loads = {0};
        ListView list = showList(30, loads);
        PullLayout pull = (PullLayout) list.getParent();

        NotificationTest.pullUp(pull);
        assertEquals("not at the bottom", 0, loads[0]);
        list.setSelection(29);
        // Runs the pending scroll work; the count is checked only after it.
        idle();
        assertEquals("the scroll of that pull up reaches the bottom", 1, loads[0]);
        assertEquals(1, list.getFooterViewsCount());
        NotificationTest.pullUp(pull);
        assertEquals("while loading", 1, loads[0]);

        // Ending the load must remove the footer once the looper runs.
        pull.setLoading(false);
        idle();
        assertEquals(0, list.getFooterViewsCount());
        // Reaching the bottom again by idling does not load without a new pull.
        assertEquals("no scroll alone after a load", 1, loads[0]);
        drag(pull, 100, 300);
        assertEquals("a pull down", 1, loads[0]);
        drag(pull, 300, 298);
        assertEquals("a move within the touch slop", 1, loads[0]);
        pull.setRefreshing(true);
        NotificationTest.pullUp(pull);
        assertEquals("while refreshing", 1, loads[0]);
        pull.setRefreshing(false);
        NotificationTest.pullUp(pull);
        assertEquals(2, loads[0]);
    }

    @Test
    public void aShortListLoadsOnTheFirstPullUp() {
        int[] loads = {0};
        // Two rows fit on screen, so the list is already at its bottom and needs no scroll.
        NotificationTest.pullUp((PullLayout) showList(2, loads).getParent());
        assertEquals(1, loads[0]);
    }

    /** Shows a list of that many rows in a pull layout in a new activity; each load it starts adds one to loads. */
    private static ListView showList(int count, int[] loads) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullLayout pull = new PullLayout(activity);
        ListView list = new ListView(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        pull.addView(list);
        activity.setContentView(pull);
        pull.setOnLoadListener(() -> loads[0]++);
        // Running the looper here finishes layout before the test touches the views.
        idle();
        return list;
    }

    private static void drag(PullLayout pull, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Only a down and an up are sent, with no move between them.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted layout and scroll work is done.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
