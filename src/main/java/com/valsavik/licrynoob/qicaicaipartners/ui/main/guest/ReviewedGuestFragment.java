/*
 * Shows a paged, pull-to-refresh list of guest companies fetched by a POST request, with
 * bottom-sheet pickers for sort and category and EventBus events that force a reload. initView
 * binds the views, initData registers for events and starts the first fetch, and initEvent wires
 * the pickers and the pull gestures. Every trigger first sets mDataStatus, mPage and mSort, then
 * calls getData. The Volley callbacks read those same fields to decide whether to replace or
 * append rows and whether to step the page back. showListView builds the adapter once over the
 * shared mGuestBeanList and afterwards only notifies it of changes.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.guest;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.BaseHolder;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.CommonAdapter;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseFragment;
import com.valsavik.licrynoob.qicaicaipartners.event.UpdateGuestListEvent;
import com.valsavik.licrynoob.qicaicaipartners.event.UpdateGuestSearchConditionEvent;
import com.valsavik.licrynoob.qicaicaipartners.global.Configuration;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.GuestBean;
import com.valsavik.licrynoob.qicaicaipartners.util.DisplayUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;
import com.valsavik.licrynoob.qicaicaipartners.widget.ListBottomDialog;
import com.valsavik.licrynoob.qicaicaipartners.widget.PullLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all list state in fields rather than passing it between calls, so the request callbacks
 * see whatever values the most recent trigger left behind.
 */
public class ReviewedGuestFragment extends BaseFragment {

    private static final int REQUEST_CODE_SEARCH = 1;

    private FrameLayout mSortFrameLayout;
    private TextView mSortTextView;
    private FrameLayout mCategoryFrameLayout;
    private TextView mCategoryTextView;
    private PullLayout mPullLayout;
    private ListView mListView;
    private CommonAdapter<GuestBean> mAdapter;
    /**
     * The adapter keeps this exact list object, so it is cleared and appended in place and never
     * reassigned; replacing it would leave the adapter showing a stale list.
     */
    private List<GuestBean> mGuestBeanList = new ArrayList<>();

    private String[] mSortArray;
    private String[] mCategoryArray;

    /**
     * Records which gesture started the pending request (REFRESH or LOAD); the response and error
     * callbacks read it to choose between clearing and appending rows and to decide whether mPage
     * must be rolled back.
     */
    private int mDataStatus = PullLayout.REFRESH;
    /**
     * A page number starting at 1 and sent as "page". Load-more increments it before the request
     * and every failure path decrements it, so after page 2 loads, a pull-up sends 3 and an error
     * puts it back to 2 for the next try.
     */
    private int mPage = 1;
    /**
     * The last keyword given to getData; only load-more passes it back in, so paging stays within
     * the same search while refresh, sort and category start over with an empty keyword.
     */
    private String mSearchContent = "";
    /**
     * One "sort" value shared by both pickers: a sort choice stores its index directly, while a
     * category choice stores index plus 3, so category entry 1 sends 4 and either choice replaces
     * the other.
     */
    private int mSort;

    /**
     * One span instance per colour, created in initData and reused for every row the adapter
     * binds.
     */
    private ForegroundColorSpan mGreenSpan;
    private ForegroundColorSpan mRedSpan;

