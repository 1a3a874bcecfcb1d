/*
 * Opens the first reviewed guest as the partner and checks its detail screen. It checks the three
 * tabs of base, consumption and post information, then the recharge record grouped under month
 * headings, then the overview chart built from those recharges. The record list is also made to
 * fail on load-more and on refresh. A second test opens the overview with a single month's point
 * to check that the chart stays usable. rows turns each adapter row into one string so that whole
 * lists compare at once.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavik.licrynoob.qicaicaipartners.model.RechargePointBean;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.guest.GuestDetailActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.guest.RechargeOverviewActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.guest.RechargeRecordActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GuestDetailTest extends AppTest {

    @Test
    public void detailTabsRecordGroupedByMonthAndOverviewChart() throws Exception {
        MainActivity main = login(PARTNER_PHONE, PASSWORD);
        click(main, R.id.ni_guest);
        ListView guests = main.findViewById(R.id.lv_fragment_reviewed_guest);
        GuestListTest.waitForRows(guests, "星河科技有限公司", "蓝海贸易有限公司", "青山教育咨询有限公司", "北辰物流有限公司");
        // The row is built fresh by the adapter and clicked while unattached, so this opens the
        // detail only because the click listener is set on the row view itself.
        guests.getAdapter().getView(0, null, guests).performClick();
        Activity detail = next(main);
        assertEquals(GuestDetailActivity.class, detail.getClass());

        TabLayout tabs = detail.findViewById(R.id.tl_activity_guest_detail);
        // The tabs appear once the detail has loaded, so waiting for three avoids reading an empty
        // layout.
        waitUntil(() -> tabs.getTabCount() == 3);
        assertEquals("星河科技有限公司", text(detail, R.id.tv_activity_guest_detail_name));
        assertEquals("全部职位(3)", tabs.getTabAt(2).getText().toString());
        assertEquals("孙立", text(detail, R.id.tv_layout_base_info_contact));
        assertEquals("李明", text(detail, R.id.tv_layout_base_info_staff));
        tabs.getTabAt(1).select();
        assertEquals("￥7500.00", text(detail, R.id.tv_layout_consume_info_total));
        assertEquals("2026-12-03 11:30", text(detail, R.id.tv_layout_consume_info_recent_time));
        tabs.getTabAt(2).select();
        // The post list gains its first item only some time after the third tab is chosen.
        waitUntil(() -> detail.findViewById(R.id.tv_item_guest_post_name) != null);
        assertEquals("Java开发工程师", text(detail, R.id.tv_item_guest_post_name));

        click(detail, R.id.tv_activity_guest_record);
        Activity record = next(detail);
        assertEquals(RechargeRecordActivity.class, record.getClass());
        ListView rows = record.findViewById(R.id.lv_activity_recharge_record);
        List<String> expected = Arrays.asList("# 2026-12", "2026-12-03 11:30 + 1000.00元", "# 2026-11", "2026-11-20 09:45 + 1500.00元",
                "# 2026-09", "2026-09-12 15:02 + 3000.00元", "# 2026-07", "2026-07-05 10:20 + 2000.00元");
        waitUntil(() -> expected.equals(rows(rows)));

        click(record, R.id.tv_activity_recharge_record_review);
        Activity overview = next(record);
        assertEquals(RechargeOverviewActivity.class, overview.getClass());
        LineChartView chart = overview.findViewById(R.id.lcv_activity_recharge_overview);
        // Labels run oldest to newest as year/month without zero padding, the reverse of the
        // record list's newest-first order.
        assertEquals(Arrays.asList("2026/7", "2026/9", "2026/11", "2026/12"), PerformanceTest.labels(chart));
        // The top of the chart equals the largest recharge, the 3000.00 of 2026-09.
        assertEquals(3000f, chart.getMaximumViewport().top, 0.01f);

        loadFailsThenRetries(record.findViewById(R.id.pl_activity_recharge_record), rows, "GetXiaoData");
        refreshFails(record.findViewById(R.id.pl_activity_recharge_record), rows);
    }

    @Test
    public void overviewOfASingleMonthShowsItsPoint() throws Exception {
        RechargePointBean point = new RechargePointBean();
        point.setYear(2026);
        point.setMonth(12);
        point.setMoney(1000f);
        // A bare activity serves only as the one that open() starts the overview from.
        Activity from = launch(Activity.class);
        RechargeOverviewActivity.open(from, new ArrayList<>(Collections.singletonList(point)), 1000, 1000);
        Activity overview = launch(startedIntent(from));
        LineChartView chart = overview.findViewById(R.id.lcv_activity_recharge_overview);
        assertEquals(1, chart.getLineChartData().getLines().size());
        // With one point the x range has zero width, so the check is that mapping x = 0 to the
        // screen still gives a finite number.
        assertTrue(Float.isFinite(chart.getChartComputator().computeRawX(0)));
    }

    /** A title row as "# month", a content row as "time price". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.tv_item_recharge_title);
            // A row with a title view is a month heading; any other row is a recharge, read from
            // its time and price views.
            rows.add(title != null ? "# " + title.getText() : ((TextView) row.findViewById(R.id.tv_item_recharge_content_time)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tv_item_recharge_content_price)).getText());
        }
        return rows;
    }
}
