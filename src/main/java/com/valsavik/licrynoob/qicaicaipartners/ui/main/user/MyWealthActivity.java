/*
 * Shows the user's withdrawable and frozen commission balances above a paged list of commission
 * records, and offers a withdraw action. The flow starts in initData, which turns on the refresh
 * spinner and fetches page 1. A swipe refresh resets to page 1 in REFRESH mode, and a load-more
 * advances the page in LOAD mode; both call getCommissionData. Its response callback reads
 * mDataStatus to decide whether to clear the shared record list and whether to roll the page back
 * on failure, then showCommissionListView binds or refreshes the adapter. The withdraw button
 * first asks the server whether Alipay is bound, then opens either the withdrawal screen or a
 * prompt popup that leads to the binding flow.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.user;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.BaseHolder;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.CommonAdapter;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.global.Configuration;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.CommissionRecordBean;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;
import com.valsavik.licrynoob.qicaicaipartners.widget.PullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWealthActivity extends BaseActivity {

    private LinearLayout mBackLl;
    private TextView mTopBarTitleTv;
    private TextView mOperateTv;
    private TextView mCashAmountTv;//可提现金额
    private TextView mFrozenAmountTv;//冻结金额
    private ListView mListView;
    private PullLayout mPullLayout;

    private PopupWindow mBindAlipayPopwindow;
    /**
     * The adapter holds this same list instance, so rows are changed here in place and then the
     * adapter is notified; the list is never replaced.
     */
    private List<CommissionRecordBean> mCommRecordList = new ArrayList<>();
    private CommonAdapter<CommissionRecordBean> mCommRecordAdapter;
    /**
     * A single red span instance shared by every row's recharge and commission texts; it is
     * created in initData, before the first request, so it exists by the time rows are bound.
     */
    private ForegroundColorSpan mRedFcs;

    /**
     * Mode of the latest request, REFRESH or LOAD. The callbacks read it when the response
     * arrives, not when the request was sent, so they act on whichever mode was set last.
     */
    private int mDataStatus = PullLayout.REFRESH;
    /**
     * 1-based page number sent as the "page" parameter; it is only incremented by load-more and
     * reset to 1 by refresh.
     */
    private int mPage = 1;

    private String TAG = "MyWealthActivity";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_wealth;
    }

    @Override
    protected void initView() {
        mBackLl = byId(R.id.ll_layout_top_bar_back_back);
        mTopBarTitleTv = byId(R.id.tv_layout_top_bar_back_title);
        mTopBarTitleTv.setText(getString(R.string.user_wealth));
        mOperateTv = byId(R.id.tv_layout_top_bar_back_operate);
        mOperateTv.setText(getString(R.string.enchashment));
        mOperateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorGreen));
        mCashAmountTv = byId(R.id.tv_activity_my_wealth_cash_amount);
        mFrozenAmountTv = byId(R.id.tv_activity_my_wealth_frozen_amount);
        mPullLayout = byId(R.id.pl_activity_my_wealth);
        mListView = byId(R.id.lv_activity_my_wealth);
    }

    @Override
    protected void initData() {
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        // Shows the spinner for the first load; both response callbacks turn it off again.
        mPullLayout.setRefreshing(true);
        mRedFcs = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorRed));
        getCommissionData();
    }

    @Override
    protected void initEvent() {
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mOperateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBindAlipay();
            }
        });
        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging, so the next response clears the list before adding
                // page 1.
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                getCommissionData();
            }
        });
        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mDataStatus = PullLayout.LOAD;
                // Incremented before the request because getParams reads mPage when Volley builds
                // the body; every failure path in getCommissionData undoes this.
                mPage++;
                getCommissionData();
            }
        });
    }

    /**
     * 检测是否已经绑定了支付宝
     */
    private void checkBindAlipay() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.CHECK_ALI, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.e(TAG, response);
                DialogUtil.hideProgress();
                try {
                    JSONObject object = new JSONObject(response);
                    // Code 0 opens the withdrawal screen and code 1 shows the bind prompt; any
                    // other code leaves the screen unchanged.
                    switch (object.getInt("code")) {
                        case 0://已绑定
                            startActivity(new Intent(mActivity, EnchashmentActivity.class));
                            break;
                        case 1://未绑定
                            showBindAlipayPopWindow();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(R.string.api_json_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgress();
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The customer id comes from the static logged-in user in AccountManager, which
                // must already be set when the request body is built.
                map.put("customer_id", "" + AccountManager.sUserBean.getId());
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    /**
     * 展示绑定支付宝弹窗
     */
    private void showBindAlipayPopWindow() {
        // Acts as a toggle: a visible popup is dismissed, otherwise a fresh view and PopupWindow
        // are built and shown, replacing any earlier instance.
        if (mBindAlipayPopwindow != null && mBindAlipayPopwindow.isShowing()) {
            mBindAlipayPopwindow.dismiss();
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_prompt_popwindow, null, false);
            TextView textTv = view.findViewById(R.id.tv_layout_prompt_popwindow_text);
            textTv.setText(getString(R.string.bind_alipay_prompt));
            TextView goBindTv = view.findViewById(R.id.tv_layout_prompt_popwindow_operate);
            goBindTv.setText(getString(R.string.go_bind_alipay));
            goBindTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before starting the bind screen so it is not left
                    // over this activity.
                    mBindAlipayPopwindow.dismiss();
                    startActivity(new Intent(mActivity, BindAlipayFirstActivity.class));
                }
            });
            // MATCH_PARENT in both dimensions makes the prompt an overlay covering the whole
            // window.
            mBindAlipayPopwindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mBindAlipayPopwindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            // Any touch on the overlay dismisses it; returning false leaves the event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mBindAlipayPopwindow != null && mBindAlipayPopwindow.isShowing()) {
                        mBindAlipayPopwindow.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 获取佣金数据
     */
    private void getCommissionData() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.GET_TI_CHENG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both indicators are stopped first, whatever the outcome, so neither spinner
                // keeps running after a reply.
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                // In REFRESH mode the old rows are cleared and the adapter is notified before
                // parsing, so a failed refresh leaves an empty list rather than stale rows.
                if (mDataStatus == PullLayout.REFRESH) {
                    mCommRecordList.clear();
                    showCommissionListView();
                }
                try {
                    JSONObject object = new JSONObject(response);
                    switch (object.getInt("code")) {
                        case 0:
                            // Per the field comments, money1 is shown as the withdrawable amount
                            // and money2 as the frozen amount; the balances are rewritten on every
                            // successful page, including load-more pages.
                            JSONObject dataObj = object.getJSONObject("data");
                            mCashAmountTv.setText("可提现金额￥" + dataObj.getString("money1"));
                            mFrozenAmountTv.setText("￥" + dataObj.getString("money2"));
                            JSONArray commRecordArray = dataObj.getJSONArray("list");
                            // Each record is appended, so in LOAD mode new rows follow the rows
                            // already shown.
                            for (int i = 0; i < commRecordArray.length(); i++) {
                                JSONObject recordObj = commRecordArray.getJSONObject(i);
                                CommissionRecordBean crb = new CommissionRecordBean();
                                crb.setAvatar(recordObj.getString("logo"));
                                crb.setCompanyName(recordObj.getString("fullname"));
                                crb.setRechargeAmount(recordObj.getDouble("total_price"));
                                crb.setCommissionAmount(recordObj.getDouble("money"));
                                crb.setCustomerType(recordObj.getString("type"));
                                crb.setCreateTime(recordObj.getString("create_time"));
                                crb.setPhone(recordObj.getString("contact_phone"));
                                mCommRecordList.add(crb);
                            }
                            showCommissionListView();
                            break;
                        default:
                            // A non-zero code on load-more undoes the increment, so the next
                            // load-more asks for the same page again; for example, page 2 becomes
                            // 3, the reply fails, and mPage returns to 2.
                            if (mDataStatus == PullLayout.LOAD) {
                                mPage--;
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The page is rolled back on a parse error as well.
                    if (mDataStatus == PullLayout.LOAD) {
                        mPage--;
                    }
                    ToastUtil.showShort(R.string.api_json_error);
                    Log.e(TAG, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                // Same rollback for network errors; refresh needs none because it always restarts
                // from page 1.
                if (mDataStatus == PullLayout.LOAD) {
                    mPage--;
                }
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("customer_id", "" + AccountManager.sUserBean.getId());
                // mPage is read here, when the body is built, which is why callers change it
                // before queueing the request.
                map.put("page", "" + mPage);
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    /**
     * 展示佣金记录列表
     */
    private void showCommissionListView() {
        // The adapter is created once, on the first call, and bound to the shared list; later
        // calls only notify it of changes.
        if (mCommRecordAdapter == null) {
            mCommRecordAdapter = new CommonAdapter<CommissionRecordBean>(mCommRecordList, R.layout.item_commission_record_list) {
                @Override
                public void convert(BaseHolder holder, int position, CommissionRecordBean item) {
                    ImageView avatarIv = holder.getChildView(R.id.iv_item_commission_record_list_avatar);
                    Glide.with(mActivity).load(item.getAvatar()).bitmapTransform(new CropCircleTransformation(mActivity)).into(avatarIv);
                    holder.setText(R.id.tv_item_commission_record_list_company_name, item.getCompanyName());

                    String rechargePrompt = "充值";
                    // Only the part after the two-character prefix is red; for an amount of 100.0
                    // the text is "充值￥100.0", with the span running from index 2 to the end.
                    String rechargeShow = rechargePrompt + "￥" + item.getRechargeAmount();
                    SpannableString rechargeSpan = new SpannableString(rechargeShow);
                    rechargeSpan.setSpan(mRedFcs, rechargePrompt.length(), rechargeShow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_commission_record_list_recharge, rechargeSpan);

                    // Only the signed amount is red and the trailing unit stays in the default
                    // color; for 12.5 the text is "+12.5元", with the span covering indices 0 to 5.
                    String commissionPrompt = "+" + item.getCommissionAmount();
                    String commissionShow = commissionPrompt + "元";
                    SpannableString commmissionSpan = new SpannableString(commissionShow);
                    commmissionSpan.setSpan(mRedFcs, 0, commissionPrompt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_commission_record_list_commission, commmissionSpan);

                    holder.setText(R.id.tv_item_commission_record_list_create_time, item.getCreateTime());
                    holder.setText(R.id.tv_item_commission_record_list_phone, item.getPhone());
                }
            };
            mListView.setAdapter(mCommRecordAdapter);
        } else {
            mCommRecordAdapter.notifyDataSetChanged();
        }
    }
}
