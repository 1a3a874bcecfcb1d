package com.valsavik.licrynoob.qicaicaipartners.ui.main;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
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
import com.valsavik.licrynoob.qicaicaipartners.global.Configuration;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.NotificationBean;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.notification.NotificationDetailActivity;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;
import com.valsavik.licrynoob.qicaicaipartners.widget.PullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class NotificationFragment extends BaseFragment {
    private PullLayout mPullLayout;
    private ListView mListView;
    private int mDataStatus = PullLayout.REFRESH;
    private int mPage = 1;
    private List<NotificationBean> mNotificationBeenList = new ArrayList<>();
    private CommonAdapter<NotificationBean> mAdapter;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_notification;
    }

    @Override
    protected void initView() {
        mPullLayout = byId(R.id.pl_fragment_notification);
        mListView = byId(R.id.lv_fragment_notification);
    }

    @Override
    protected void initData() {
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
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
                mPage++;
                getData();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    Glide.with(mFragment).resumeRequests();
                } else {
                    Glide.with(mFragment).pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNotificationBeenList != null) {
            mNotificationBeenList.clear();
        }
    }

    private void getData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.NOTIFICATION_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);

                if (mDataStatus == PullLayout.REFRESH) {
                    mNotificationBeenList.clear();
                    showListView();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            int count = jsonArray.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject newsObject = jsonArray.getJSONObject(i);
                                NotificationBean notificationBean = new NotificationBean();
                                notificationBean.setId(newsObject.getString("story_id"));
                                notificationBean.setCover(newsObject.getString("story_image"));
                                notificationBean.setTitle(newsObject.getString("story_title"));
                                notificationBean.setTime(newsObject.getString("create_time"));
                                notificationBean.setBrowse(newsObject.getString("story_browse"));

                                mNotificationBeenList.add(notificationBean);
                            }
                            showListView();
                            break;

                        default:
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
                params.put("page", mPage + "");

                return ApiManager.encryptParams(params);
            }
        };

        ApiManager.sRequestQueue.add(stringRequest);
    }

    private void showListView() {
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<NotificationBean>(mNotificationBeenList, R.layout.item_notification) {
                @Override
                public void convert(BaseHolder holder, final int position, final NotificationBean item) {
                    Glide.with(mFragment).load(item.getCover()).placeholder(R.drawable.default_item).error(R.drawable.default_item).into((ImageView) holder.getChildView(R.id.iv_item_notification_cover));
                    holder.setText(R.id.tv_item_notification_title, item.getTitle());
                    holder.setText(R.id.tv_item_notification_time, item.getTime());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, NotificationDetailActivity.class);
                            intent.putExtra("item_id", item.getId());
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
}
