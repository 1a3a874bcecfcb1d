/*
 * Shows one pending company's details and lets the user approve or reject it. The customer id
 * arrives as an intent extra set by open(). initData stores it and calls getData, which posts it
 * to the detail endpoint and fills the views and the photo list from the JSON reply. The two
 * review buttons call review with status 1 or 2, which posts the same id to the check endpoint. On
 * success the screen closes, and status 1 also posts an UpdateGuestListEvent so the pending list
 * reloads.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.guest;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.event.UpdateGuestListEvent;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.ui.common.ShowPictureActivity;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoReviewGuestDetailActivity extends BaseActivity {

    private ImageView mBackIv;
    private ImageView mCompanyLogoIv;
    private TextView mCompanyNameTv;
    private TextView mCompanyIntroduceTv;
    private TextView mIndustryTv;
    private TextView mScaleTv;
    private TextView mFinancingStageTv;
    private TextView mWebsiteTv;
    private TextView mAreaTv;
    private TextView mAuthenticationTypeTv;
    private LinearLayout mAuthenticationLl;
    private ImageView mAuthenticationIv;
    private TextView mReviewTv;
    private TextView mNotApprovedTv;

    /**
     * Holds the license photo URLs from the detail reply. It is only appended to, and the whole
     * list goes to the picture viewer when the authentication row is tapped.
     */
    private ArrayList<String> mAuthenticationPhotoList = new ArrayList<>();
    /**
     * Set from the intent in initData before getData runs. Both requests send it as customer_id,
     * so it must be set before either request is built.
     */
    private String mCustomerId;
    private String TAG = "NoReviewGuestDetail";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_no_review_guest_detail;
    }

    @Override
    protected void initView() {
        mBackIv = byId(R.id.ll_activity_no_review_guest_detail_back);
        mCompanyLogoIv = byId(R.id.iv_activity_no_review_guest_detail_logo);
        mCompanyNameTv = byId(R.id.tv_activity_no_review_guest_detail_company_name);
        mCompanyIntroduceTv = byId(R.id.tv_activity_no_review_guest_detail_company_introduce);
        mIndustryTv = byId(R.id.tv_activity_no_review_guest_detail_industry);
        mScaleTv = byId(R.id.tv_activity_no_review_guest_detail_scale);
        mFinancingStageTv = byId(R.id.tv_activity_no_review_guest_detail_financing_stage);
        mWebsiteTv = byId(R.id.tv_activity_no_review_guest_detail_website);
        mAreaTv = byId(R.id.tv_activity_no_review_guest_detail_area);
        mAuthenticationTypeTv = byId(R.id.tv_activity_no_review_guest_detail_authentication_type);
        mAuthenticationLl = byId(R.id.ll_activity_no_review_guest_detail_authentication);
        mAuthenticationIv = byId(R.id.iv_activity_no_review_guest_detail_authentication_picture);
        mReviewTv = byId(R.id.tv_activity_staff_detail_review);
        mNotApprovedTv = byId(R.id.tv_activity_staff_detail_contact_review_not_approved);
    }

    @Override
    protected void initData() {
        // Null if the activity was started without the extra; open() always supplies it.
        mCustomerId = getIntent().getStringExtra("customerId");
        getData();
    }

    @Override
    protected void initEvent() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAuthenticationLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full list, which stays empty until the detail reply has been parsed.
                ShowPictureActivity.open(mActivity, "认证照片", mAuthenticationPhotoList);
            }
        });

        mReviewTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 is the only value for which review posts an UpdateGuestListEvent before
                // finishing.
                review(1);
            }
        });

        mNotApprovedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                review(2);
            }
        });
    }

    /**
     * Fetches the company detail for mCustomerId and fills the views on the main thread, where
     * Volley delivers responses. Only code 0 is handled; any other code leaves the views as laid
     * out. A missing key throws JSONException, which stops filling at that field and shows the
     * JSON error toast.
     */
    private void getData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.GET_CHECK_COMPANY_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                DialogUtil.hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            // The logo is cropped to a circle before display.
                            Glide.with(mActivity).load(dataObject.getString("logo")).bitmapTransform(new CropCircleTransformation(mActivity)).into(mCompanyLogoIv);
                            mCompanyNameTv.setText(dataObject.getString("fullname"));
                            mCompanyIntroduceTv.setText(dataObject.getString("name"));
                            mIndustryTv.setText(dataObject.getString("industry_tags_name"));
                            mScaleTv.setText(dataObject.getString("staff_members"));
                            mFinancingStageTv.setText(dataObject.getString("financing_stage"));
                            mWebsiteTv.setText(dataObject.getString("url"));
                            // Joins province, city and area with no separator between them.
                            mAreaTv.setText(dataObject.getString("province") + dataObject.getString("city") + dataObject.getString("area"));
                            mAuthenticationTypeTv.setText(dataObject.getString("type_name"));
                            // Each license entry is copied in order. The first becomes the
                            // thumbnail; with an empty array the thumbnail keeps whatever the
                            // layout shows.
                            JSONArray authenticationArray = dataObject.getJSONArray("license");
                            for (int i = 0; i < authenticationArray.length(); i++) {
                                mAuthenticationPhotoList.add(authenticationArray.getString(i));
                            }
                            if (mAuthenticationPhotoList.size() > 0) {
                                Glide.with(mActivity).load(mAuthenticationPhotoList.get(0)).into(mAuthenticationIv);
                            }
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
                Map<String, String> params = new HashMap<>();
                params.put("customer_id", mCustomerId);
                return ApiManager.encryptParams(params);
            }
        };
        // Tagging with the activity lets this request be cancelled by that tag through the shared
        // queue.
        stringRequest.setTag(mActivity);
        ApiManager.sRequestQueue.add(stringRequest);
    }

    /**
     * Sends the decision for mCustomerId to the check endpoint. On code 0 the screen finishes.
     * With status 1, an UpdateGuestListEvent is posted first, so a registered
     * NoReviewGuestFragment reloads from page 1. Code 1 shows a fixed toast and keeps the screen
     * open; other codes do nothing.
     */
    private void review(final int status) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.CHECK_COMPANY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                DialogUtil.hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            if (status == 1) {
                                UpdateGuestListEvent event = new UpdateGuestListEvent();
                                EventBus.getDefault().post(event);
                            }
                            finish();
                            break;
                        case 1:
                            ToastUtil.showShort("数据不存在");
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
                Map<String, String> params = new HashMap<>();
                params.put("customer_id", mCustomerId);
                // Sent as text, so 1 becomes "1".
                params.put("status", status + "");
                return ApiManager.encryptParams(params);
            }
        };
        ApiManager.sRequestQueue.add(stringRequest);
    }

    /**
     * Entry point for other screens; the extra key matches the one initData reads.
     */
    public static void open(Activity activity, String customerId) {
        Intent intent = new Intent(activity, NoReviewGuestDetailActivity.class);
        intent.putExtra("customerId", customerId);
        activity.startActivity(intent);
    }
}
