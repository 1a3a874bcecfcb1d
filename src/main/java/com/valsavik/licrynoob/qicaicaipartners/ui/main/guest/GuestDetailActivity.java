/*
 * Shows one customer's details loaded from the server. initBundle takes the customer id from the
 * launching bundle, initView inflates three detached page views, and initData shows a progress
 * dialog and posts the detail request. On a code 0 reply the handler fills the header and all
 * three pages from the JSON, then fills the shared title and view lists and hands them to
 * MyPagerAdapter, which the tab layout follows. The same reply replaces mCustomerId and records
 * the customer in AccountManager.sCustomerList, and the header buttons open recharge records or a
 * message screen for that id.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.guest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.Customer;
import com.valsavik.licrynoob.qicaicaipartners.model.GuestPostBean;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.message.MessageDetailActivity;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户信息界面
 */
public class GuestDetailActivity extends BaseActivity {
    private ImageView mBackImageView;
    private TextView mRecordTextView;

    private ImageView mLogoImageView;
    private TextView mNameTextView;
    private TextView mCommunicateTextView;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Both lists stay empty until a successful reply fills them. MyPagerAdapter reads them by
     * shared reference, so titles and views must keep the same length and order.
     */
    private List<String> mTitleList = new ArrayList<>();  // tab标题
    private List<View> mViewList = new ArrayList<>();  // viewpager的三个view

    // 基本信息
    private View mBaseInfoView;
    private TextView mInTextView;
    private TextView mStaffTextView;
    private TextView mContactTextView;
    private TextView mPhoneTextView;
    private TextView mCapitalTextView;
    private ImageView mPictureImageView;

    // 消费信息
    private View mConsumeInfoView;
    private TextView mTotalTextView;
    private TextView mMonthTextView;
    private TextView mRecentTextView;
    private TextView mRecentTimeTextView;
    private TextView mLastTimeTextView;

    // 全部岗位
    private ListView mAllPostListView;

    /**
     * Starts as the id from the launching bundle and is replaced by the reply's customer_id after
     * a successful load. The click handlers and getParams read whatever value it holds at that
     * moment.
     */
    private String mCustomerId;  // 客户id
    /**
     * Filled from the reply's company_id on a successful load.
     */
    private String mCompanyId;

    @Override
    protected boolean initBundle(Bundle bundle) {
        // The id is read before super runs, and getParams later sends it as the request's
        // customer_id.
        mCustomerId = bundle.getString("customer_id");
        return super.initBundle(bundle);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_guest_detail;
    }

    @Override
    @SuppressLint("InflateParams")
    protected void initView() {
        mBackImageView = byId(R.id.iv_activity_guest_detail_back);
        mRecordTextView = byId(R.id.tv_activity_guest_record);

        mLogoImageView = byId(R.id.iv_activity_guest_detail_logo);
        mNameTextView = byId(R.id.tv_activity_guest_detail_name);

        mTabLayout = byId(R.id.tl_activity_guest_detail);
        mViewPager = byId(R.id.vp_activity_guest_detail);

        mCommunicateTextView = byId(R.id.tv_activity_guest_detail_communicate);

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // The pages are inflated with no parent because the ViewPager attaches them itself in
        // instantiateItem; the InflateParams lint warning is suppressed for that reason.
        mBaseInfoView = inflater.inflate(R.layout.layout_base_info, null);
        mInTextView = mBaseInfoView.findViewById(R.id.tv_layout_base_info_in);
        mStaffTextView = mBaseInfoView.findViewById(R.id.tv_layout_base_info_staff);
        mContactTextView = mBaseInfoView.findViewById(R.id.tv_layout_base_info_contact);
        mPhoneTextView = mBaseInfoView.findViewById(R.id.tv_layout_base_info_phone);
        mCapitalTextView = mBaseInfoView.findViewById(R.id.tv_layout_base_info_capital);
        mPictureImageView = mBaseInfoView.findViewById(R.id.iv_layout_base_info_picture);

        mConsumeInfoView = inflater.inflate(R.layout.layout_consume_info, null);
        mTotalTextView = mConsumeInfoView.findViewById(R.id.tv_layout_consume_info_total);
        mMonthTextView = mConsumeInfoView.findViewById(R.id.tv_layout_consume_info_month);
        mRecentTextView = mConsumeInfoView.findViewById(R.id.tv_layout_consume_info_recent);
        mRecentTimeTextView = mConsumeInfoView.findViewById(R.id.tv_layout_consume_info_recent_time);
        mLastTimeTextView = mConsumeInfoView.findViewById(R.id.tv_layout_consume_last_time);

        // The cast needs the root of layout_all_post to be a ListView, or it throws
        // ClassCastException.
        mAllPostListView = (ListView) inflater.inflate(R.layout.layout_all_post, null);
    }

