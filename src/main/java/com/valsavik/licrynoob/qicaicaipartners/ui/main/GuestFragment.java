/*
 * Lists a user's guest companies, with pull-to-refresh, load-more paging, sort and category
 * choices and a keyword search. Each of these paths ends in getData, which posts the current sort
 * code, page and optional keyword to the company-list API through the shared Volley queue. Its
 * callback parses the JSON into GuestBean rows in one shared list, which showListView binds to a
 * ListView. Each trigger sets the shared fields mDataStatus, mPage, mSort and mSearchContent
 * before calling getData: a refresh resets the page to 1 and replaces the rows, while a load
 * advances the page and appends.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.valsavik.licrynoob.qicaicaipartners.base.BaseFragment;
import com.valsavik.licrynoob.qicaicaipartners.global.Configuration;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.GuestBean;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.guest.GuestDetailActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.guest.GuestSearchActivity;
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

public class GuestFragment extends BaseFragment {

    /**
     * Request code that onActivityResult matches to recognise the search screen's reply.
     */
    private final static int REQUEST_CODE_SEARCH = 1;

    private ImageView mSearchImageView;
    private FrameLayout mSortFrameLayout;
    private TextView mSortTextView;
    private FrameLayout mCategoryFrameLayout;
    private TextView mCategoryTextView;
    private PullLayout mPullLayout;
    private ListView mListView;

    private CommonAdapter<GuestBean> mAdapter;
    private List<GuestBean> mGuestBeanList = new ArrayList<>();

    private String[] mSortArray;
    private String[] mCategoryArray;
    /**
     * Sent as the "sort" parameter: either the sort dialog's index as it is, or the category
     * dialog's index plus 3.
     */
    private int mSort;
    /**
     * A single span object, reused for the highlighted part of each row's counters.
     */
    private ForegroundColorSpan mSpan;

    /**
     * Holds REFRESH or LOAD. It decides whether a reply replaces or extends the list, and whether
     * a failed request rolls mPage back.
     */
    private int mDataStatus = PullLayout.REFRESH;
    private int mPage = 1;
    /**
     * Keyword of the last request. Load-more reuses it, so later pages stay within the same
     * search.
     */
    private String mSearchContent = "";

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_guest;
    }

    @Override
    protected void initView() {
        mSearchImageView = byId(R.id.iv_fragment_guest_search);

        mSortFrameLayout = byId(R.id.fl_fragment_guest_sort);

        mSortTextView = byId(R.id.tv_fragment_guest_sort);

        mCategoryFrameLayout = byId(R.id.fl_fragment_guest_category);

        mCategoryTextView = byId(R.id.tv_fragment_guest_category);

        mPullLayout = byId(R.id.pl_fragment_guest);

        mListView = byId(R.id.lv_fragment_guest);
    }

    @Override
    protected void initData() {
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        // Shows the spinner for the first request, which starts without the user pulling.
        mPullLayout.setRefreshing(true);
        mSortArray = getResources().getStringArray(R.array.sort_array);
        mCategoryArray = getResources().getStringArray(R.array.category_array);
        // Both labels start at their first entries, matching mSort = 0.
        mSortTextView.setText(mSortArray[0]);
        mCategoryTextView.setText(mCategoryArray[0]);
        mSort = 0;
        mSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorGreen));
        getData("");
    }

    @Override
    protected void initEvent() {
        mSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, GuestSearchActivity.class);
                // Started for a result, so the entered keyword comes back through
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_SEARCH);
            }
        });

        mSortFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

        mCategoryFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });

        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                // A pull refresh drops any active keyword and fetches page 1 without a filter.
                getData("");
            }
        });

        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mDataStatus = PullLayout.LOAD;
                // The page is advanced before the request is sent; the callbacks step it back if
                // the request fails.
                mPage++;
                getData(mSearchContent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEARCH:
                    // A result without data leaves the list unchanged.
                    if (data != null) {
                        mPullLayout.setRefreshing(true);
                        // A new search resets the sort and both labels to their first choices and
                        // starts again from page 1.
                        mSort = 0;
                        mSortTextView.setText(mSortArray[0]);
                        mCategoryTextView.setText(mCategoryArray[0]);
                        mDataStatus = PullLayout.REFRESH;
                        mPage = 1;
                        getData(data.getStringExtra("search_content"));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGuestBeanList != null) {
            mGuestBeanList.clear();
        }
    }

    private void getData(final String searchContent) {
        // Stored before the request so that a later load-more can reuse it.
        mSearchContent = searchContent;
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.COMPANY_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                // On refresh, the old rows are cleared and the view is updated before parsing. An
                // error reply therefore leaves an empty list rather than old rows.
                if (mDataStatus == PullLayout.REFRESH) {
                    mGuestBeanList.clear();
                    showListView();
                }
                try {
                    JSONObject result = new JSONObject(response);
                    switch (result.getInt("code")) {
                        // Code 0 means success, and each element of data becomes one GuestBean.
                        // getString throws if a listed field is absent, which lands in the
                        // JSONException branch below.
                        case 0:
                            JSONArray data = result.getJSONArray("data");
                            int count = data.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject item = data.getJSONObject(i);
                                GuestBean guestBean = new GuestBean();
                                guestBean.setCompanyId(item.getString("company_id"));
                                guestBean.setCustomerId(item.getString("customer_id"));
                                guestBean.setCompanyLogo(item.getString("logo"));
                                guestBean.setCompanyName(item.getString("fullname"));
                                guestBean.setPayCount(item.getString("xiao_count"));
                                guestBean.setOddIntegral(item.getString("integral"));
                                guestBean.setPostCount(item.getString("position_count"));
                                guestBean.setConsumeTime(item.getString("xiao_time"));
                                guestBean.setCreateTime(item.getString("createtime"));
                                mGuestBeanList.add(guestBean);
                            }
                            showListView();
                            break;
                        default:
                            // Steps the page back so the next load-more asks for the same page
                            // again. For example, a failed load of page 3 leaves mPage at 2.
                            if (mDataStatus == PullLayout.LOAD) {
                                mPage--;
                            }
                            ToastUtil.showShort(R.string.api_request_error);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mDataStatus == PullLayout.LOAD) {
                        mPage--;
                    }
                    ToastUtil.showShort(R.string.api_json_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                // On a network failure the existing rows are kept, because the list is cleared
                // only in onResponse.
                if (mDataStatus == PullLayout.LOAD) {
                    mPage--;
                }
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("customer_id", AccountManager.sUserBean.getId());
                map.put("sort", mSort + "");
                if (!TextUtils.isEmpty(searchContent)) {
                    map.put("keyword", searchContent);
                }
                map.put("page", mPage + "");
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    private void showListView() {
        // Built once around mGuestBeanList. Later calls only notify the adapter, which works
        // because the list is cleared and refilled in place and is never reassigned.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<GuestBean>(mGuestBeanList, R.layout.item_guest) {
                @Override
                public void convert(BaseHolder holder, int position, final GuestBean item) {
                    // Loads the logo cropped to a circle, with Glide tied to this fragment's
                    // lifecycle.
                    Glide.with(mFragment).load(item.getCompanyLogo())
                            .bitmapTransform(new CropCircleTransformation(mActivity)).into((ImageView) holder.getChildView(R.id.iv_item_guest_logo));
                    holder.setText(R.id.tv_item_guest_company_name, item.getCompanyName());
                    String pay = getString(R.string.guest_pay, item.getPayCount());
                    SpannableString spannableStringPay = new SpannableString(pay);
                    // Colors everything from character index 5 to the end of the formatted text.
                    // The fixed offset must match the length of the label that comes before the
                    // value in the guest_pay string. guest_integral uses the same offset, and
                    // guest_post below uses 4.
                    spannableStringPay.setSpan(mSpan, 5, pay.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_guest_pay, spannableStringPay);
                    String integral = getString(R.string.guest_integral, item.getOddIntegral());
                    SpannableString spannableStringIntegral = new SpannableString(integral);
                    spannableStringIntegral.setSpan(mSpan, 5, integral.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_guest_integral, spannableStringIntegral);
                    String post = getString(R.string.guest_post, item.getPostCount());
                    SpannableString spannableStringPost = new SpannableString(post);
                    spannableStringPost.setSpan(mSpan, 4, post.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_guest_post, spannableStringPost);
                    holder.setText(R.id.tv_item_guest_consume, getString(R.string.guest_consume, item.getConsumeTime()));
                    holder.setText(R.id.tv_item_guest_create, getString(R.string.guest_create, item.getCreateTime()));
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, GuestDetailActivity.class);
                            // Only the customer id is passed, under the key customer_id.
                            intent.putExtra("customer_id", item.getCustomerId());
                            startActivity(intent);
                        }
                    });
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showSortDialog() {
        final ListBottomDialog sortDialog = new ListBottomDialog();
        // The dialog lists the same sort_array entries as mSortArray, so the clicked index also
        // picks the label.
        sortDialog.setStringList(Arrays.asList(getResources().getStringArray(R.array.sort_array)));
        sortDialog.setOnItemClickListener(new ListBottomDialog.OnItemClickListener() {
            @Override
            public void onClick(int index, String result) {
                sortDialog.dismiss();
                mPullLayout.setRefreshing(true);
                // Choosing a sort clears any keyword and restarts from page 1.
                mSort = index;
                mSortTextView.setText(mSortArray[index]);
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                getData("");
            }
        });
        sortDialog.show(getChildFragmentManager(), "BaseBottomDialog");
    }

    private void showCategoryDialog() {
        final ListBottomDialog categoryDialog = new ListBottomDialog();
        categoryDialog.setStringList(Arrays.asList(getResources().getStringArray(R.array.category_array)));
        categoryDialog.setOnItemClickListener(new ListBottomDialog.OnItemClickListener() {
            @Override
            public void onClick(int index, String result) {
                categoryDialog.dismiss();
                mPullLayout.setRefreshing(true);
                // category sort codes follow the sort options on the server side
                mSort = index + 3;
                // Only the category label changes. The sort label keeps its last text, even though
                // mSort now holds a category code.
                mCategoryTextView.setText(mCategoryArray[index]);
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                getData("");
            }
        });
        categoryDialog.show(getChildFragmentManager(), "BaseBottomDialog");
    }

}
