/*
 * Opens the performance screen from the user tab and checks the customer count, the current month
 * label, and the axis labels of both charts: six months ending at the current one on the month
 * chart, and three years ending now on the year chart. It then opens the month picker, drags its
 * two wheels to pick another month and confirms. The month label must change and the month chart
 * must reload with that month's labels and values. Wheel drags are built from raw touch events
 * spaced out in time.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.MyPerformanceActivity;
import com.valsavik.licrynoob.qicaicaipartners.widget.wheel.WheelView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PerformanceTest extends AppTest {

    @Test
    public void performanceShowsCountsAndChartsAndAsksAgainForPickedMonth() throws Exception {
        Activity performance = WealthTest.openRow(login(PARTNER_PHONE, PASSWORD), R.id.li_fragment_user_results);
        assertEquals(MyPerformanceActivity.class, performance.getClass());
        LineChartView monthChart = performance.findViewById(R.id.chart_activity_my_performancce_month);
        LineChartView yearChart = performance.findViewById(R.id.chart_activity_my_performancce_year);
        waitUntil(() -> "4".equals(text(performance, R.id.tv_activity_my_performance_customer_total_count)));
        // The expected labels are computed from the current calendar, so they follow the day the
        // test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar months count from 0, hence the plus one.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertEquals(year + "-" + month, text(performance, R.id.tv_activity_my_performance_month));
        // The first of six labels is five months back, wrapping the year: for month 3, (3 + 6) %
        // 12 + 1 is 10, so the labels run from 10 through 3.
        assertEquals((month + 6) % 12 + 1 + "月", labels(monthChart).get(0));
        assertEquals(month + "月", labels(monthChart).get(5));
        // Two years back, then one year back, then the current year, oldest first.
        assertEquals(Arrays.asList(year - 2 + "", year - 1 + "", year + ""), labels(yearChart));

        click(performance, R.id.ll_activity_my_performance_month);
        // The popup is looked up again before each use, and each wheel is reached through its root
        // view.
        drag(WealthTest.popup(performance, R.id.tv_pop_window_wheel_double_ok).getRootView()
                .findViewById(R.id.wv_popup_window_wheel_double_one), year - 2026);
        drag(WealthTest.popup(performance, R.id.tv_pop_window_wheel_double_ok).getRootView()
                .findViewById(R.id.wv_popup_window_wheel_double_two), 10);
        // performClick must return true, so the OK button needs a click listener.
        assertTrue(WealthTest.popup(performance, R.id.tv_pop_window_wheel_double_ok).performClick());
        assertEquals("2026-11", text(performance, R.id.tv_activity_my_performance_month));
        // The chart reloads after the pick, so the test waits for its last label before reading
        // the rest.
        waitUntil(() -> "11月".equals(labels(monthChart).get(5)));
        assertEquals(Arrays.asList("6月", "7月", "8月", "9月", "10月", "11月"), labels(monthChart));
        assertEquals(Arrays.asList(0f, 200f, 500f, 300f, 200f, 230f), values(monthChart));
    }

    /** Drags the wheel upwards by that many items, slowly, as a finger would. */
    private static void drag(WheelView wheel, int items) {
        // One item is taken as 40 density-independent pixels; at density 2 that is 80 pixels per
        // item.
        int step = (int) (40 * wheel.getResources().getDisplayMetrics().density);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        for (int i = 1; i <= items; i++) {
            // Each move goes one item higher and comes 300 ms after the last, slowly enough not to
            // read as a fling.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 * i, MotionEvent.ACTION_MOVE, 10, 1000 - step * i, 0));
        }
        // The release comes a second after the last move and at the final position, so the finger
        // has stopped before it lifts.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 * items + 1000, MotionEvent.ACTION_UP, 10, 1000 - step * items, 0));
    }

    /** The labels of the chart's bottom axis. */
    static List<String> labels(LineChartView chart) {
        List<String> labels = new ArrayList<>();
        for (AxisValue value : chart.getLineChartData().getAxisXBottom().getValues()) {
            // Labels are stored as char arrays, so each is copied into a String for comparison.
            labels.add(new String(value.getLabelAsChars()));
        }
        return labels;
    }

    private static List<Float> values(LineChartView chart) {
        LineChartData data = chart.getLineChartData();
        List<Float> values = new ArrayList<>();
        // Only the first line's points are read, and only their y values.
        for (PointValue point : data.getLines().get(0).getValues()) {
            values.add(point.getY());
        }
        return values;
    }
}
