/*
 * Shows the signed-in customer's performance screen. It has two line charts, money per month and
 * money per year, and text fields for the total, monthly and yearly new-customer counts. Four
 * tappable selectors each open a wheel popup. Confirming a popup copies its temporary value into
 * the matching current field, rebuilds all four period strings and posts one request. The response
 * refills the month and year lists, and each chart is then rebuilt in a fixed order: value table,
 * line data, then viewport fitted to the server's min and max. Selected periods, popups and chart
 * data are instance fields shared by the click handlers and the network callback.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.user;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.blankj.utilcode.utils.NetworkUtils;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.PerformanceBean;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;
import com.valsavik.licrynoob.qicaicaipartners.widget.wheel.OnWheelChangedListener;
import com.valsavik.licrynoob.qicaicaipartners.widget.wheel.WheelView;
import com.valsavik.licrynoob.qicaicaipartners.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPerformanceActivity extends BaseActivity {
    //顶部bar
    private LinearLayout mBackLl;
    private TextView mTopBarTitleTv;

    //业绩
    private LinearLayout mPerformanceMonthLl;
    private TextView mPerformanceMonthTv;
    private LinearLayout mPerformanceYearLl;
    private TextView mPerformanceYearTv;
    private TextView mCustomerTotalCountTv;//客户总数
    private LinearLayout mCustomerMonthLl;//每月推广情况
    private TextView mCustomerMonthTv;
    private TextView mMonthAddCustomerCountTv;//每月推广人数
    private LinearLayout mCustomerYearLl;//每年推广情况
    private TextView mCustomerYearTv;
    private TextView mYearAddCustomerCountTv;//每年推广人数
    private LineChartView mMonthChart;
    private LineChartView mYearChart;

    //数据
    private int mCurrentPerMonthYear;
    /**
     * The mCurrent* fields hold the confirmed periods sent to the server and shown in the selector
     * texts. They start at today's year and month in initData and change only when a popup's OK
     * button is pressed.
     */
    private int mCurrentPerMonthMonth;
    private int mCurrentPerYearYear;
    /**
     * The mTemp* fields hold the wheel position while a popup is open. They are reset to index 0
     * each time a popup is built, updated by the wheel listeners, and copied into mCurrent* only
     * on OK, so Cancel or an outside touch discards them.
     */
    private int mTempPerMonthYear;
    private int mTempPerMonthMonth;
    private int mTempPerYearYear;
    private int mCurrentCustomerMonthYear;
    private int mCurrentCustomerMonthMonth;
    private int mCurrentCustomerYearYear;
    private int mTempCustomerMonthYear;
    private int mTempCustomerMonthMonth;
    private int mTempCustomerYearYear;
    /**
     * Filled once by initYearMonthData: years run in descending order, so index 0 is the current
     * year, and months run 1 to 12. The wheels map an item index straight into these lists.
     */
    private List<Integer> mYearList = new ArrayList<>();
    private List<Integer> mMonthList = new ArrayList<>();
    /**
     * Rebuilt on every successful response, in the order the server sends them. List index j
     * becomes both the x position and the axis label slot of point j.
     */
    private List<PerformanceBean> mMonthPerformanceList = new ArrayList<>();
    private List<PerformanceBean> mYearPerformanceList = new ArrayList<>();
    /**
     * The server sends these as the chart bounds and they are used only by the reset*ChartViewport
     * methods; the code never recomputes them from the lists.
     */
    private double mMaxMonthMoney;
    private double mMinMonthMoney;
    private double mMaxYearMoney;
    private double mMinYearMoney;
    /**
     * Each table is 4 rows by one column per list entry, and every row holds the same copy of the
     * money values. The generate*ChartData methods read row i, column j, so a table must be
     * rebuilt before its chart data is.
     */
    private float[][] mMonthNumTab;
    private float[][] mYearNumTab;
    private LineChartData mMonthChartData;
    private LineChartData mYearChartData;

    //pop
    private PopupWindow mPerMonthPopwindow;
    private PopupWindow mPerYearPopwindow;
    private PopupWindow mCustomerMonthPopwindow;
    private PopupWindow mCustomerYearPopwindow;

    /**
     * Used only as the log tag for the raw response body.
     */
    private String TAG = "MyPerformanceActivity";
    /**
     * The base class inflates this layout; initView can then find the views by id.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_performance;
    }

    /**
     * Looks up every view this screen uses and sets the top-bar title. initData and initEvent
     * dereference these fields, so this has to run first.
     */
    @Override
    protected void initView() {
        //顶部bar
        mBackLl = byId(R.id.ll_layout_top_bar_back_back);
        mTopBarTitleTv = byId(R.id.tv_layout_top_bar_back_title);
        mTopBarTitleTv.setText(getString(R.string.my_performance));
        //业绩
        mPerformanceMonthLl = byId( R.id.ll_activity_my_performance_month);
        mPerformanceMonthTv= byId(R.id.tv_activity_my_performance_month);
        mPerformanceYearLl= byId(R.id.ll_activity_my_performance_year);
        mPerformanceYearTv= byId(R.id.tv_activity_my_performance_year);
        mCustomerTotalCountTv= byId(R.id.tv_activity_my_performance_customer_total_count);
        mCustomerMonthLl= byId(R.id.ll_activity_my_performance_month_add_customer_month);
        mCustomerMonthTv= byId(R.id.tv_activity_my_performance_month_add_customer_month);
        mMonthAddCustomerCountTv= byId(R.id.tv_activity_my_performance_month_add_customer_count);
        mCustomerYearLl= byId(R.id.ll_activity_my_performance_year_add_customer_year);
        mCustomerYearTv= byId(R.id.tv_activity_my_performance_year_add_customer_year);
        mYearAddCustomerCountTv= byId(R.id.tv_activity_my_performance_year_add_customer_count);
        mMonthChart= byId(R.id.chart_activity_my_performancce_month);
        mYearChart= byId(R.id.chart_activity_my_performancce_year);
    }

    /**
     * Fills the wheel lists, sets all four selections to the current date, shows them and fires
     * the first request. The wheel lists are filled here, so no popup may open before this has
     * run.
     */
    @Override
    protected void initData() {
        initYearMonthData();
        //时间
        Calendar c = Calendar.getInstance();
        int year=c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added: a MONTH of 0 becomes month 1, matching the
        // 1 to 12 values in mMonthList.
        int month=c.get(Calendar.MONTH)+1;
        mCurrentPerMonthYear=year;
        mCurrentPerMonthMonth=month;
        mCurrentPerYearYear=year;
        mCurrentCustomerMonthYear=year;
        mCurrentCustomerMonthMonth=month;
        mCurrentCustomerYearYear=year;
        // Periods are formatted without zero padding: year Y and month 3 give "Y-3", never "Y-03".
        // The same format is used for display and for the request.
        mPerformanceMonthTv.setText(mCurrentPerMonthYear+"-"+mCurrentPerMonthMonth);
        mPerformanceYearTv.setText(mCurrentPerYearYear+"");
        mCustomerMonthTv.setText(mCurrentCustomerMonthYear+"-"+mCurrentCustomerMonthMonth);
        mCustomerYearTv.setText(mCurrentCustomerYearYear+"");
        // The four strings are always sent together, so every request carries all four current
        // periods even when only one has changed.
        time1=mCurrentPerMonthYear+"-"+mCurrentPerMonthMonth;
        time2=mCurrentPerYearYear+"";
        time3=mCurrentCustomerMonthYear+"-"+mCurrentCustomerMonthMonth;
        time4=mCurrentCustomerYearYear+"";
        getMyPerformanceData(time1, time2, time3, time4);
    }

    /**
     * Wires the back button to finish() and each of the four selector rows to its own popup. Each
     * popup method toggles: a second tap while it is showing closes it.
     */
    @Override
    protected void initEvent() {
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPerformanceMonthLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPerformanceMonthPopWindow();
            }
        });
        mPerformanceYearLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPerformanceYearPopwindow();
            }
        });
        mCustomerMonthLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomerMonthPopWindow();
            }
        });
        mCustomerYearLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomerYearPopwindow();
            }
        });

    }

    //滚轮可选的年份(当前年到1949年)和月份
    private void initYearMonthData(){
        Calendar c = Calendar.getInstance();
        int year=c.get(Calendar.YEAR);
        // Counts down from the current year to 1949 inclusive. With current year Y the list holds
        // Y-1948 entries, and index k means year Y-k.
        for(int i=year;i>=1949;i--){
            mYearList.add(i);
        }
        for(int i=1;i<=12;i++){
            mMonthList.add(i);
        }
    }

    /**
     * Toggles the double-wheel popup for the month performance period. If it is showing it is
     * dismissed; otherwise a fresh view and PopupWindow are built on every open and the field is
     * overwritten.
     */
    private void showPerformanceMonthPopWindow() {
        if(mPerMonthPopwindow!=null&&mPerMonthPopwindow.isShowing()){
            mPerMonthPopwindow.dismiss();
        }else {
            // Inflated with a null parent because the view becomes the PopupWindow's own content
            // and has no parent in the activity layout.
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_window_wheel_double, null);
            TextView pop_cancel = contentView
                    .findViewById(R.id.tv_pop_window_wheel_double_cancel);
            TextView pop_title = contentView
                    .findViewById(R.id.tv_pop_window_wheel_double_title);
            TextView pop_ok = contentView
                    .findViewById(R.id.tv_pop_window_wheel_double_ok);

            final WheelView wheel_one = contentView
                    .findViewById(R.id.wv_popup_window_wheel_double_one);
            final WheelView wheel_two = contentView
                    .findViewById(R.id.wv_popup_window_wheel_double_two);
            // The left wheel lists years and the right wheel lists months. Both adapters use the
            // shared lists, so wheel item indexes equal list indexes.
            wheel_one.setViewAdapter(new ArrayWheelAdapter<Integer>(mActivity, mYearList));
            wheel_two.setViewAdapter(new ArrayWheelAdapter<Integer>(mActivity, mMonthList));
            // Seeds the temporary values to match setCurrentItem(0) below. Pressing OK without
            // scrolling therefore picks the current year and month 1, not the period already
            // selected.
            mTempPerMonthMonth = mMonthList.get(0);
            mTempPerMonthYear=mYearList.get(0);
            wheel_one.setCurrentItem(0);
            wheel_two.setCurrentItem(0);

            pop_cancel.setOnClickListener(new View.OnClickListener() {//取消
                @Override
                public void onClick(View v) {
                    mPerMonthPopwindow.dismiss();
                }
            });
            // OK closes the popup, commits the temporary year and month, updates the selector
            // text, and then requests with all four periods. The other three keep their current
            // values.
            pop_ok.setOnClickListener(new View.OnClickListener() {//确定
                @Override
                public void onClick(View v) {
                    mPerMonthPopwindow.dismiss();
                    mCurrentPerMonthYear = mTempPerMonthYear;
                    mCurrentPerMonthMonth = mTempPerMonthMonth;
                    mPerformanceMonthTv.setText(mCurrentPerMonthYear + "-" + mCurrentPerMonthMonth);
                    time1=mCurrentPerMonthYear+"-"+mCurrentPerMonthMonth;
                    time2=mCurrentPerYearYear+"";
                    time3=mCurrentCustomerMonthYear+"-"+mCurrentCustomerMonthMonth;
                    time4=mCurrentCustomerYearYear+"";
                    getMyPerformanceData(time1, time2, time3, time4);
                }
            });

            // Both listeners read wheel.getCurrentItem() and look it up in the list, so the temp
            // value always follows the wheel's current position. For example, item 2 in the year
            // wheel means the current year minus 2.
            wheel_one.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue,
                                      int newValue) {
                    mTempPerMonthYear = mYearList.get(wheel.getCurrentItem());
                }
            });
            wheel_two.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue,
                                      int newValue) {
                    mTempPerMonthMonth = mMonthList.get(wheel.getCurrentItem());
                }
            });
            // A touch that reaches the root content view closes the popup without committing.
            // Returning false lets the touch keep being dispatched.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mPerMonthPopwindow != null && mPerMonthPopwindow.isShowing()) {
                        mPerMonthPopwindow.dismiss();
                    }
                    return false;
                }
            });
            // The popup is full-screen and focusable, anchored to the back button's window at 0,0
            // with no gravity, so it covers the whole activity.
            mPerMonthPopwindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPerMonthPopwindow.showAtLocation(mBackLl, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Same toggle-and-build flow as the month popup, but with the single-wheel layout and only the
     * year list. OK commits mTempPerYearYear into mCurrentPerYearYear.
     */
    private void showPerformanceYearPopwindow(){
        if(mPerYearPopwindow!=null&&mPerYearPopwindow.isShowing()){
            mPerYearPopwindow.dismiss();
        }else {
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_window_wheel_single, null);
            TextView pop_cancel = contentView
                    .findViewById(R.id.tv_pop_window_wheel_single_cancel);
            TextView pop_title = contentView
                    .findViewById(R.id.tv_pop_window_wheel_single_title);
            TextView pop_ok = contentView
                    .findViewById(R.id.tv_pop_window_wheel_single_ok);
            final WheelView wheel = contentView
                    .findViewById(R.id.wv_popup_window_wheel_single);
            wheel.setViewAdapter(new ArrayWheelAdapter<Integer>(mActivity, mYearList));
            // Defaults to index 0, the current year, so an untouched OK selects the current year.
            mTempPerYearYear = mYearList.get(0);
            wheel.setCurrentItem(0);
            pop_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPerYearPopwindow.dismiss();
                }
            });
            pop_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPerYearPopwindow.dismiss();
                    mCurrentPerYearYear=mTempPerYearYear;
                    mPerformanceYearTv.setText(mCurrentPerYearYear+"");
                    // All four strings are rebuilt from the mCurrent* fields so the other
                    // selectors' periods are sent unchanged.
                    time1=mCurrentPerMonthYear+"-"+mCurrentPerMonthMonth;
                    time2=mCurrentPerYearYear+"";
                    time3=mCurrentCustomerMonthYear+"-"+mCurrentCustomerMonthMonth;
                    time4=mCurrentCustomerYearYear+"";
                    getMyPerformanceData(time1, time2, time3, time4);
                }
            });
            wheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    mTempPerYearYear=mYearList.get(wheel.getCurrentItem());
                }
            });
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mPerYearPopwindow != null && mPerYearPopwindow.isShowing()) {
                        mPerYearPopwindow.dismiss();
                    }
                    return false;
                }
            });
            mPerYearPopwindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPerYearPopwindow.showAtLocation(mBackLl, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Popup for the new-customer month period. It uses the double-wheel layout and commits into
     * mCurrentCustomerMonthYear and mCurrentCustomerMonthMonth on OK.
     */
    private void showCustomerMonthPopWindow(){
        if(mCustomerMonthPopwindow!=null&&mCustomerMonthPopwindow.isShowing()){
            mCustomerMonthPopwindow.dismiss();
        }else {
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_window_wheel_double, null);
            TextView pop_cancel = contentView
                    .findViewById(R.id.tv_pop_window_wheel_double_cancel);
            TextView pop_title = contentView
                    .findViewById(R.id.tv_pop_window_wheel_double_title);
            TextView pop_ok = contentView
                    .findViewById(R.id.tv_pop_window_wheel_double_ok);

            final WheelView wheel_one = contentView
                    .findViewById(R.id.wv_popup_window_wheel_double_one);
            final WheelView wheel_two = contentView
                    .findViewById(R.id.wv_popup_window_wheel_double_two);
            wheel_one.setViewAdapter(new ArrayWheelAdapter<Integer>(mActivity, mYearList));
            wheel_two.setViewAdapter(new ArrayWheelAdapter<Integer>(mActivity, mMonthList));
            // The temporary values start at the current year and month 1. Unlike the other popups,
            // this method makes no setCurrentItem call.
            mTempCustomerMonthMonth = mMonthList.get(0);
            mTempCustomerMonthYear=mYearList.get(0);
            wheel_one.setViewAdapter(new ArrayWheelAdapter<Integer>(mActivity, mYearList));
            wheel_two.setViewAdapter(new ArrayWheelAdapter<Integer>(mActivity, mMonthList));

            pop_cancel.setOnClickListener(new View.OnClickListener() {//取消
                @Override
                public void onClick(View v) {
                    mCustomerMonthPopwindow.dismiss();
                }
            });
            // Month is committed before year here; both are written before the text and request
            // strings are built, so the order does not affect the result.
            pop_ok.setOnClickListener(new View.OnClickListener() {//确定
                @Override
                public void onClick(View v) {
                    mCustomerMonthPopwindow.dismiss();
                    mCurrentCustomerMonthMonth=mTempCustomerMonthMonth;
                    mCurrentCustomerMonthYear=mTempCustomerMonthYear;
                    mCustomerMonthTv.setText(mCurrentCustomerMonthYear+"-"+mCurrentCustomerMonthMonth);
                    time1=mCurrentPerMonthYear+"-"+mCurrentPerMonthMonth;
                    time2=mCurrentPerYearYear+"";
                    time3=mCurrentCustomerMonthYear+"-"+mCurrentCustomerMonthMonth;
                    time4=mCurrentCustomerYearYear+"";
                    getMyPerformanceData(time1, time2, time3, time4);
                }
            });

            // Same index-to-list mapping as the performance popup, writing the customer temp
            // fields instead.
            wheel_one.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue,
                                      int newValue) {
                    mTempCustomerMonthYear = mYearList.get(wheel.getCurrentItem());
                }
            });
            wheel_two.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue,
                                      int newValue) {
                    mTempCustomerMonthMonth = mMonthList.get(wheel.getCurrentItem());
                }
            });
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mCustomerMonthPopwindow != null && mCustomerMonthPopwindow.isShowing()) {
                        mCustomerMonthPopwindow.dismiss();
                    }
                    return false;
                }
            });
            // Full-screen focusable popup anchored at 0,0 on the back button's window, stored so
            // the next tap can find and dismiss it.
            mCustomerMonthPopwindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mCustomerMonthPopwindow.showAtLocation(mBackLl, Gravity.NO_GRAVITY, 0, 0);
        }

    }

    /**
     * Single-wheel year popup for the new-customer year period. It commits into
     * mCurrentCustomerYearYear on OK, then reposts all four periods.
     */
    private void showCustomerYearPopwindow(){
        if(mCustomerYearPopwindow!=null&&mCustomerYearPopwindow.isShowing()){
            mCustomerYearPopwindow.dismiss();
        }else {
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_window_wheel_single, null);
            TextView pop_cancel = contentView
                    .findViewById(R.id.tv_pop_window_wheel_single_cancel);
            TextView pop_title = contentView
                    .findViewById(R.id.tv_pop_window_wheel_single_title);
            TextView pop_ok = contentView
                    .findViewById(R.id.tv_pop_window_wheel_single_ok);
            final WheelView wheel = contentView
                    .findViewById(R.id.wv_popup_window_wheel_single);
            wheel.setViewAdapter(new ArrayWheelAdapter<Integer>(mActivity, mYearList));
            wheel.setViewAdapter(new ArrayWheelAdapter<Integer>(mActivity, mYearList));
            // Starts at index 0, the current year, matching the wheel's initial item.
            mTempCustomerYearYear = mYearList.get(0);
            wheel.setCurrentItem(0);
            pop_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCustomerYearPopwindow.dismiss();
                }
            });
            pop_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCustomerYearPopwindow.dismiss();
                    mCurrentCustomerYearYear=mTempCustomerYearYear;
                    mCustomerYearTv.setText(mCurrentCustomerYearYear+"");
                    time1=mCurrentPerMonthYear+"-"+mCurrentPerMonthMonth;
                    time2=mCurrentPerYearYear+"";
                    time3=mCurrentCustomerMonthYear+"-"+mCurrentCustomerMonthMonth;
                    time4=mCurrentCustomerYearYear+"";
                    getMyPerformanceData(time1, time2, time3, time4);
                }
            });
            // The wheel position is mapped through mYearList. The newValue argument is not used.
            wheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    mTempCustomerYearYear=mYearList.get(wheel.getCurrentItem());
                }
            });
            // Touches that reach the root view dismiss the popup without committing the temporary
            // year.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mCustomerYearPopwindow != null && mCustomerYearPopwindow.isShowing()) {
                        mCustomerYearPopwindow.dismiss();
                    }
                    return false;
                }
            });
            mCustomerYearPopwindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mCustomerYearPopwindow.showAtLocation(mBackLl, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Last period strings built for a request, in the same "Y-M" and "Y" formats as the selector
     * texts. getMyPerformanceData receives them as parameters of the same names, which shadow
     * these fields inside it.
     */
    String time1;
    String time2;
    String time3;
    String time4;
    /**
     * 获取业绩数据
     */
    private void getMyPerformanceData(String time1,String time2,String time3,String time4){
        // Posts to ApiManager.URL + GET_YE_JI with Volley. Volley runs the response listener on
        // the main thread, so it can update the views and charts directly.
        StringRequest getMyPerformanceRequest=new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.GET_YE_JI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the raw body at error level.
                        Log.e(TAG,response);
                        // Both lists are emptied before parsing. If the code is non-zero or
                        // parsing throws, the lists stay empty or partly filled, and the charts
                        // keep whatever was last drawn on them.
                        mMonthPerformanceList.clear();
                        mYearPerformanceList.clear();
                        try {
                            JSONObject res=new JSONObject(response);
                            int code=res.getInt("code");
                            // Only code 0 is treated as success. Any other code shows a toast and
                            // leaves every view untouched.
                            if(code==0) {
                                JSONObject dataObj=res.getJSONObject("data");
                                // Each month_jiedian element must have integer year and month and
                                // a numeric money field; money is narrowed to float before
                                // storing.
                                JSONArray monthPerformanceArray =dataObj.getJSONArray("month_jiedian");
                                for(int i=0;i<monthPerformanceArray.length();i++){
                                    JSONObject obj=monthPerformanceArray.getJSONObject(i);
                                    PerformanceBean bean=new PerformanceBean();
                                    bean.setYear(obj.getInt("year"));
                                    bean.setMonth(obj.getInt("month"));
                                    bean.setMoney(((float)obj.getDouble("money")));
                                    mMonthPerformanceList.add(bean);
                                }
                                // The server supplies the month chart bounds, and they are read
                                // before the chart is rebuilt because resetMonthChartViewport uses
                                // them.
                                mMaxMonthMoney=dataObj.getDouble("month_jiedian_max");
                                mMinMonthMoney=dataObj.getDouble("month_jiedian_min");
                                // The order matters: the table must exist before
                                // generateMonthChartData reads it, and the chart data must be set
                                // before the viewport is reset from getMaximumViewport.
                                generateMonthPerformanceValues();
                                generateMonthChartData();
                                resetMonthChartViewport();
                                // The month chart is already redrawn by this point, so a
                                // JSONException from the year section leaves an updated month
                                // chart beside an older year chart and older counts.
                                JSONArray yearPerformanceArray =dataObj.getJSONArray("year_jiedian");
                                for(int i=0;i<yearPerformanceArray.length();i++){
                                    JSONObject obj=yearPerformanceArray.getJSONObject(i);
                                    PerformanceBean bean=new PerformanceBean();
                                    bean.setYear(obj.getInt("year"));
                                    bean.setMoney(((float)obj.getDouble("money")));
                                    mYearPerformanceList.add(bean);
                                }
                                mMinYearMoney=dataObj.getDouble("year_jiedian_min");
                                mMaxYearMoney=dataObj.getDouble("year_jiedian_max");
                                generateYearPerformanceValues();
                                generateYearChartData();
                                resetYearChartViewport();
                                // The three counts are integers converted to text with string
                                // concatenation.
                                mCustomerTotalCountTv.setText(dataObj.getInt("customer_count")+"");
                                mMonthAddCustomerCountTv.setText(dataObj.getInt("customer_month_count")+"");
                                mYearAddCustomerCountTv.setText(dataObj.getInt("customer_year_count")+"");
                            }else {
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request shows one of two messages depending on whether the device
                // reports a network connection.
                if(!NetworkUtils.isConnected()){
                    ToastUtil.showShort("网络未连接");
                }else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<>();
                // customer_id comes from the static AccountManager.sUserBean, which must be set
                // before this screen sends a request.
                map.put("customer_id",AccountManager.sUserBean.getId()+"");
                map.put("time1",time1);
                map.put("time2",time2);
                map.put("time3",time3);
                map.put("time4",time4);
                // The plain map is passed through ApiManager.encryptParams, and what it returns is
                // the body that is posted.
                return ApiManager.encryptParams(map);
            }
        };
        // Queued on the shared request queue; Volley runs the network call off the main thread.
        ApiManager.sRequestQueue.add(getMyPerformanceRequest);
    }

    /**
     * Builds a 4 by n float table with one column per month entry. Each row repeats the money
     * values; with n = 0 the table has rows of length zero.
     */
    private void generateMonthPerformanceValues(){
        int count1=4;
        int count2=mMonthPerformanceList.size();
        mMonthNumTab=new float[count1][count2];
        for(int i=0;i<count1;i++){
            for(int j=0;j<mMonthPerformanceList.size();j++){
                mMonthNumTab[i][j]=mMonthPerformanceList.get(j).getMoney();
            }
        }
    }

    /**
     * Creates four red lines from the four table rows. Every point shows its label, and j is the x
     * position. Each point's label is the float converted to text, so 1200f shows "1200.0".
     */
    private void generateMonthChartData() {
        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < 4; ++i) {
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < mMonthPerformanceList.size(); ++j) {
                // PointValue x is the list index j, not the month number, so points are evenly
                // spaced whatever months the server returns.
                values.add(new PointValue(j,mMonthNumTab[i][j]).setLabel(mMonthNumTab[i][j]+""));
            }

            Line line = new Line(values);
            line.setStrokeWidth(2);
            line.setPointRadius(3);
            line.setColor(Color.RED);
            line.setShape(ValueShape.CIRCLE);//设置点的样式
            line.setCubic(false);//曲线
            line.setFilled(false);
            line.setHasLabels(true);//显示点信息
            line.setHasLabelsOnlyForSelected(false);//默认点击后才显示点消息
            line.setHasLines(true);//连接线
            line.setHasPoints(true);//有点
            lines.add(line);
        }
        mMonthChartData = new LineChartData(lines);

        Axis axisX = new Axis();  //X轴
        axisX.setHasLines(false); //x 轴分割线,沿 Y 轴方向
        axisX.setHasSeparationLine(false);//x 轴分割线,沿 X 轴方向
        ArrayList<AxisValue> xNameList = new ArrayList<>();
        for (int j = 0; j < mMonthPerformanceList.size(); ++j) {
            AxisValue axisValue=new AxisValue(j);
            // X-axis labels are the month numbers followed by the character 月, placed at the same
            // index positions as the points.
            axisValue.setLabel(mMonthPerformanceList.get(j).getMonth()+"月");
            xNameList.add(axisValue);
        }
        axisX.setLineColor(Color.TRANSPARENT);
        axisX.setValues(xNameList);

        Axis axisY = new Axis().setHasLines(false);  //Y轴
        axisY.setHasSeparationLine(false);//y 轴分割线,沿 X 轴方向
        // A null value list clears any custom Y-axis values.
        axisY.setValues(null);

        mMonthChartData.setAxisXBottom(axisX);
        mMonthChartData.setAxisYLeft(axisY);

        mMonthChartData.setBaseValue(Float.NEGATIVE_INFINITY);
        mMonthChartData.setValueLabelBackgroundEnabled(false);
        mMonthChartData.setValueLabelsTextColor(Color.BLACK);

        // Replacing the data and disabling zoom here must come before resetMonthChartViewport,
        // which copies the chart's maximum viewport.
        mMonthChart.setLineChartData(mMonthChartData);
        mMonthChart.setZoomEnabled(false);//设置启用缩放。true：启用缩放，false：禁用缩放
    }

    /**
     * Fits the month chart to the server's bounds and to the index range of the points. Setting
     * both the maximum and the current viewport keeps the view fixed to that range.
     */
    private void resetMonthChartViewport(){
        Viewport v=new Viewport(mMonthChart.getMaximumViewport());
        // With equal bounds the range would have zero height, so 1 is added to the top. For
        // example, min = max = 500 gives bottom 500 and top 501; min 100 and max 900 are used as
        // they are.
        if (mMinMonthMoney==mMaxMonthMoney){
            v.bottom = (float) mMinMonthMoney;
            v.top = (float) mMaxMonthMoney+1;
        }else {
            v.bottom = (float) mMinMonthMoney;
            v.top = (float) mMaxMonthMoney;
        }

        v.left = 0;
        // The x range runs from index 0 to the last index: 12 entries give 0 to 11, and a single
        // entry gives 0 to 0.
        v.right = mMonthPerformanceList.size()-1 ;
        mMonthChart.setMaximumViewport(v);
        mMonthChart.setCurrentViewport(v);
    }

    /**
     * Year version of the table builder: 4 identical rows of the yearly money values, one column
     * per year entry, sized from mYearPerformanceList.
     */
    private void generateYearPerformanceValues(){
        int count1=4;
        int count2=mYearPerformanceList.size();
        mYearNumTab=new float[count1][count2];
        for(int i=0;i<count1;i++){
            for(int j=0;j<mYearPerformanceList.size();j++){
                mYearNumTab[i][j]=mYearPerformanceList.get(j).getMoney();
            }
        }
    }

    /**
     * Builds the year chart the same way as the month chart: four red lines from the table rows,
     * with labels on every point. The table must be rebuilt first because it is read by index up
     * to the current list size.
     */
    private void generateYearChartData() {
        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < 4; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < mYearPerformanceList.size(); ++j) {
                values.add(new PointValue(j,mYearNumTab[i][j]).setLabel(mYearNumTab[i][j]+""));
            }

            Line line = new Line(values);
            line.setStrokeWidth(2);
            line.setPointRadius(3);
            line.setColor(Color.RED);
            line.setShape(ValueShape.CIRCLE);//设置点的样式
            line.setCubic(false);//曲线
            line.setFilled(false);
            line.setHasLabels(true);//显示点信息
            line.setHasLabelsOnlyForSelected(false);//默认点击后才显示点消息
            line.setHasLines(true);//连接线
            line.setHasPoints(true);//有点
            lines.add(line);
        }
        mYearChartData = new LineChartData(lines);
        Axis axisX = new Axis();  //X轴
        axisX.setHasLines(false); //x 轴分割线,沿 Y 轴方向
        axisX.setHasSeparationLine(false);//x 轴分割线,沿 X 轴方向
        ArrayList<AxisValue> xNameList = new ArrayList<>();
        for (int j = 0; j < mYearPerformanceList.size(); ++j) {
            AxisValue axisValue=new AxisValue(j);
            // X labels are the plain year numbers, placed at index positions 0 to n-1.
            axisValue.setLabel(mYearPerformanceList.get(j).getYear()+"");
            xNameList.add(axisValue);
        }
        axisX.setLineColor(Color.TRANSPARENT);
        axisX.setValues(xNameList);

        Axis axisY = new Axis().setHasLines(false);  //Y轴
        axisY.setHasSeparationLine(false);//y 轴分割线,沿 X 轴方向
        axisY.setValues(null);

        mYearChartData.setAxisXBottom(axisX);
        mYearChartData.setAxisYLeft(axisY);

        mYearChartData.setBaseValue(Float.NEGATIVE_INFINITY);
        mYearChartData.setValueLabelBackgroundEnabled(false);
        mYearChartData.setValueLabelsTextColor(Color.BLACK);

        // Installing the data must come before resetYearChartViewport, which starts from this
        // chart's maximum viewport.
        mYearChart.setLineChartData(mYearChartData);
        mYearChart.setZoomEnabled(false);//设置启用缩放。true：启用缩放，false：禁用缩放
    }

    /**
     * Uses the same bounds rule as the month chart: equal min and max get 1 added to the top. For
     * example, min = max = 0 gives bottom 0 and top 1.
     */
    private void resetYearChartViewport(){
        Viewport v=new Viewport(mYearChart.getMaximumViewport());
        if(mMinYearMoney==mMaxYearMoney){
            v.bottom=(float)mMinYearMoney;
            v.top=(float)mMaxYearMoney+1;
        }else {
            v.bottom=(float)mMinYearMoney;
            v.top=(float)(mMaxYearMoney);
        }
        v.left=0;
        // Right edge is the last year index, so 5 years give an x range of 0 to 4.
        v.right=mYearPerformanceList.size()-1;
        mYearChart.setMaximumViewport(v);
        mYearChart.setCurrentViewport(v);
    }
}
