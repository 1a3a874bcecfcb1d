/*
 * Shows a paged, pull-to-refresh list of staff records fetched from the staff list endpoint with
 * star set to 1, and opens a staff detail screen when a row is tapped. initData starts the first
 * request. The refresh listener resets to page 1, the load listener moves to the next page, and
 * both then call getStarColleagueData. That method posts the request, and its callbacks parse the
 * JSON into mStarColleagueList, which the single adapter built by showStarColleagueListView reads
 * directly. mPage and mDataStatus are shared between the listeners and the callbacks: they decide
 * whether rows are replaced or appended, and when the page number is rolled back.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.message;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.blankj.utilcode.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.BaseHolder;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.CommonAdapter;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.StaffBean;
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

public class StarColleagueActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter by reference; the callbacks change it in place and then
     * call showStarColleagueListView so the adapter picks up the change.
     */
    private List<StaffBean> mStarColleagueList = new ArrayList<>();
    private CommonAdapter<StaffBean> mStarColleagueAdapter;

    // view
    private Toolbar mToolbar;
    private TextView mTitleTv;
    private PullLayout mPullLayout;
    private ListView mStarColleagueListView;

    /**
     * Holds either PullLayout.REFRESH or PullLayout.LOAD, set by the gesture that started the
     * request. The callbacks read it to decide whether to clear the list first and whether a
     * failure should undo the page increment. It starts as REFRESH because the first request from
     * initData fills an empty list.
     */
    private int mDataStatus = PullLayout.REFRESH;
    /**
     * Page number sent as the page parameter, starting at 1; a load increments it before
     * requesting and a failed load decrements it again.
     */
    private int mPage = 1;
    private String TAG = StarColleagueActivity.class.getSimpleName();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_star_colleague;
    }

    @Override
    protected void initView() {
        mToolbar = byId(R.id.toolbar);
        mTitleTv = byId(R.id.tv_layout_toolbar_title);
        mTitleTv.setText(R.string.star_colleague);
        mPullLayout = byId(R.id.pll_activity_star_colleague);
        mStarColleagueListView = byId(R.id.listview_activity_star_colleague);
    }

    @Override
    protected void initData() {
        // 初始化 view
        mPullLayout.setRefreshing(true);
        mPullLayout.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.colorGreen));

        // 初始化 toolbar
        mToolbar.setNavigationIcon(R.drawable.back_green);
        // Blanking the toolbar and action bar titles leaves mTitleTv as the only visible title.
        mToolbar.setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        getStarColleagueData();
    }

    @Override
    protected void initEvent() {
        // 导航栏返回点击事件
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置松手下拉刷新
        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 with REFRESH makes the response discard every page loaded
                // so far.
                mPage = 1;
                mDataStatus = PullLayout.REFRESH;
                getStarColleagueData();
            }
        });

        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page is advanced before requesting so getParams sends the next one. For
                // example, after pages 1 and 2 are shown mPage becomes 3; if that request fails,
                // the callbacks set it back to 2, so the next pull asks for page 3 again.
                mPage++;
                mDataStatus = PullLayout.LOAD;
                getStarColleagueData();
            }
        });
    }

    /**
     * Posts one staff list request; getParams reads mPage when Volley builds the request body, so
     * it sees whatever value the listener just set.
     */
    private void getStarColleagueData() {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiManager.URL + ApiManager.STAFF_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        // Both indicators are stopped before anything else, so neither gesture
                        // stays spinning whatever the response contains.
                        mPullLayout.setRefreshing(false);
                        mPullLayout.setLoading(false);

                        // 如果是下拉刷新就清空原来数据
                        if (mDataStatus == PullLayout.REFRESH) {
                            // The list is cleared and redrawn before parsing, so a refresh that
                            // returns a nonzero code or malformed JSON leaves the screen empty.
                            mStarColleagueList.clear();
                            showStarColleagueListView();
                        }

                        // 解析返回 json
                        JSONObject res = null;
                        try {
                            res = new JSONObject(response);
                            int code = res.getInt("code");
                            // Only code 0 adds rows. Any other code adds nothing, and for a load
                            // it gives the page back so it can be requested again.
                            if (code == 0) {
                                JSONArray data = res.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    // 构造数据对象
                                    JSONObject dataItem = data.getJSONObject(i);
                                    StaffBean staffBean = new StaffBean();
                                    // Every key here is required: a missing or mistyped field
                                    // throws JSONException, which stops the loop; items added
                                    // earlier in the loop stay in the list.
                                    staffBean.setId(dataItem.getLong("staff_id"));
                                    staffBean.setName(dataItem.getString("staff_nicename"));
                                    staffBean.setAvatar(dataItem.getString("staff_image"));
                                    staffBean.setNo(dataItem.getString("staff_unid"));
                                    staffBean.setCustomerNum(dataItem.getInt("yue_count"));
                                    mStarColleagueList.add(staffBean);
                                }

                                // 根据数据展示界面
                                showStarColleagueListView();
                            } else if (mDataStatus == PullLayout.LOAD) {
                                mPage--;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mDataStatus == PullLayout.LOAD)
                                mPage--;
                            ToastUtil.showShort(R.string.api_json_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                // A network or HTTP error also gives the page back for a load; the toast then
                // tells a missing connection apart from other failures.
                if (mDataStatus == PullLayout.LOAD)
                    mPage--;
                if (!NetworkUtils.isConnected())
                    ToastUtil.showShort("网络未连接");
                else
                    ToastUtil.showShort("请求出错");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Sends the logged-in user's id, the current page and star fixed at "1";
                // ApiManager.encryptParams transforms the map before it is sent.
                map.put("customer_id", AccountManager.sUserBean.getId());
                map.put("page", mPage + "");
                map.put("star", "1");
                Log.e(TAG, map.toString());
                return ApiManager.encryptParams(map);
            }
        };
        // Tagging the request with the activity lets queued requests be cancelled together through
        // Volley's cancelAll with this tag.
        request.setTag(mActivity);
        ApiManager.sRequestQueue.add(request);
    }

    /**
     * Builds the adapter once over mStarColleagueList and attaches it to the list view. Later
     * calls only notify, because the list object never changes and the adapter reads it directly.
     */
    private void showStarColleagueListView() {
        if (mStarColleagueAdapter == null) {
            mStarColleagueAdapter = new CommonAdapter<StaffBean>(mStarColleagueList,
                    R.layout.item_star_colleague_list) {
                @Override
                public void convert(BaseHolder holder, int position, final StaffBean item) {
                    // 展示头像
                    ImageView avatarIv = holder.getChildView(R.id.iv_item_star_colleague_list_avatar);
                    // Glide loads the avatar URL into the row's image view, cropped to a circle,
                    // with loading tied to this activity.
                    Glide.with(mActivity)
                            .load(item.getAvatar())
                            .bitmapTransform(new CropCircleTransformation(mActivity))
                            .into(avatarIv);

                    // 展示名称
                    holder.setText(R.id.tv_item_star_colleague_list_name, item.getName());

                    // 展示员工编号
                    String noPrompt = "员工编号：";
                    String noShow = noPrompt + item.getNo();
                    SpannableString noSpan = new SpannableString(noShow);
                    ForegroundColorSpan noFcs = new ForegroundColorSpan(ContextCompat.getColor(mActivity,
                            R.color.colorGreen));
                    // Only the part after the prompt is coloured. The prompt is 5 characters, so
                    // for staff number A12 the text has length 8 and indices 5 to 8 turn green.
                    noSpan.setSpan(noFcs, noPrompt.length(), noShow.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_star_colleague_list_no, noSpan);

                    // 展示签约客户
                    String customerNumPrompt = "签约客户：";
                    String customerNumShow = customerNumPrompt + item.getCustomerNum();
                    SpannableString customerNumSpan = new SpannableString(customerNumShow);
                    // The customer count is split the same way, but coloured red; a count of 0
                    // gives a span from 5 to 6.
                    ForegroundColorSpan customerNumFcs = new ForegroundColorSpan(Color.RED);
                    customerNumSpan.setSpan(customerNumFcs, customerNumPrompt.length(),
                            customerNumShow.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_item_star_colleague_list_customer_num, customerNumSpan);

                    // 设置点击监听事件
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StaffDetailActivity.open(mActivity, item.getId());
                        }
                    });
                }
            };
            mStarColleagueListView.setAdapter(mStarColleagueAdapter);
        } else {
            mStarColleagueAdapter.notifyDataSetChanged();
        }
    }
}