    //日志标签
    private String TAG = "ReviewedGuestFragment";

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_reviewed_guest;
    }

    /**
     * The views looked up here are used by initData and initEvent with no null checks, so each id
     * must exist in the inflated layout.
     */
    @Override
    protected void initView() {
        mSortFrameLayout = byId(R.id.fl_fragment_reviewed_guest_sort);
        mSortTextView = byId(R.id.tv_fragment_reviewed_guest_sort);
        mCategoryFrameLayout = byId(R.id.fl_fragment_reviewed_guest_category);
        mCategoryTextView = byId(R.id.tv_fragment_reviewed_guest_category);
        mPullLayout = byId(R.id.pl_fragment_reviewed_guest);
        mListView = byId(R.id.lv_fragment_reviewed_guest);
    }

    /**
     * Shows the spinner before the first fetch so that the response or error callback can hide it;
     * mDataStatus and mPage already default to REFRESH and 1, and the event registration is paired
     * with unregister in onDestroy.
     */
    @Override
    protected void initData() {
        //注册EventBus事件
        EventBus.getDefault().register(this);

        //设置列表刷新时各个刷新图标的颜色
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        //启动刷新
        mPullLayout.setRefreshing(true);

        //加载分类条件的数组
        mSortArray = getResources().getStringArray(R.array.sort_array);
        // These arrays drive the labels, and the dialogs index them by the clicked position, which
        // works because the dialogs list the same two array resources.
        mCategoryArray = getResources().getStringArray(R.array.category_array);

        //初始化筛选与分类条件
        mSortTextView.setText(mSortArray[0]);
        mCategoryTextView.setText(mCategoryArray[0]);
        // Zero matches the first sort label shown just above.
        mSort = 0;

        //设置文本字体颜色
        mGreenSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorGreen));
        // Colours are resolved through mActivity, so this runs only once the fragment has its host
        // activity.
        mRedSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorRed));

        //获取数据
        getData("");
    }

    /**
     * Both pickers and both pull gestures end in getData; they differ only in how they set the
     * state fields beforehand.
     */
    @Override
    protected void initEvent() {
        //设置筛选按钮点击事件
        mSortFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        //设置分类按钮点击事件
        mCategoryFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });

        /***************************设置下拉刷新*******************************/
        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Pull-down resets to page 1 and calls getData with an empty keyword, so a refresh
            // after a search shows the list without that filter.
            @Override
            public void onRefresh() {
                //操作状态为下拉刷新
                mDataStatus = PullLayout.REFRESH;
                //页码恢复为1
                mPage = 1;
                //重新获取数据
                getData("");
            }
        });

        /***************************设置上拉加载*******************************/
        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            // Pull-up keeps the stored keyword; if the request fails, the callbacks undo the
            // increment.
            @Override
            public void onLoad() {
                //操作状态为上拉加载
                mDataStatus = PullLayout.LOAD;
                //页码加1
                mPage++;
                //重新获取数据，保留搜索内容
                getData(mSearchContent);
            }
        });
    }

    /*************************EventBus事件****************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSearchConditionEvent(UpdateGuestSearchConditionEvent event) {
        //启动刷新
        mPullLayout.setRefreshing(true);
        //初始化数据
        mSort = 0;
        // Both labels go back to their first entries because mSort, the one value both pickers
        // write, is reset to 0.
        mSortTextView.setText(mSortArray[0]);
        mCategoryTextView.setText(mCategoryArray[0]);
        mDataStatus = PullLayout.REFRESH;
        // REFRESH with page 1 makes the response clear the list, and the event's search condition
        // becomes mSearchContent, so later load-more pages keep that search.
        mPage = 1;
        //获取数据
        getData(event.getSearchCondition());
    }

    /*************************EventBus事件****************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateGuestEvent(UpdateGuestListEvent event) {
        //启动刷新
        mPullLayout.setRefreshing(true);
        //初始化数据
        mSort = 0;
        // Same reset as the search event, but the reload is sent with no keyword.
        mSortTextView.setText(mSortArray[0]);
        mCategoryTextView.setText(mCategoryArray[0]);
        mDataStatus = PullLayout.REFRESH;
        mPage = 1;
        //获取数据
        getData("");
    }

    /**
     * Unregisters before the superclass teardown so no event handler runs against views that are
     * being destroyed.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Clears the rows in place; the adapter still holds this same list object.
        if (mGuestBeanList != null) {
            mGuestBeanList.clear();
        }
    }

    /**
     * 加载网络数据资源
     */
    private void getData(final String searchContent) {
        // Stored before the request is queued, so a load-more started later reuses this keyword.
        mSearchContent = searchContent;
        // Volley delivers both listeners on the main thread, which lets them touch views and
        // fields directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.COMPANY_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        // Both indicators are stopped whichever gesture started the request, since
                        // only one of them is showing at a time.
                        mPullLayout.setRefreshing(false);
                        mPullLayout.setLoading(false);
                        //下拉刷新时清空列表
                        if (mDataStatus == PullLayout.REFRESH) {
                            // On a refresh the old rows are removed before the reply is parsed, so
                            // page-1 rows replace the list instead of being appended after it.
                            mGuestBeanList.clear();
                            showListView();
                        }
                        try {
                            JSONObject responseJSONObject = new JSONObject(response);
                            // Only code 0 is treated as success; any other code leaves the list as
                            // the branch above set it and shows the request-error toast.
                            switch (responseJSONObject.getInt("code")) {
                                case 0:
                                    JSONArray jsonArray = responseJSONObject.getJSONArray("data");
                                    // Each element must carry all fourteen keys, because getString
                                    // throws JSONException on a missing key. That jumps to the
                                    // catch, and any rows added earlier in this loop stay in the
                                    // list.
                                    for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                        //获取详情数据
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        GuestBean guestBean = new GuestBean();
                                        guestBean.setCompanyId(jsonObject.getString("company_id"));
                                        guestBean.setCustomerId(jsonObject.getString("customer_id"));
                                        guestBean.setCompanyLogo(jsonObject.getString("logo"));
                                        guestBean.setCompanyName(jsonObject.getString("fullname"));
                                        guestBean.setPayCount(jsonObject.getString("xiao_count"));
                                        guestBean.setOddIntegral(jsonObject.getString("integral"));
                                        guestBean.setPostCount(jsonObject.getString("position_count"));
                                        guestBean.setConsumeTime(jsonObject.getString("xiao_time"));
                                        guestBean.setCreateTime(jsonObject.getString("createtime"));
                                        guestBean.setRechargeTotalMoney(jsonObject.getString("total_money"));
                                        guestBean.setLastRechargeMoney(jsonObject.getString("month_money"));
                                        guestBean.setContactName(jsonObject.getString("contact_name"));
                                        guestBean.setContactPhone(jsonObject.getString("contact_phone"));
                                        guestBean.setTotalIntegral(jsonObject.getString("total_integral"));
                                        //加入列表
                                        mGuestBeanList.add(guestBean);
                                    }
                                    //显示列表
                                    showListView();
                                    // showListView runs once after the whole page has been
                                    // appended, not once per row.
                                    break;
                                default:
                                    // Steps the page back so the next pull-up asks for the same
                                    // page again; refreshes leave the page at 1.
                                    if (mDataStatus == PullLayout.LOAD) {
                                        mPage--;
                                    }
                                    ToastUtil.showShort(R.string.api_request_error);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures roll back the page the same way as a nonzero code.
                            if (mDataStatus == PullLayout.LOAD) {
                                mPage--;
                            }
                            ToastUtil.showShort(R.string.api_json_error);
                            Log.e(TAG, e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //关闭刷新加载
                        mPullLayout.setRefreshing(false);
                        mPullLayout.setLoading(false);
                        // On a network error the list is not cleared even for a refresh, so the
                        // rows already shown stay on screen.
                        if (mDataStatus == PullLayout.LOAD) {
                            mPage--;
                        }
                        //提示信息
                        ToastUtil.showShort(R.string.api_net_error);
                    }
                }) {
            //在这里设置需要post的参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, so mSort and mPage are read
                // at send time, not at the moment getData was called.
                Map<String, String> params = new HashMap<>();
                // Needs AccountManager.sUserBean to be set; if it is null, building the body
                // throws.
                params.put("customer_id", AccountManager.sUserBean.getId());
                params.put("sort", "" + mSort);
                // The keyword is sent only when it is non-empty, so empty or null omits the
                // parameter entirely.
                if (!TextUtils.isEmpty(searchContent)) {
                    params.put("keyword", searchContent);
                }
                params.put("page", "" + mPage);
                Log.e(TAG, params.toString());
                //返回加密后的数据
                return ApiManager.encryptParams(params);
            }
        };
        //设置网络请求超时时间与重试次数
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //执行请求
        ApiManager.sRequestQueue.add(stringRequest);
    }

    /**
     * 给客户列表填充数据
     */
    private void showListView() {
        //判断mAdapter是否为null
        if (mAdapter == null) {
            //如果为null，则实例化
            mAdapter = new CommonAdapter<GuestBean>(mGuestBeanList, R.layout.item_reviewed_guest) {
                // Called for each visible row; it rebinds every field and replaces the click
                // listener, because recycled row views still hold the previous item's values.
                @Override
                public void convert(BaseHolder holder, int position, final GuestBean item) {
                    ImageView logoIv = holder.getChildView(R.id.iv_item_reviewed_guest_logo);
                    // The cast requires the logo's parent in item_reviewed_guest to be a
                    // LinearLayout; the image is then forced to an 80dp square before Glide loads
                    // it.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) logoIv.getLayoutParams();
                    lp.width = (int) DisplayUtil.dpToPx(mActivity, 80);
                    lp.height = lp.width;
                    logoIv.setLayoutParams(lp);
                    //加载圆角图标
                    Glide.with(mFragment).load(item.getCompanyLogo())
                            .bitmapTransform(new RoundedCornersTransformation(mActivity, 30, 0, RoundedCornersTransformation.CornerType.ALL))
                            .into(logoIv);
                    //标题
                    holder.setText(R.id.tv_item_reviewed_guest_company_name, item.getCompanyName());
                    //总积分
                    String totalIntegralPrompt = "充值积分";
                    // The red span runs from the end of the four-character prompt to the end of
                    // the string, so only the number is coloured; for a value of "120" that is the
                    // range 4 to 7.
                    String showTotalIntegral = totalIntegralPrompt + item.getTotalIntegral();
                    SpannableString spanTotalIntegral = new SpannableString(showTotalIntegral);
                    spanTotalIntegral.setSpan(mRedSpan, totalIntegralPrompt.length(), showTotalIntegral.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_reviewed_guest_total_integral, spanTotalIntegral);
                    //剩余积分
                    String surplusIntegralPrompt = "剩余积分";
                    String showSurplusIntegral = surplusIntegralPrompt + item.getOddIntegral();
                    SpannableString spannableStringIntegral = new SpannableString(showSurplusIntegral);
                    spannableStringIntegral.setSpan(mRedSpan, surplusIntegralPrompt.length(), showSurplusIntegral.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_reviewed_guest_integral, spannableStringIntegral);
                    //上次充值
                    String lastRechargeMoneyPrompt = "上次充值：";
                    // The prompt has five characters including the colon, so the green span starts
                    // at the currency sign and covers the sign plus the amount.
                    String showLastRechargeMoney = lastRechargeMoneyPrompt + "￥" + item.getLastRechargeMoney();
                    SpannableString spanLastMoney = new SpannableString(showLastRechargeMoney);
                    spanLastMoney.setSpan(mGreenSpan, lastRechargeMoneyPrompt.length(), showLastRechargeMoney.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_reviewed_guest_last_recharge_money, spanLastMoney);
                    //充值总额
                    String reTotalMoneyPrompt = "充值总额：";
                    String showTotalMoney = reTotalMoneyPrompt + "￥" + item.getRechargeTotalMoney();
                    SpannableString spanTotalMoney = new SpannableString(showTotalMoney);
                    spanTotalMoney.setSpan(mGreenSpan, reTotalMoneyPrompt.length(), showTotalMoney.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_reviewed_guest_total_recharge_money, spanTotalMoney);
                    //已发职位
                    String post = getString(R.string.guest_post, item.getPostCount());
                    SpannableString spannableStringPost = new SpannableString(post);
                    // Uses a fixed start offset of 4, so it assumes the formatted guest_post text
                    // begins with a four-character prefix before the count.
                    spannableStringPost.setSpan(mGreenSpan, 4, post.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_reviewed_guest_post, spannableStringPost);
                    //消费记录
                    holder.setText(R.id.tv_item_reviewed_guest_consume,
                            getString(R.string.guest_consume, item.getConsumeTime()));
                    //入驻时间
                    holder.setText(R.id.tv_item_reviewed_guest_create,
                            getString(R.string.guest_create, item.getCreateTime()));
                    //联系姓名
                    holder.setText(R.id.tv_item_reviewed_guest_name, item.getContactName());
                    //联系方式
                    holder.setText(R.id.tv_item_reviewed_guest_phone, item.getContactPhone());
                    //给列表整体布局设置点击事件
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the detail screen keyed by the row's customer id, not its
                            // company id.
                            Intent intent = new Intent(mActivity, GuestDetailActivity.class);
                            intent.putExtra("customer_id", item.getCustomerId());
                            startActivity(intent);
                        }
                    });
                }
            };
            // The adapter is attached only once; later calls take the notify branch because the
            // adapter already reads mGuestBeanList directly.
            mListView.setAdapter(mAdapter);
        } else {
            //如果不为null，刷新列表数据
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 弹出筛选面板
     */
    private void showSortDialog() {
        // Builds a new dialog on every tap; the clicked position indexes mSortArray and is stored
        // as the sort value unchanged.
        final ListBottomDialog sortDialog = new ListBottomDialog();
        sortDialog.setStringList(Arrays.asList(getResources().getStringArray(R.array.sort_array)));
        sortDialog.setOnItemClickListener(new ListBottomDialog.OnItemClickListener() {
            @Override
            public void onClick(int position, String item) {
                sortDialog.dismiss();

                //启动刷新
                mPullLayout.setRefreshing(true);
                //记录选中的排序值
                mSort = position;
                //填充排序文字、操作状态标记、页码
                mSortTextView.setText(mSortArray[position]);
                // REFRESH with page 1 makes the reply replace the list, and getData is called with
                // an empty keyword, so any active search is dropped.
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                //加载数据
                getData("");
            }
        });
        // Showing the dialog through the child fragment manager ties it to this fragment's
        // lifecycle.
        sortDialog.show(getChildFragmentManager(), "BaseBottomDialog");
    }

    /**
     * 弹出分类面板
     */
    private void showCategoryDialog() {
        // Works like the sort dialog, except that the chosen position is stored as position plus
        // 3; category entry 0 sends sort 3.
        final ListBottomDialog categoryDialog = new ListBottomDialog();
        categoryDialog.setStringList(Arrays.asList(getResources().getStringArray(R.array.category_array)));
        categoryDialog.setOnItemClickListener(new ListBottomDialog.OnItemClickListener() {
            @Override
            public void onClick(int position, String item) {
                categoryDialog.dismiss();

                //启动刷新
                mPullLayout.setRefreshing(true);
                //记录选中的category值
                mSort = position + 3;
                //填充分类文字、操作状态标记、页码
                mCategoryTextView.setText(mCategoryArray[position]);
                // The sort label is left as it was, although mSort now holds the category value.
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                //加载数据
                getData("");
            }
        });
        // Uses the same tag as the sort dialog.
        categoryDialog.show(getChildFragmentManager(), "BaseBottomDialog");
    }
}
