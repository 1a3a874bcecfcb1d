/*
 * Shows the user's withdrawal records as a paged list that supports pull-to-refresh and load-more.
 * Refresh sets REFRESH mode and page 1, and load-more sets LOAD mode and the next page. Both then
 * call getData, whose response handler reads the same two fields. REFRESH clears the list before
 * new rows are added, while LOAD appends. Any failure while loading puts the page number back so
 * the same page is asked for again. The list is shared with a lazily created adapter, so changes
 * to it appear after showEnchRecordListView.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.user;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.blankj.utilcode.utils.NetworkUtils;
import com.valsavik.licrynoob.qicaicaipartners.BuildConfig;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.BaseHolder;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.CommonAdapter;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.global.Configuration;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.EnchashmentRecordBean;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;
import com.valsavik.licrynoob.qicaicaipartners.widget.PullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnchashmentRecordActivity extends BaseActivity {
    // Data model references.
    private List<EnchashmentRecordBean> mEnchRecordList = new ArrayList<EnchashmentRecordBean>();

    // Adapter references.
    private CommonAdapter<EnchashmentRecordBean> mEnchRecordAdapter;

    // UI references.
    private LinearLayout mBackLl;
    private TextView mTopBarTitleTv;
    private PullLayout mPullLayout;
    private ListView mListView;

    /**
     * Holds the mode of the request in flight. The response handler uses it to decide between
     * clearing and appending and whether to roll back mPage.
     */
    private int mDataStatus = PullLayout.REFRESH;
    /**
     * One-based page number, sent as "page" when getParams runs.
     */
    private int mPage = 1;

    private String TAG = "EnchashmentRecord";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_enchashment_record;
    }

    @Override
    protected void initView() {
        mBackLl = byId(R.id.ll_layout_top_bar_back_back);
        mTopBarTitleTv = byId(R.id.tv_layout_top_bar_back_title);
        mTopBarTitleTv.setText(getString(R.string.enchashment_record));
        mPullLayout = byId(R.id.pl_activity_enchashment_record);
        mListView = byId(R.id.lv_activity_enchashment_record);
    }

    @Override
    protected void initData() {
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        // setRefreshing does not trigger onRefresh, so the first load shows the spinner and calls
        // getData directly with the initial REFRESH state and page 1.
        mPullLayout.setRefreshing(true);
        getData();
    }

    @Override
    protected void initEvent() {
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                getData();
            }
        });
        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mDataStatus = PullLayout.LOAD;
                // The page is advanced before the request is sent. Every failure path in LOAD mode
                // decrements it, so if page 2 fails, mPage returns to 1 and the next load asks for
                // page 2 again.
                ++mPage;
                getData();
            }
        });
    }

    private void getData() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.TI_XIAN_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (BuildConfig.DEBUG) {
                            Log.e(TAG, response);
                        }
                        // Both the refresh and load indicators are reset whichever mode made the
                        // request.
                        mPullLayout.setRefreshing(false);
                        mPullLayout.setLoading(false);
                        DialogUtil.hideProgress();
                        // In REFRESH mode, the list is cleared and the adapter notified before the
                        // body is parsed. A refresh that then fails to parse therefore shows an
                        // empty list.
                        if (mDataStatus == PullLayout.REFRESH) {
                            mEnchRecordList.clear();
                            showEnchRecordListView();
                        }
                        JSONObject res = null;
                        try {
                            res = new JSONObject(response);
                            int code = res.getInt("code");
                            if (code == 0) {
                                JSONArray data = res.getJSONArray("data");
                                // Each record needs all four string fields. getString throws on a
                                // missing one and jumps to the catch, but records already added
                                // from this page stay in the list.
                                for (int i = 0; i < data.length(); ++i) {
                                    JSONObject item = data.getJSONObject(i);
                                    EnchashmentRecordBean enchashmentRecordBean = new EnchashmentRecordBean();
                                    enchashmentRecordBean.setCreateTime(item.getString("create_time"));
                                    enchashmentRecordBean.setAlipayAccount(item.getString("ali_account"));
                                    enchashmentRecordBean.setMoney(item.getString("money"));
                                    enchashmentRecordBean.setStatus(item.getString("status"));
                                    mEnchRecordList.add(enchashmentRecordBean);
                                }
                                // Runs even when "data" is an empty array. In LOAD mode, an empty
                                // page still leaves mPage advanced.
                                showEnchRecordListView();
                            } else {
                                // A non-zero server code counts as a failed load, so the page
                                // advance is undone, just as on a JSON or network error.
                                if (mDataStatus == PullLayout.LOAD) {
                                    --mPage;
                                }
                                ToastUtil.showShort(R.string.api_request_error);
                            }
                        } catch(JSONException e) {
                            e.printStackTrace();
                            if (mDataStatus == PullLayout.LOAD) {
                                --mPage;
                            }
                            ToastUtil.showShort(R.string.api_json_error);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.hideProgress();
                        mPullLayout.setRefreshing(false);
                        mPullLayout.setLoading(false);
                        if (mDataStatus == PullLayout.LOAD) {
                            --mPage;
                        }
                        if (!NetworkUtils.isConnected()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("请求出错");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("customer_id", "" + AccountManager.sUserBean.getId());
                map.put("page", "" + mPage);
                if (BuildConfig.DEBUG) {
                    Log.e(TAG, map.toString());
                }
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    /**
     * Creates the adapter once, on the first display, and later calls just notify it that the
     * shared list has changed.
     */
    private void showEnchRecordListView() {
        if (mEnchRecordAdapter == null) {
            mEnchRecordAdapter = new CommonAdapter<EnchashmentRecordBean>(mEnchRecordList,
                    R.layout.item_enchashment_record) {
                @Override
                public void convert(BaseHolder holder, int position, EnchashmentRecordBean item) {
                    String moneyPrompt = "提现金额";
                    // For money "100" this gives "提现金额￥100". The span runs from index 4 to the
                    // end, so only "￥100" is drawn in the light colour.
                    String moneyShow = moneyPrompt + "￥" + item.getMoney();
                    ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorFontLight));
                    SpannableString moneySpan = new SpannableString(moneyShow);
                    moneySpan.setSpan(fcs, moneyPrompt.length(), moneyShow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_enchashment_record_money, moneySpan);
                    holder.setText(R.id.tv_item_enchashment_record_create_time, item.getCreateTime());
                    holder.setText(R.id.tv_item_enchashment_record_alipay_account, "支付宝账号  " + item.getAlipayAccount());
                    TextView statusTv = holder.getChildView(R.id.tv_item_enchashment_record_status);
                    statusTv.setText(item.getStatus());
                    // Only the exact status text "成功" gets the red background, and every other
                    // status gets the gray one.
                    if (item.getStatus().equals("成功")) {
                        statusTv.setBackgroundResource(R.drawable.solid_red_coner_5);
                    } else {
                        statusTv.setBackgroundResource(R.drawable.solid_gray3_coner_5);
                    }
                }
            };
            mListView.setAdapter(mEnchRecordAdapter);
        } else {
            mEnchRecordAdapter.notifyDataSetChanged();
        }
    }

}
