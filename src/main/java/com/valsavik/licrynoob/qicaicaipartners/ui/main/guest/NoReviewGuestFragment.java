/*
 * Shows a paged, pull-to-refresh list of pending companies and opens the detail screen for a
 * tapped row. mDataStatus and mPage are shared between the pull listeners and the request
 * callbacks. A refresh resets to page 1 and replaces the list; a load-more increments the page and
 * appends. A failed load-more decrements the page back. The fragment also subscribes to
 * UpdateGuestListEvent and treats it like a pull refresh, so the list reloads after the detail
 * screen approves a company.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.guest;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.valsavik.licrynoob.qicaicaipartners.event.UpdateGuestListEvent;
import com.valsavik.licrynoob.qicaicaipartners.global.Configuration;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.GuestBean;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;
import com.valsavik.licrynoob.qicaicaipartners.widget.PullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoReviewGuestFragment extends BaseFragment {

    private PullLayout mPullLayout;
    private ListView mListView;

    /**
     * Backing list of the adapter. It is cleared and appended in place and never reassigned, since
     * the adapter keeps this same reference.
     */
    private List<GuestBean> mGuestBeanList = new ArrayList<>();
    private CommonAdapter<GuestBean> mAdapter;

    /**
     * Tells the response callbacks whether to replace or append, and whether a failure must roll
     * back mPage.
     */
    private int mDataStatus = PullLayout.REFRESH;
    /**
     * 1-based page number sent with each request.
     */
    private int mPage = 1;

    private String TAG = "NoReviewGuestFragment";

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_no_review_guest;
    }

    @Override
    protected void initView() {
        mPullLayout = byId(R.id.pl_fragment_no_review_guest);
        mListView = byId(R.id.lv_fragment_no_review_guest);
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy, so events posted while the fragment
        // exists reach onUpdateGuestEvent.
        EventBus.getDefault().register(this);
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        // Shows the spinner for the first load. mDataStatus starts as REFRESH, so that load
        // replaces the list.
        mPullLayout.setRefreshing(true);
        getData();
    }

    @Override
    protected void initEvent() {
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
                // Incremented before the request so getParams sends the next page. The callbacks
                // undo this on failure: page 3 failing goes back to 2, so the next pull asks for 3
                // again.
                mPage++;
                getData();
            }
        });
    }

    /**
     * Requests page mPage of the list, merges the reply into mGuestBeanList according to
     * mDataStatus, and ends both pull indicators on success or failure.
     */
    private void getData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.CHECK_COMPANY_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                // On refresh the old rows are dropped before the reply is parsed, whatever code it
                // carries.
                if (mDataStatus == PullLayout.REFRESH) {
                    mGuestBeanList.clear();
                    showListView();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            for (int i = 0, len = dataArray.length(); i < len; i++) {
                                JSONObject guestObject = dataArray.getJSONObject(i);
                                GuestBean guestBean = new GuestBean();
                                guestBean.setCompanyId(guestObject.getString("company_id"));
                                guestBean.setCustomerId(guestObject.getString("customer_id"));
                                guestBean.setCompanyLogo(guestObject.getString("logo"));
                                guestBean.setCompanyName(guestObject.getString("fullname"));
                                guestBean.setCreateTime(guestObject.getString("createtime"));
                                mGuestBeanList.add(guestBean);
                            }
                            showListView();
                            break;
                        default:
                            // Rolls back the page incremented in onLoad so the same page is
                            // retried next time.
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
                if (mDataStatus == PullLayout.LOAD) {
                    mPage--;
                }
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Uses the logged-in account's id, so AccountManager.sUserBean must be set before
                // this fragment loads.
                params.put("customer_id", AccountManager.sUserBean.getId());
                params.put("sort", "0");
                params.put("page", mPage + "");
                Log.e(TAG, params.toString());
                return ApiManager.encryptParams(params);
            }
        };
        ApiManager.sRequestQueue.add(stringRequest);
    }

    /**
     * Creates the adapter on first use and binds it to the list view. Later calls only notify it,
     * which works because mGuestBeanList is changed in place.
     */
    private void showListView() {
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<GuestBean>(mGuestBeanList, R.layout.item_no_review_guest_list) {
                @Override
                public void convert(BaseHolder holder, int position, final GuestBean item) {
                    ImageView avatarIv = holder.getChildView(R.id.iv_item_no_review_guest_list_avatar);
                    Glide.with(mActivity).load(item.getCompanyLogo()).bitmapTransform(new CropCircleTransformation(mActivity)).into(avatarIv);
                    holder.setText(R.id.tv_item_no_review_guest_list_full_name, item.getCompanyName());
                    holder.setText(R.id.tv_item_no_review_guest_list_settled_time, "入驻时间：" + item.getCreateTime());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the row's customer id, which the detail screen sends back to
                            // the server.
                            NoReviewGuestDetailActivity.open(mActivity, item.getCustomerId());
                        }
                    });
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateGuestEvent(UpdateGuestListEvent event) {
        mPullLayout.setRefreshing(true);
        mDataStatus = PullLayout.REFRESH;
        mPage = 1;
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
