/*
 * Draws the monthly recharge points passed by open() as a red line chart with value labels and
 * year/month axis labels. initData reads the points and the min and max money, then builds a value
 * table. It builds the chart data from that table, turns off automatic viewport calculation, and
 * sets the viewport from the min and max. The order matters: generateData reads the table, and
 * resetChartViewport starts from the maximum viewport of the data already set.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.guest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.model.RechargePointBean;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class RechargeOverviewActivity extends BaseActivity {

    private LinearLayout mBackLl;
    private TextView mTopBarTitleTv;
    private LineChartView mLineChart;

    private List<RechargePointBean> mRechargePointBeanList = new ArrayList<>();
    private LineChartData mLineChartData;
    /**
     * An n×n table for n points. Every row holds the same money values by point index.
     */
    private float[][] mRechargeNumTab;
    private double mMaxMoney;
    private double mMinMoney;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_recharge_overview;
    }

    @Override
    protected void initView() {
        mBackLl = byId(R.id.ll_layout_top_bar_back_back);
        mTopBarTitleTv = byId(R.id.tv_layout_top_bar_back_title);
        mTopBarTitleTv.setText(getString(R.string.recharge_overview));
        mLineChart = byId(R.id.lcv_activity_recharge_overview);
    }

    @Override
    protected void initData() {
        // Replaces the field's empty list; null if the extra is missing.
        mRechargePointBeanList = getIntent().getParcelableArrayListExtra("rechargePointList");
        mMinMoney = getIntent().getDoubleExtra("minMoney", 0);
        mMaxMoney = getIntent().getDoubleExtra("maxMoney", 0);
        generateValues();
        generateData();
        // Turned off so the chart keeps the viewport set below instead of computing its own from
        // the data.
        mLineChart.setViewportCalculationEnabled(false);
        resetChartViewport();
    }

    @Override
    protected void initEvent() {
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void generateValues() {
        // Row i, column j holds the money of point j, so with money 10, 20, 30 every row is {10,
        // 20, 30}.
        mRechargeNumTab = new float[mRechargePointBeanList.size()][mRechargePointBeanList.size()];
        for (int i = 0; i < mRechargePointBeanList.size(); i++) {
            for (int j = 0; j < mRechargePointBeanList.size(); j++) {
                mRechargeNumTab[i][j] = mRechargePointBeanList.get(j).getMoney();
            }
        }
    }

    private void generateData() {
        List<Line> lines = new ArrayList<>();

        // One line per table row. Since the rows are equal, n lines with the same points are drawn
        // over each other.
        for (int i = 0; i < mRechargePointBeanList.size(); i++) {

            List<PointValue> values = new ArrayList<>();

            for (int j = 0; j < mRechargePointBeanList.size(); ++j) {
                // x is the point index and the label is the float as text, so 12.5 shows "12.5".
                values.add(new PointValue(j, mRechargeNumTab[i][j]).setLabel(mRechargeNumTab[i][j] + ""));
            }

            Line line = new Line(values);
            line.setStrokeWidth(2);
            line.setPointRadius(3);
            line.setColor(Color.RED);
            line.setShape(ValueShape.CIRCLE);
            line.setCubic(false);
            line.setFilled(false);
            line.setHasLabels(true);
            line.setHasLabelsOnlyForSelected(false);
            line.setHasLines(true);
            line.setHasPoints(true);

            lines.add(line);
        }

        mLineChartData = new LineChartData(lines);

        Axis axisX = new Axis();
        axisX.setHasLines(false);
        axisX.setHasSeparationLine(false);

        ArrayList<AxisValue> xNameList = new ArrayList<>();
        for (int i = 0; i < mRechargePointBeanList.size(); i++) {
            AxisValue value = new AxisValue(i);
            // The label for x = i is that point's year and month joined by a slash, matching the
            // point at the same index.
            value.setLabel(mRechargePointBeanList.get(i).getYear() + "/" + mRechargePointBeanList.get(i).getMonth());
            xNameList.add(value);
        }
        axisX.setValues(xNameList);

        Axis axisY = new Axis().setHasLines(false);
        axisY.setHasLines(false);
        axisY.setHasSeparationLine(false);
        axisY.setValues(null);

        mLineChartData.setAxisXBottom(axisX);
        mLineChartData.setAxisYLeft(axisY);

        mLineChartData.setBaseValue(Float.NEGATIVE_INFINITY);
        mLineChartData.setValueLabelBackgroundEnabled(false);
        mLineChartData.setValueLabelsTextColor(Color.BLACK);
        mLineChartData.setBaseValue(Float.NEGATIVE_INFINITY);
        mLineChart.setLineChartData(mLineChartData);
        mLineChart.setZoomEnabled(false);
    }

    private void resetChartViewport() {
        final Viewport v = new Viewport(mLineChart.getMaximumViewport());

        // Equal bounds would give a zero-height range, so one unit is added on top: min = max = 50
        // gives 50 to 51.
        if (mMinMoney == mMaxMoney) {
            v.bottom = (float) mMinMoney;
            v.top = (float) mMaxMoney + 1;
        } else {
            v.bottom = (float) mMinMoney;
            v.top = (float) mMaxMoney;
        }
        v.left = 0;
        // Keeps at least one unit of width: one point gives 0 to 1, four points give 0 to 3.
        v.right = Math.max(mRechargePointBeanList.size() - 1, 1);
        // Setting both the maximum and current viewport shows the whole range, and with zoom off
        // it stays fixed.
        mLineChart.setMaximumViewport(v);
        mLineChart.setCurrentViewport(v);
    }

    /**
     * The points go in as a parcelable list under the key initData reads, with the money bounds as
     * doubles.
     */
    public static void open(Context context, ArrayList<RechargePointBean> rechargePointBeanList, double minMoney, double maxMoney) {
        Intent intent = new Intent(context, RechargeOverviewActivity.class);
        intent.putParcelableArrayListExtra("rechargePointList", rechargePointBeanList);
        intent.putExtra("minMoney", minMoney);
        intent.putExtra("maxMoney", maxMoney);
        context.startActivity(intent);
    }
}
