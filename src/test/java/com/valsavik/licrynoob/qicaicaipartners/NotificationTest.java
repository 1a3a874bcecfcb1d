/*
 * Covers the notification tab, the first page shown after login. One test waits for the first ten
 * stories, scrolls to the last, pulls up to load two more, then opens the second story and checks
 * its title, its time and the HTML given to the web view. The other runs the shared failure
 * helpers against this list: a failed page load is asked for again and ends with twelve rows, and
 * a failed refresh empties the list. The pull-up gesture helper is shared with other tests.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.notification.NotificationDetailActivity;
import com.valsavik.licrynoob.qicaicaipartners.widget.PullLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTest {

    @Test
    public void listLoadsMoreAndOpensTheStory() throws Exception {
        MainActivity main = login(PARTNER_PHONE, PASSWORD);
        ListView list = main.findViewById(R.id.lv_fragment_notification);
        // The adapter may not be set yet right after login, so it is checked for null first.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("系统维护通知", title(list, 0));

        list.setSelection(9);
        // A pull only loads at the bottom, so the test waits until row 9, the last of the first
        // ten, is visible.
        waitUntil(() -> list.getLastVisiblePosition() == 9);
        pullUp(main.findViewById(R.id.pl_fragment_notification));
        // The second page adds two rows, for twelve in all.
        waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("合伙人计划正式上线", title(list, 11));

        list.getAdapter().getView(1, null, list).performClick();
        Activity detail = next(main);
        assertEquals(NotificationDetailActivity.class, detail.getClass());
        waitUntil(() -> text(detail, R.id.tv_activity_notification_detail_title).equals("年终冲刺活动"));
        assertEquals("2026-12-01 09:00", text(detail, R.id.tv_activity_notification_detail_time));
        // The story is loaded as data with a base URL, and the last such call holds the page HTML.
        String html = shadowOf((WebView) detail.findViewById(R.id.wv_activity_notification_detail)).getLastLoadDataWithBaseURL().data;
        // The HTML is passed as the failure message, so a mismatch shows what was loaded.
        assertTrue(html, html.contains("十二月签约客户可获额外奖励。") && html.contains("text-content"));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAFailedRefreshEmptiesTheList() throws Exception {
        MainActivity main = login(PARTNER_PHONE, PASSWORD);
        ListView list = main.findViewById(R.id.lv_fragment_notification);
        PullLayout pull = main.findViewById(R.id.pl_fragment_notification);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        loadFailsThenRetries(pull, list, "GetStoryList");
        assertEquals(12, list.getAdapter().getCount());
        refreshFails(pull, list);
    }

    private static String title(ListView list, int position) {
        // A new row view is built from the adapter, so this does not depend on which rows are on
        // screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_item_notification_title)).getText().toString();
    }

    /** An upward drag over the view, as a finger makes it. */
    static void pullUp(View view) {
        long t = SystemClock.uptimeMillis();
        // All three events share one down time; the finger moves from y 300 to 200 to 100 over 100
        // ms, an upward drag of 200 pixels at a fixed x.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
