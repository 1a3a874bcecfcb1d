/*
 * Shows a paged list of subordinate staff and at most one superior, fetched by a POST request
 * whose parameters carry the page, the sort id and an optional keyword. The initial load,
 * pull-to-refresh, load-more, the two sort dialogs and the search result all set shared state
 * (mDataStatus, mPage, mCurrentSortId, mKeyWord) before calling getStaffListData. getParams reads
 * that state when Volley builds the request body, and the response callbacks read mDataStatus
 * again. A refresh clears the list before parsing, while a load appends to it. showStaffListView
 * builds the adapter on its first call and afterwards only notifies it.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.message;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.valsavik.licrynoob.qicaicaipartners.model.SortBean;
import com.valsavik.licrynoob.qicaicaipartners.model.StaffBean;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;
import com.valsavik.licrynoob.qicaicaipartners.widget.ListBottomDialog;
import com.valsavik.licrynoob.qicaicaipartners.widget.PullLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffListActivity extends BaseActivity {
    private LinearLayout mBackLl;
    private TextView mTopBarTitleTv;
    private TextView mOperateTv;
    private LinearLayout mSortOneLl;
    private TextView mSortOneTv;
    private LinearLayout mSortTwoLl;
    private TextView mSortTwoTv;
    private PullLayout mPullLayout;
    private ListView mStaffListView;
    private ImageView mSearchIv;
    private LinearLayout mSuperiorLl;
    private ImageView mSuperiorAvatarIv;
    private TextView mSuperiorNameTv;
    private TextView mSuperiorNoTv;

    /**
     * Filled from string-array resources in initSortData; index 0 is the label shown as the
     * default choice.
     */
    private String[] mSortOneArray;
    private String[] mSortTwoArray;
    /**
     * Built in the same order as the matching string arrays, so a dialog position indexes both the
     * array and this list to get the sort id.
     */
    private List<SortBean> mSortBeanOneList = new ArrayList<>();
    private List<SortBean> mSortBeanTwoList = new ArrayList<>();
    private List<StaffBean> mStaffBeanList = new ArrayList<>();

    private CommonAdapter<StaffBean> mStaffAdapter;

    /**
     * Taken from the first up_list entry of a successful response and passed on when the superior
     * row is clicked.
     */
    private long mSuperiorId;
    /**
     * Either PullLayout.REFRESH or PullLayout.LOAD; it decides whether a response clears or
     * appends, and whether a failure rolls mPage back.
     */
    private int mDataStatus = PullLayout.REFRESH;
    /**
     * Page number starting at 1; load-more increments it before the request and every failure path
     * decrements it again.
     */
    private int mPage = 1;
    /**
     * Null until a search result sets it; pull-to-refresh sets it to "", and the sort dialogs
     * leave it unchanged, so changing the sort after a search still filters by the keyword.
     */
    private String mKeyWord;
    /**
     * One id shared by both sort dialogs: whichever dialog was used last decides the sort
     * parameter, and the other dialog's label is not reset.
     */
    private long mCurrentSortId;

    /**
     * Matched in onActivityResult to pick up the search screen's keyword.
     */
    private static final int REQUEST_CODE_SEARCH = 1;

    private String TAG = "StaffListActivity";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_staff_list;
    }

    @Override
    protected void initView() {
        mBackLl = byId(R.id.ll_layout_top_bar_back_back);
        mTopBarTitleTv = byId(R.id.tv_layout_top_bar_back_title);
        mTopBarTitleTv.setText(getString(R.string.staff_list));
        mOperateTv = byId(R.id.tv_layout_top_bar_back_operate);
        mOperateTv.setText(R.string.star_colleague);
        mSortOneLl = byId(R.id.ll_activity_staff_list_sort_one);
        mSortOneTv = byId(R.id.tv_activity_staff_list_sort_one_title);
        mSortTwoLl = byId(R.id.ll_activity_staff_list_sort_two);
        mSortTwoTv = byId(R.id.tv_activity_staff_list_sort_two_title);
        mPullLayout = byId(R.id.pll_activity_staff_list);
        mStaffListView = byId(R.id.listview_activity_staff_list);
        mSearchIv = byId(R.id.iv_activity_staff_list_search);
        mSuperiorLl = byId(R.id.ll_activity_staff_list_superior);
        mSuperiorAvatarIv = byId(R.id.iv_activity_staff_list_superior_avatar);
        mSuperiorNameTv = byId(R.id.tv_activity_staff_list_superior_name);
        mSuperiorNoTv = byId(R.id.tv_activity_staff_list_superior_no);
    }

    @Override
    protected void initData() {
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        // Shows the spinner for the first request, which runs with the default REFRESH status and
        // page 1.
        mPullLayout.setRefreshing(true);
        // Must run before the labels are set, since it fills mSortOneArray and mSortTwoArray; an
        // empty resource array would make index 0 throw here.
        initSortData();
        // 0 is the id initSortData gives to the first entry of both lists, matching the default
        // labels set below.
        mCurrentSortId = 0;
        mSortOneTv.setText(mSortOneArray[0]);
        mSortTwoTv.setText(mSortTwoArray[0]);
        getStaffListData();
    }

    @Override
    protected void initEvent() {
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaffListActivity.this.finish();
            }
        });
        mOperateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaffListActivity.this.startActivity(new Intent(mActivity, StarColleagueActivity.class));
            }
        });
        mSortOneLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortOneDialog();
            }
        });
        mSortTwoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortTwoDialog();
            }
        });
        mSearchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mActivity, StarColleagueSearchActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SEARCH);
            }
        });
        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always returns to an unfiltered first page but keeps the current sort
                // id.
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                mKeyWord = "";
                getStaffListData();
            }
        });
        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Incremented before sending; if this request fails the callbacks step back, e.g.
                // page 3 failing returns mPage to 2 so the next load asks for 3 again.
                mDataStatus = PullLayout.LOAD;
                mPage++;
                getStaffListData();
            }
        });
        mSuperiorLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is sent as a string through concatenation; it is still 0 if no superior
                // has been parsed yet.
                MessageDetailActivity.open(mActivity, mSuperiorId + "", MessageDetailActivity.STAFF_SUPERIOR);
            }
        });
    }

    private void initSortData() {
        mSortOneArray = getResources().getStringArray(R.array.staff_sort_one_array);
        for (int i = 0; i < mSortOneArray.length; i++) {
            SortBean sortBean = new SortBean();
            // The first entry gets id 0 and the rest get i + 1, so ids skip 1: three entries give
            // ids 0, 2 and 3.
            if (i == 0) {
                sortBean.setId(0);
                sortBean.setName(mSortOneArray[i]);
            } else {
                sortBean.setId(i + 1);
                sortBean.setName(mSortOneArray[i]);
            }
            mSortBeanOneList.add(sortBean);
        }
        mSortTwoArray = getResources().getStringArray(R.array.staff_sort_two_array);
        for (int i = 0; i < mSortTwoArray.length; i++) {
            SortBean sortBean = new SortBean();
            // Here the id equals the index, so three entries give ids 0, 1 and 2.
            sortBean.setId(i);
            sortBean.setName(mSortTwoArray[i]);
            mSortBeanTwoList.add(sortBean);
        }
    }

    private void showSortOneDialog() {
        // A new dialog is built on each click; the listener captures it so the picked item can
        // dismiss it.
        final ListBottomDialog sortOneDialog = new ListBottomDialog();
        sortOneDialog.setStringList(Arrays.asList(mSortOneArray));
        sortOneDialog.setOnItemClickListener(new ListBottomDialog.OnItemClickListener() {
            @Override
            public void onClick(int position, String item) {
                sortOneDialog.dismiss();
                // The position indexes the bean list for the id and the array for the label, which
                // stay aligned because both come from the same resource.
                mCurrentSortId = mSortBeanOneList.get(position).getId();
                mSortOneTv.setText(mSortOneArray[position]);
                // A new sort restarts from page 1 as a refresh, so the list is replaced rather
                // than appended.
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                getStaffListData();
            }
        });
        sortOneDialog.show(getSupportFragmentManager(), "BaseBottomDialog");
    }

    private void showSortTwoDialog() {
        final ListBottomDialog sortTwoDialog = new ListBottomDialog();
        sortTwoDialog.setStringList(Arrays.asList(mSortTwoArray));
        sortTwoDialog.setOnItemClickListener(new ListBottomDialog.OnItemClickListener() {
            @Override
            public void onClick(int position, String item) {
                sortTwoDialog.dismiss();
                mCurrentSortId = mSortBeanTwoList.get(position).getId();
                mSortTwoTv.setText(mSortTwoArray[position]);
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                getStaffListData();
            }
        });
        sortTwoDialog.show(getSupportFragmentManager(), "BaseBottomDialog");
    }

    private void getStaffListData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.STAFF_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        // Both indicators are stopped first, whatever the outcome, so neither
                        // spinner is left running.
                        mPullLayout.setRefreshing(false);
                        mPullLayout.setLoading(false);
                        // On a refresh the old rows are cleared and the view notified before
                        // parsing, so a failed refresh leaves the list empty; on the first call
                        // this also creates the adapter.
                        if (mDataStatus == PullLayout.REFRESH) {
                            mStaffBeanList.clear();
                            showStaffListView();
                        }
                        try {
                            JSONObject res = new JSONObject(response);
                            int code = res.getInt("code");
                            // Only code 0 is treated as success; any other code goes to the
                            // failure branch.
                            if (code == 0) {
                                JSONObject data = res.getJSONObject("data");
                                // superior
                                JSONArray superiorArray = data.getJSONArray("up_list");
                                // Only the first up_list element is used; an empty array hides the
                                // superior row.
                                if (superiorArray.length() > 0) {
                                    mSuperiorLl.setVisibility(View.VISIBLE);
                                    JSONObject superiorItem = superiorArray.getJSONObject(0);
                                    mSuperiorId = superiorItem.getLong("id");
                                    Glide.with(mActivity).load(superiorItem.getString("avatar"))
                                            .bitmapTransform(new CropCircleTransformation(mActivity))
                                            .into(mSuperiorAvatarIv);
                                    mSuperiorNameTv.setText(superiorItem.getString("nicename"));
                                    String superiorNoPrompt = "员工编号：";
                                    String showSuperior = superiorNoPrompt + superiorItem.getString("staff_unid");
                                    SpannableString span = new SpannableString(showSuperior);
                                    ForegroundColorSpan superiorNoFcs = new ForegroundColorSpan(
                                            ContextCompat.getColor(mActivity, R.color.colorGreen));
                                    // The span starts after the prompt's 5 characters, so for
                                    // staff number "A12" the string has 8 characters and only
                                    // characters 5 to 8, the number, turn green.
                                    span.setSpan(superiorNoFcs, superiorNoPrompt.length(), showSuperior.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    mSuperiorNoTv.setText(span);
                                } else {
                                    mSuperiorLl.setVisibility(View.GONE);
                                }
                                // sub staff
                                JSONArray staffArray = data.getJSONArray("down_list");
                                // Each down_list item is appended; a missing key makes a getter
                                // throw JSONException, which jumps to the catch and skips the
                                // showStaffListView call after the loop.
                                for (int i = 0; i < staffArray.length(); i++) {
                                    JSONObject item = staffArray.getJSONObject(i);
                                    StaffBean staffBean = new StaffBean();
                                    staffBean.setId(item.getLong("staff_id"));
                                    staffBean.setName(item.getString("staff_nicename"));
                                    staffBean.setAvatar(item.getString("staff_image"));
                                    staffBean.setNo(item.getString("staff_unid"));
                                    staffBean.setCustomerNum(item.getInt("yue_count"));
                                    mStaffBeanList.add(staffBean);
                                }
                                showStaffListView();
                            } else {
                                // Undo the load-more increment so the same page is requested again
                                // next time.
                                if (mDataStatus == PullLayout.LOAD) {
                                    mPage--;
                                }
                                ToastUtil.showShort("获取数据失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure rolls back the page the same way as a non-zero code.
                            if (mDataStatus == PullLayout.LOAD) {
                                mPage--;
                            }
                            ToastUtil.showShort(R.string.api_json_error);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mPullLayout.setRefreshing(false);
                        mPullLayout.setLoading(false);
                        // A transport error rolls back the load-more page just like the response
                        // failures.
                        if (mDataStatus == PullLayout.LOAD) {
                            mPage--;
                        }
                        // Tells an offline device apart from other request errors in the toast.
                        if (!NetworkUtils.isConnected()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("请求出错");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Values are sent as strings; the user id comes from the shared
                // AccountManager.sUserBean, which must be set before this request is built.
                map.put("customer_id", AccountManager.sUserBean.getId());
                map.put("page", mPage + "");
                map.put("sort", mCurrentSortId + "");
                // Both the initial null and the "" set by refresh leave out the keyword, so the
                // server gets no filter.
                if (!TextUtils.isEmpty(mKeyWord)) {
                    map.put("keyword", mKeyWord);
                }
                Log.e(TAG, map.toString());
                // The map returned by ApiManager.encryptParams, not the raw map, is what gets
                // posted.
                return ApiManager.encryptParams(map);
            }
        };
        // The tag is the key that Volley's cancelAll(tag) matches, so requests from this activity
        // can be cancelled as a group.
        stringRequest.setTag(mActivity);
        ApiManager.sRequestQueue.add(stringRequest);
    }

    private void showStaffListView() {
        // The adapter keeps a reference to mStaffBeanList; the list is only cleared and appended,
        // never reassigned, so notifying is enough after the first call.
        if (mStaffAdapter == null) {
            mStaffAdapter = new CommonAdapter<StaffBean>(mStaffBeanList, R.layout.item_staff_list) {
                @Override
                public void convert(BaseHolder holder, int position, final StaffBean item) {
                    ImageView avatarIv = holder.getChildView(R.id.iv_item_staff_list_avatar);
                    Glide.with(mActivity).load(item.getAvatar())
                            .bitmapTransform(new CropCircleTransformation(mActivity))
                            .into(avatarIv);
                    holder.setText(R.id.tv_item_staff_list_name, item.getName());
                    String noPrompt = "员工编号：";
                    String noShow = noPrompt + item.getNo();
                    SpannableString noSpan = new SpannableString(noShow);
                    ForegroundColorSpan noFcs = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorGreen));
                    // The green span covers the number after the 5-character prompt, just as for
                    // the superior row.
                    noSpan.setSpan(noFcs, noPrompt.length(), noShow.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_staff_list_no, noSpan);
                    String customerNumPrompt = "签约客户：";
                    // For a count of 12 the text has 7 characters and the red span covers
                    // characters 5 to 7, the digits.
                    String customerNumShow = customerNumPrompt + item.getCustomerNum();
                    SpannableString customerNumSpan = new SpannableString(customerNumShow);
                    ForegroundColorSpan customerNumFcs = new ForegroundColorSpan(Color.RED);
                    customerNumSpan.setSpan(customerNumFcs, customerNumPrompt.length(), customerNumShow.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_staff_list_customer_num, customerNumSpan);
                    // The listener is set again on every bind, so a recycled row always opens the
                    // item it currently shows.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StaffDetailActivity.open(mActivity, item.getId());
                        }
                    });
                }
            };
            mStaffListView.setAdapter(mStaffAdapter);
        } else {
            mStaffAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult");
        // Only a successful return that carries an Intent triggers a new search; a cancelled
        // search leaves the current list and state as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEARCH:
                    if (data != null) {
                        mPullLayout.setRefreshing(true);
                        // A search resets both sort labels and the sort id to their defaults and
                        // restarts at page 1 as a refresh.
                        mCurrentSortId = 0;
                        mSortOneTv.setText(mSortOneArray[0]);
                        mSortTwoTv.setText(mSortTwoArray[0]);
                        mDataStatus = PullLayout.REFRESH;
                        mPage = 1;
                        // The keyword comes from the "search_content" extra, and getParams sends
                        // it while it is non-empty.
                        mKeyWord = data.getStringExtra("search_content");
                        Log.e(TAG, mKeyWord);
                        getStaffListData();
                    }
                    break;
            }
        }
    }
}
