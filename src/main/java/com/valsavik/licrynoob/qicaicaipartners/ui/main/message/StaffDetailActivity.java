/*
 * Shows one staff member's profile and pages through the client companies linked to them, using
 * three POST requests queued on the shared Volley queue in ApiManager. initData reads the staff id
 * from the intent, starts the refresh spinner and sends the detail request and the first list
 * request; after that, the pull layout's refresh and load callbacks drive further list requests.
 * mDataStatus and mPage are shared between the triggers and the list callbacks: each trigger sets
 * them before sending, getParams reads mPage from the field, and the response handler uses
 * mDataStatus to decide whether to replace or extend mCompanyList. The star toggle flips the local
 * mStar only after the server answers with code 0, and the icon follows mStar through
 * setStarStatus.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.blankj.utilcode.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.BaseHolder;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.CommonAdapter;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.global.Configuration;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.CompanyBean;
import com.valsavik.licrynoob.qicaicaipartners.model.Customer;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;
import com.valsavik.licrynoob.qicaicaipartners.widget.PullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffDetailActivity extends BaseActivity {

    private ImageView mBackIv;
    private LinearLayout mStarLl;
    private ImageView mStarIv;
    private ImageView mAvatarIv;
    private TextView mNameTv;//员工姓名
    private TextView mNoTv;//员工编号
    private TextView mCompanyNumTv;//所属客户数量
    private PullLayout mPullLayout;
    private ListView mCompanyListView;//所属客户列表
    private TextView mContactHeTv;//联系他

    private long mStaffId;//员工id
    /**
     * Overwritten by the star field of the detail response; setStar only flips between 0 and 1, so
     * any other server value changes neither the toggle nor the icon.
     */
    private int mStar = 0;//星标状态（0--非星标，1--星标）
    /**
     * The list object is never reassigned: it is cleared and appended to in place, the adapter is
     * created with it, and later changes are shown through notifyDataSetChanged.
     */
    private List<CompanyBean> mCompanyList = new ArrayList<>();//公司集合
    private CommonAdapter<CompanyBean> mCompanyAdapter;

    /**
     * Both spans are created once in initData and reused for every row; red marks integral values
     * and green marks money values.
     */
    private ForegroundColorSpan mGreenSpan;
    private ForegroundColorSpan mRedSpan;

    /**
     * Chooses what the list response does: REFRESH replaces the rows, LOAD appends to them.
     */
    private int mDataStatus = PullLayout.REFRESH;//数据状态（1992--刷新，1993--加载）
    /**
     * Page numbers start at 1; a load increments this before sending and the failure paths
     * decrement it again, so a failed load retries the same page next time.
     */
    private int mPage = 1;//页码初始化

    private String TAG = "StaffDetailActivity";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_staff_detail;
    }

    @Override
    protected void initView() {
        mBackIv = byId(R.id.ll_activity_staff_detail_back);
        mStarLl = byId(R.id.ll_activity_staff_detail_star_colleague);
        mStarIv = byId(R.id.iv_activity_staff_detail_star);
        mAvatarIv = byId(R.id.iv_activity_staff_detail_avatar);
        mNameTv = byId(R.id.tv_activity_staff_detail_name);
        mNoTv = byId(R.id.tv_activity_staff_detail_no);
        mCompanyNumTv = byId(R.id.tv_activity_staff_detail_company_num);
        mPullLayout = byId(R.id.pll_activity_staff_detail);
        mCompanyListView = byId(R.id.listview_activity_staff_detail_company);
        mContactHeTv = byId(R.id.tv_activity_staff_detail_contact);
    }

    @Override
    protected void initData() {
        mGreenSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorGreen));
        mRedSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorRed));

        // Falls back to 0 when the extra is absent; open() always supplies it under the same key.
        mStaffId = getIntent().getLongExtra("staffId", 0);

        //设置刷新进度
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        // Starts the spinner for the first load; only the getCompanyList callbacks turn it off,
        // not the detail request.
        mPullLayout.setRefreshing(true);

        //获取员工详情
        getStaffDetail();

        //获取所属客户（公司）列表
        getCompanyList();

    }

    @Override
    protected void initEvent() {
        //返回
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //星同事
        mStarLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStar();
            }
        });

        //下拉刷新
        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over from page 1; old rows stay visible until the response
                // arrives, because the clear happens in the success listener.
                mDataStatus = PullLayout.REFRESH;//刷新
                mPage = 1;
                getCompanyList();
            }
        });

        //上拉加载
        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Example: after the first page, mPage is 1; a load sends page 2, and if it fails
                // mPage returns to 1.
                mDataStatus = PullLayout.LOAD;//加载
                mPage++;
                getCompanyList();
            }
        });

        //联系他
        mContactHeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开消息详情界面
                MessageDetailActivity.open(mActivity, mStaffId + "", MessageDetailActivity.STAFF_NORMAL);

            }
        });
    }

    /**
     * 添加或取消星标
     */
    private void setStar() {
        // The request carries only the two ids and no target state, so a code 0 answer is taken to
        // mean the star flipped, and mStar is inverted locally.
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.SET_STAR, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the whole raw response at error level under TAG.
                Log.e(TAG, response);

                JSONObject res;
                try {
                    res = new JSONObject(response);
                    int code = res.getInt("code");

                    // Example: mStar is 0, the server returns code 0, mStar becomes 1, the success
                    // toast shows, and the icon turns yellow.
                    if (code == 0) {
                        if (mStar == 0) {//0--非星标（在此之前）
                            mStar = 1;//1--星标（现在）
                            ToastUtil.showShort("星标成功");
                        } else if (mStar == 1) {//1--星标
                            mStar = 0;//0--非星标
                            ToastUtil.showShort("已取消星标");
                        }

                        setStarStatus();//设置星标状态

                    } else if (code == 1) {
                        ToastUtil.showShort("数据不存在");
                    } else {
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connectivity is checked when the error arrives, so a failure while online gets
                // the generic message.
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
                map.put("customer_id", AccountManager.sUserBean.getId());
                map.put("staff_id", "" + mStaffId);
                // The plain map goes through ApiManager.encryptParams, and the returned map is
                // what gets posted.
                return ApiManager.encryptParams(map);
            }
        };

        ApiManager.sRequestQueue.add(request);
    }

    /**
     * 设置星标状态
     */
    private void setStarStatus() {
        // Values other than 0 and 1 match no case, so the icon keeps whatever it showed before.
        switch (mStar) {
            case 0://0--非星标
                mStarIv.setImageResource(R.drawable.star_gray);
                break;

            case 1://1--星标
                mStarIv.setImageResource(R.drawable.star_yellow);
                break;
        }
    }

    /**
     * 获取所属客户列表
     */
    private void getCompanyList() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.COMPANY_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);

                // Both indicators are stopped whether the request came from a refresh or a load.
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);

                // On refresh the rows are cleared and the adapter notified before parsing, so a
                // refresh whose answer has a nonzero code or bad JSON leaves the list empty.
                if (mDataStatus == PullLayout.REFRESH) {
                    mCompanyList.clear();
                    showCompanyListView();
                }

                JSONObject res;
                try {
                    res = new JSONObject(response);
                    int code = res.getInt("code");

                    if (code == 0) {
                        // A missing or mistyped field in any item throws JSONException, which
                        // skips the count update and the showCompanyListView call below.
                        JSONArray data = res.getJSONArray("data");

                        // An empty data array adds nothing; on a load the page counter stays
                        // advanced.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);

                            CompanyBean companyBean = new CompanyBean();
                            companyBean.setCompanyId(item.getLong("company_id"));
                            companyBean.setCustomerId(item.getLong("customer_id"));
                            companyBean.setFullName(item.getString("fullname"));
                            companyBean.setLogo(item.getString("logo"));
                            companyBean.setPositionCount(item.getLong("position_count"));
                            companyBean.setIntegral(item.getInt("integral"));
                            companyBean.setConsumeTime(item.getString("xiao_time"));
                            companyBean.setConsumeIntegral(item.getInt("xiao_count"));
                            companyBean.setSettledTime(item.getString("createtime"));

                            companyBean.setRechargeIntegral(item.getString("total_integral"));//充值积分
                            companyBean.setLastRechargeMoney(item.getString("month_money"));//上次充值
                            companyBean.setTotalRechargeMoney(item.getString("total_money"));//充值总额
                            companyBean.setContactName(item.getString("contact_name"));//联系人
                            companyBean.setContactPhone(item.getString("contact_phone"));//联系人电话

                            mCompanyList.add(companyBean);
                        }

                        // Counts all rows loaded so far across pages, not a server total; two
                        // pages of 10 rows show (20).
                        mCompanyNumTv.setText("所属客户：("+mCompanyList.size()+")");

                        showCompanyListView();

                    } else {
                        // Only a load rolls back the page; a refresh keeps mPage at 1.
                        if (mDataStatus == PullLayout.LOAD) {
                            mPage--;
                        }
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mDataStatus == PullLayout.LOAD) {
                        mPage--;
                    }
                    // Parse errors use a string resource here, while a nonzero code uses the
                    // literal message above.
                    ToastUtil.showShort(R.string.api_json_error);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same cleanup as the success path; on a failed refresh the existing rows stay,
                // since nothing here clears them.
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                if (mDataStatus == PullLayout.LOAD) {
                    mPage--;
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
                // The body pairs mStaffId with the page number as it stands when getParams runs.
                map.put("customer_id", "" + mStaffId);
                map.put("page", "" + mPage);

                return ApiManager.encryptParams(map);
            }
        };
        // Tagging with the activity lets a cancelAll call on the queue with this tag target this
        // screen's requests.
        request.setTag(mActivity);

        ApiManager.sRequestQueue.add(request);
    }

    /**
     * 展示所属客户列表
     */
    private void showCompanyListView() {
        // The adapter is built on the first call, which can be a refresh with an empty list; later
        // calls only notify it of changes.
        if (mCompanyAdapter == null) {
            mCompanyAdapter = new CommonAdapter<CompanyBean>(mCompanyList, R.layout.item_company_list_staff_detail_2) {
                @Override
                public void convert(BaseHolder holder, int position, CompanyBean item) {
                    //公司logo
                    ImageView logoIv = holder.getChildView(R.id.iv_item_company_list_staff_detail_logo);
                    // Loads the logo with radius 30 and margin 0 on all four corners.
                    Glide.with(mActivity).load(item.getLogo())
                            .bitmapTransform(new RoundedCornersTransformation(mActivity, 30, 0, RoundedCornersTransformation.CornerType.ALL))
                            .into(logoIv);

                    //公司名称
                    holder.setText(R.id.tv_item_company_list_staff_detail_full_name, item.getFullName());

                    //充值积分
                    String totalIntegralPrompt = "充值积分";
                    // The red span covers only the value after the prompt; with a value of 500 the
                    // text is seven characters and characters 4 to 7 are colored.
                    String showTotalIntegral = totalIntegralPrompt + item.getRechargeIntegral();
                    SpannableString spanTotalIntegral = new SpannableString(showTotalIntegral);
                    spanTotalIntegral.setSpan(mRedSpan, totalIntegralPrompt.length(), showTotalIntegral.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_company_list_staff_detail_total_recharge, spanTotalIntegral);

                    //剩余积分
                    String surplusIntegralPrompt = "剩余积分";
                    // Same pattern: the prompt stays default-colored and the integer that follows
                    // is red.
                    String showSurplusIntegral = surplusIntegralPrompt + item.getIntegral();
                    SpannableString spannableStringIntegral = new SpannableString(showSurplusIntegral);
                    spannableStringIntegral.setSpan(mRedSpan, surplusIntegralPrompt.length(), showSurplusIntegral.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_company_list_staff_detail_integral, spannableStringIntegral);

                    //上次充值
                    String lastRechargeMoneyPrompt = "上次充值：";
                    // The span starts at the prompt's length, so the currency sign is green along
                    // with the amount; for 200 it covers characters 5 to 9.
                    String showLastRechargeMoney = lastRechargeMoneyPrompt + "￥" + item.getLastRechargeMoney();
                    SpannableString spanLastMoney = new SpannableString(showLastRechargeMoney);
                    spanLastMoney.setSpan(mGreenSpan, lastRechargeMoneyPrompt.length(), showLastRechargeMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_company_list_staff_detail_last_recharge_money, spanLastMoney);

                    //充值总额
                    String reTotalMoneyPrompt = "充值总额：";
                    String showTotalMoney = reTotalMoneyPrompt +"￥"+item.getTotalRechargeMoney();
                    SpannableString spanTotalMoney = new SpannableString(showTotalMoney);
                    spanTotalMoney.setSpan(mGreenSpan, reTotalMoneyPrompt.length(), showTotalMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_company_list_staff_detail_total_recharge_money, spanTotalMoney);

                    //职位数
                    String positionCountPrompt = "职位数：";
                    String positionCountShow = positionCountPrompt + item.getPositionCount();
                    SpannableString positionCountSpan = new SpannableString(positionCountShow);
                    // A new span is made for each row, and INCLUSIVE_EXCLUSIVE lets text inserted
                    // at the start of the value take the color too, unlike the shared
                    // EXCLUSIVE_EXCLUSIVE spans above.
                    ForegroundColorSpan positionCountFcs = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorGreen));
                    positionCountSpan.setSpan(positionCountFcs, positionCountPrompt.length(), positionCountShow.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_company_list_staff_detail_position_count, positionCountSpan);

                    //入住时间、上次消费
                    holder.setText(R.id.tv_item_company_list_staff_detail_settled_time, "入住时间：" + item.getSettledTime());
                    holder.setText(R.id.tv_item_company_list_staff_detail_consume_time, "上次消费：" + item.getConsumeTime());

                    //联系人及电话
                    holder.setText(R.id.tv_item_company_list_staff_detail_contact_name, item.getContactName());
                    holder.setText(R.id.tv_item_company_list_staff_detail_phone, item.getContactPhone());
                }
            };

            mCompanyListView.setAdapter(mCompanyAdapter);
        } else {
            mCompanyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取员工详情
     */
    private void getStaffDetail() {
        // Fills the header from the staff detail and records the staff as a message contact.
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.STAFF_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject res;
                try {
                    res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        JSONObject data = res.getJSONObject("data");

                        //员工头像
                        String avatar = data.getString("staff_image");
                        // The avatar is circle-cropped; the same URL is reused for the Customer
                        // entry below.
                        Glide.with(mActivity).load(avatar).bitmapTransform(new CropCircleTransformation(mActivity)).into(mAvatarIv);

                        //员工姓名
                        String name = data.getString("staff_nicename");
                        mNameTv.setText(name);

                        //员工编号
                        mNoTv.setText("员工编号：" + data.getString("staff_unid"));

                        //星标状态
                        mStar = data.getInt("star");
                        setStarStatus();


                        //添加到客户（消息）列表
                        Customer customer = new Customer();
                        customer.setId(mStaffId + "");
                        customer.setAvatar(avatar);
                        customer.setName(name);
                        customer.setType("4");

                        AccountManager.sCustomerList.add(customer);

                    } else {
                        // Nonzero codes leave the header fields at their layout defaults.
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; no toast is shown.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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

                // Sends the logged-in user's id with the staff id, the same pair that setStar
                // uses.
                map.put("customer_id", AccountManager.sUserBean.getId() + "");
                map.put("staff_id", "" + mStaffId);

                return ApiManager.encryptParams(map);
            }
        };
        request.setTag(mActivity);

        ApiManager.sRequestQueue.add(request);
    }

    /**
     * 打开当前页
     *
     * @param context 上下文
     * @param staffId 员工id
     */
    public static void open(Context context, long staffId) {
        // Stores the id under "staffId", the key initData reads with a default of 0.
        Intent intent = new Intent(context, StaffDetailActivity.class);
        intent.putExtra("staffId", staffId);
        context.startActivity(intent);
    }
}
