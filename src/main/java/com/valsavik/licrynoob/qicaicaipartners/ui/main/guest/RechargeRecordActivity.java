/*
 * Shows one customer's recharge records as a paged list grouped under month title rows, and
 * gathers monthly chart points that the review button hands to RechargeOverviewActivity. The
 * customer id comes from the launch bundle. initData starts the first request, and pull-to-refresh
 * or load-more set mDataStatus and mPage before calling getData again. The Volley callbacks clear
 * both lists on a refresh, append the parsed rows and points, and undo the page increment when a
 * load-more fails. One MyAdapter over the shared record list draws title rows and content rows,
 * telling them apart by whether the price is empty.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.guest;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.BaseHolder;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.ItemDelegation;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.OmnipotentAdapter;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.global.Configuration;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.RechargeBean;
import com.valsavik.licrynoob.qicaicaipartners.model.RechargePointBean;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;
import com.valsavik.licrynoob.qicaicaipartners.widget.PullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRecordActivity extends BaseActivity {
    private List<RechargeBean> mRechargeBeanList = new ArrayList<>();
    private int mDataStatus = PullLayout.REFRESH;//当前分页加载状态(1992: 第一页, 1993: 加载更多)
    private int mPage = 1;//请求加载数据的当前页
    private ImageView mBackImageView;//后退按钮
    private TextView mReviewTextView;//查看坐标
    private PullLayout mPullLayout;
    private ListView mListView;
    private MyAdapter mAdapter;
    private String mCustomerId;//ID
    /**
     * Chart points from every page loaded so far; they are cleared only when a refresh response
     * arrives.
     */
    private ArrayList<RechargePointBean> mRechargePointBeanList = new ArrayList<>();//坐标点数据(年月)
    /**
     * Overwritten by each successful response, so it holds the value from the latest page rather
     * than a maximum across pages.
     */
    private double mMaxMoney;//最大充值金额
    /**
     * Lowest chart amount from the latest successful response, passed to the overview screen
     * together with mMaxMoney.
     */
    private double mMinMoney;

    @Override
    protected boolean initBundle(Bundle bundle) {
        mCustomerId = bundle.getString("customer_id");
        // Because of short-circuit evaluation, super.initBundle runs only when a non-empty
        // customer_id is present; otherwise the bundle is rejected.
        return !TextUtils.isEmpty(mCustomerId) && super.initBundle(bundle);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_recharge_record;
    }

    @Override
    protected void initView() {
        mBackImageView = byId(R.id.iv_activity_recharge_record_back);
        mReviewTextView = byId(R.id.tv_activity_recharge_record_review);
        mPullLayout = byId(R.id.pl_activity_recharge_record);
        mListView = byId(R.id.lv_activity_recharge_record);
    }

    @Override
    protected void initData() {
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        // The spinner is shown before the first request, and both the success and error callbacks
        // switch it off.
        mPullLayout.setRefreshing(true);
        getData();
    }

    @Override
    protected void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mReviewTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever has loaded so far: before any successful response the list is
                // empty and both bounds are still 0.
                RechargeOverviewActivity.open(mActivity, mRechargePointBeanList, mMinMoney, mMaxMoney);
            }
        });
        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 with REFRESH status makes the response handler clear both
                // lists before it appends the new data.
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                getData();
            }
        });
        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mDataStatus = PullLayout.LOAD;
                // The page is advanced before the request; if the request fails, the callbacks
                // decrement it so the next load retries the same page.
                mPage++;
                getData();
            }
        });
    }

    private String TAG = "RechargeRecordActivity";

    /**
     * The callbacks read mDataStatus and mPage when they run, so these fields always describe the
     * most recently started request.
     */
    private void getData() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.RECHARGE_RECORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                // On a refresh the old rows are cleared and the list is redrawn at once, so stale
                // rows vanish even if parsing then fails.
                if (mDataStatus == PullLayout.REFRESH) {
                    mRechargeBeanList.clear();
                    mRechargePointBeanList.clear();
                    showListView();
                }
                try {
                    JSONObject result = new JSONObject(response);
                    switch (result.getInt("code")) {
                        case 0: {
                            JSONObject data = result.getJSONObject("data");
                            //所有记录
                            JSONArray recordArray = data.getJSONArray("all");
                            int count = recordArray.length();
                            // The seed is the month of the last row already shown, so a page that
                            // continues the same month adds no second title. On an empty list the
                            // seed is empty, so the first record gets a title unless its own month
                            // is empty.
                            String month = mRechargeBeanList.isEmpty() ? "" : mRechargeBeanList.get(mRechargeBeanList.size() - 1).getMonth();
                            for (int i = 0; i < count; i++) {
                                JSONObject item = recordArray.getJSONObject(i);
                                // A title row is inserted whenever a record's month differs from
                                // the previous record's, also across pages. For example, months A, A, B produce five
                                // rows: title A, A, A, title B, B. Grouping therefore relies on
                                // the server returning records ordered by month.
                                if (!item.getString("month").equals(month)) {
                                    month = item.getString("month");
                                    // A title bean carries only a month; its empty price is what
                                    // makes MyAdapter draw it with the title layout.
                                    RechargeBean titleBean = new RechargeBean();
                                    titleBean.setMonth(month);
                                    mRechargeBeanList.add(titleBean);
                                }
                                RechargeBean rechargeBean = new RechargeBean();
                                rechargeBean.setMonth(item.getString("month"));
                                rechargeBean.setCreateTime(item.getString("createtime"));
                                // A content row must have a non-empty total_price; if it were
                                // empty, the adapter would draw the row as a title.
                                rechargeBean.setPrice(item.getString("total_price"));
                                mRechargeBeanList.add(rechargeBean);
                            }
                            // Records are shown before the chart points are parsed, so they stay
                            // visible even if the point fields cannot be read.
                            showListView();
                            //坐标点
                            JSONArray rechargePointArray = data.getJSONArray("jiedian");
                            for (int i = 0; i < rechargePointArray.length(); i++) {
                                JSONObject item = rechargePointArray.getJSONObject(i);
                                RechargePointBean rechargePointBean = new RechargePointBean();
                                rechargePointBean.setYear(item.getInt("year"));
                                rechargePointBean.setMonth(item.getInt("month"));
                                rechargePointBean.setMoney((float) item.getDouble("money"));
                                // The JSON double is narrowed to float here, so very large or very
                                // precise amounts lose precision.
                                mRechargePointBeanList.add(rechargePointBean);
                            }
                            // Both bounds are read after the points, and a missing key throws into
                            // the JSONException handler below.
                            mMaxMoney = data.getDouble("jiedian_max");
                            mMinMoney = data.getDouble("jiedian_min");
                            break;
                        }
                        // Any code other than 0 counts as an API failure: a load-more gives back
                        // its page, and the rows already shown are kept.
                        default:
                            if (mDataStatus == PullLayout.LOAD) {
                                mPage--;
                            }
                            ToastUtil.showShort(R.string.api_request_error);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure rolls back the page in the same way as an API error, so the
                    // same page is requested again on the next load.
                    if (mDataStatus == PullLayout.LOAD) {
                        mPage--;
                    }
                    ToastUtil.showShort(R.string.api_json_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure must stop both indicators, or the refresh spinner or load
                // footer would keep running.
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                if (mDataStatus == PullLayout.LOAD) {
                    mPage--;
                }
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("customer_id", mCustomerId);
                map.put("page", "" + mPage);
                return ApiManager.encryptParams(map);
            }
        };
        // The request is only queued here; all list and field updates happen later in the
        // callbacks.
        ApiManager.sRequestQueue.add(request);
    }

    private void showListView() {
        // The adapter is bound once to the same list instance, and later calls only notify it.
        // This works because mRechargeBeanList is changed in place and never replaced.
        if (mAdapter == null) {
            mAdapter = new MyAdapter(mRechargeBeanList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Has two delegations whose isMatch results are opposites, so every item matches exactly one
     * layout.
     */
    private static class MyAdapter extends OmnipotentAdapter<RechargeBean> {
        public MyAdapter(List<RechargeBean> modelList) {
            super(modelList);
            //标题item
            put(new ItemDelegation<RechargeBean>() {

                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_recharge_title;
                }

                @Override
                public boolean isMatch(RechargeBean item) {
                    // A null or empty price marks a month title row.
                    return TextUtils.isEmpty(item.getPrice());
                }

                @Override
                public void convert(BaseHolder holder, int position, RechargeBean item) {
                    holder.setText(R.id.tv_item_recharge_title, item.getMonth());
                }

            });
            //内容item
            put(new ItemDelegation<RechargeBean>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.item_recharge_content;
                }

                @Override
                public boolean isMatch(RechargeBean item) {
                    return !TextUtils.isEmpty(item.getPrice());
                }

                @Override
                public void convert(BaseHolder holder, int position, RechargeBean item) {
                    holder.setText(R.id.tv_item_recharge_content_time, item.getCreateTime());
                    // A price of "50" is shown as "+ 50元".
                    holder.setText(R.id.tv_item_recharge_content_price, "+ " + item.getPrice() + "元");
                }
            });
        }
    }

}