    @Override
    protected void initData() {
        // The dialog stays up until one of getData's two listeners hides it, whether on success or
        // on failure.
        DialogUtil.showProgress(mActivity);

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
        mRecordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current mCustomerId is passed on, so after a load it is the server's id
                // rather than the one from the bundle.
                Intent intent = new Intent(mActivity, RechargeRecordActivity.class);
                intent.putExtra("customer_id", mCustomerId);
                startActivity(intent);
            }
        });
        mCommunicateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the message screen for this customer in STAFF_NORMAL mode.
                MessageDetailActivity.open(mActivity, mCustomerId, MessageDetailActivity.STAFF_NORMAL);
            }
        });
    }

    /**
     * Posts the detail request through the shared Volley queue. The success listener parses the
     * JSON and fills every view, and both listeners hide the progress dialog first so it closes on
     * any outcome.
     */
    private void getData() {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiManager.URL + ApiManager.GUEST_DETAIL, new Response
                .Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgress();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 0 fills the screen. Any other code shows api_request_error and
                    // leaves the pages empty.
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            JSONObject infoObject = dataObject.getJSONObject("info");
                            // Overwrites the id taken from the bundle with the server's value.
                            mCustomerId = infoObject.getString("customer_id");
                            mCompanyId = infoObject.getString("company_id");
                            // Glide loads the logo URL asynchronously and crops it to a circle
                            // before showing it.
                            Glide.with(mActivity).load(infoObject.getString("logo"))
                                    .bitmapTransform(new CropCircleTransformation(mActivity)).into(mLogoImageView);
                            mNameTextView.setText(infoObject.getString("fullname"));
                            mInTextView.setText(infoObject.getString("createtime"));
                            mStaffTextView.setText(infoObject.getString("saler"));
                            mContactTextView.setText(infoObject.getString("contact_name"));
                            mPhoneTextView.setText(infoObject.getString("contact_phone"));
                            mCapitalTextView.setText(infoObject.getString("money"));
                            // If the license array is empty the picture view is left unchanged;
                            // otherwise only the first URL is shown.
                            JSONArray licenseArray = infoObject.getJSONArray("license");
                            if (licenseArray.length() > 0) {
                                Glide.with(mActivity).load(licenseArray.getString(0)).into
                                        (mPictureImageView);
                            }

                            // Money amounts are formatted through the rmb string resource. For
                            // example, a total_money of "120" is inserted as its format argument,
                            // while the two times are shown as raw text.
                            JSONObject xiaoObject = dataObject.getJSONObject("xiao");
                            mTotalTextView.setText(getString(R.string.rmb, xiaoObject.getString("total_money")));
                            mMonthTextView.setText(getString(R.string.rmb, xiaoObject.getString("month_money")));
                            mRecentTextView.setText(getString(R.string.rmb, xiaoObject.getString("new_money")));
                            mRecentTimeTextView.setText(xiaoObject.getString("new_createtime"));
                            mLastTimeTextView.setText(xiaoObject.getString("xiao_time"));

                            // Copies each position object into a GuestPostBean. A missing key
                            // throws JSONException, which stops the whole fill partway through.
                            List<GuestPostBean> guestPostBeanList = new ArrayList<>();
                            JSONArray positionArray = dataObject.getJSONArray("position");
                            int positionCount = positionArray.length();
                            for (int i = 0; i < positionCount; i++) {
                                JSONObject positionObject = positionArray.getJSONObject(i);
                                GuestPostBean guestPostBean = new GuestPostBean();
                                guestPostBean.setId(positionObject.getString("position_id"));
                                guestPostBean.setPostName(positionObject.getString("position_name"));
                                guestPostBean.setConsumeIntegral(positionObject.getString("look_integral"));
                                guestPostBean.setExperience(positionObject.getString("experience"));
                                guestPostBean.setEducation(positionObject.getString("education"));
                                guestPostBean.setProvince(positionObject.getString("province"));
                                guestPostBean.setCity(positionObject.getString("city"));
                                guestPostBean.setSalary(positionObject.getString("salary"));
                                guestPostBeanList.add(guestPostBean);
                            }

                            // Each row's text is bound from its bean when the ListView asks for
                            // that row.
                            mAllPostListView.setAdapter(new CommonAdapter<GuestPostBean>(guestPostBeanList, R
                                    .layout.item_guest_post) {
                                @Override
                                public void convert(BaseHolder holder, int position, GuestPostBean item) {
                                    holder.setText(R.id.tv_item_guest_post_name, item.getPostName());
                                    holder.setText(R.id.tv_item_guest_post_integral, item.getConsumeIntegral());
                                    holder.setText(R.id.tv_item_guest_post_experience, item.getExperience());
                                    holder.setText(R.id.tv_item_guest_post_education, item.getEducation());
                                    // Province and city are joined with no separator, so "P" and
                                    // "C" show as "PC".
                                    holder.setText(R.id.tv_item_guest_post_address, item.getProvince() + item.getCity
                                            ());
                                    holder.setText(R.id.tv_item_guest_post_salary, getString(R.string.rmb, item
                                            .getSalary()));
                                }
                            });

                            mTitleList.add(getString(R.string.guest_base_info));
                            mTitleList.add(getString(R.string.guest_consume_info));
                            // The post count goes into the third title as text. For example, 3
                            // positions give the argument "3".
                            mTitleList.add(getString(R.string.guest_all_post, positionCount + ""));
                            mViewList.add(mBaseInfoView);
                            mViewList.add(mConsumeInfoView);
                            mViewList.add(mAllPostListView);

                            // The adapter is set only after all three views and titles have been
                            // added, so getCount and getPageTitle see matching lists.
                            mViewPager.setAdapter(new MyPagerAdapter(mTitleList, mViewList));

                            // Tabs are built from the pager's adapter page titles.
                            mTabLayout.setupWithViewPager(mViewPager);

                            // Stores this customer's id, logo and name in the static
                            // AccountManager.sCustomerList. Each successful load adds a new entry
                            // without checking for an existing one.
                            Customer customer = new Customer();
                            customer.setId(mCustomerId);
                            customer.setAvatar(infoObject.getString("logo"));
                            customer.setName(infoObject.getString("fullname"));
                            customer.setType("1");
                            AccountManager.sCustomerList.add(customer);
                            break;
                        default:
                            ToastUtil.showShort(R.string.api_request_error);
                            break;
                    }
                } catch (JSONException e) {
                    // Views set before the failing key keep their new values. Only the toast
                    // reports the error.
                    e.printStackTrace();
                    ToastUtil.showShort(R.string.api_json_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the dialog is hidden and the pages stay empty.
                DialogUtil.hideProgress();
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body. The plain map is passed
                // through ApiManager.encryptParams, and its result is what gets sent.
                Map<String, String> originParams = new HashMap<>();
                originParams.put("customer_id", mCustomerId);
                return ApiManager.encryptParams(originParams);
            }
        };
        // Tagging with the activity lets the queue cancel this request by that tag.
        request.setTag(mActivity);
        ApiManager.sRequestQueue.add(request);
    }

    /**
     * Serves a fixed list of prebuilt views as pages instead of creating them per position.
     */
    private static class MyPagerAdapter extends PagerAdapter {
        private List<String> mTitleList;
        private List<View> mViewList;

        MyPagerAdapter(List<String> titleList, List<View> viewList) {
            this.mTitleList = titleList;
            this.mViewList = viewList;
        }

        // 获取页数
        @Override
        public int getCount() {
            // The page count comes from the view list, so the title list must hold at least as
            // many entries.
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough here.
            return view == object;
        }

        // 构建界面
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViewList.get(position);
            // The same view instance is added again each time the pager recreates the page, which
            // works because destroyItem removed it from the container first.
            container.addView(view);

            return view;
        }

        // 销毁界面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in mViewList for reuse.
            container.removeView((View) object);
        }

        // 获取标题
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are matched to pages by index.
            return mTitleList.get(position);
        }
    }
}
