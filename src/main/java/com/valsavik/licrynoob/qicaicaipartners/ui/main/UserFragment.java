/*
 * Shows the signed-in user's profile page and routes taps to the account screens. getMineData
 * POSTs to the MINE endpoint, copies the reply's "data" fields into the shared
 * AccountManager.sUserBean, then draws the avatar, name and number from that bean. The
 * swipe-refresh gesture, the first load in initData and a successful return from the profile
 * editor all run that same request. The Alipay row first asks the CHECK_ALI endpoint whether an
 * account is bound, and opens the show or bind screen from the reply. initData and initEvent use
 * views bound in initView, so initView must run before them.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseFragment;
import com.valsavik.licrynoob.qicaicaipartners.global.Configuration;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.ui.LoginActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.AboutUsActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.BindAlipayFirstActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.FeedBackActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.MyPerformanceActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.MyWealthActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.ShowAlipayInfoActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.UpdatePwdFirstActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.UserInfoActivity;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;
import com.valsavik.licrynoob.qicaicaipartners.widget.ListItem;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views read from and write to the static AccountManager.sUserBean, so other screens that
 * change that bean see the values this fragment stores. Network replies arrive through Volley
 * listeners, which update the views directly.
 */
public class UserFragment extends BaseFragment {
    /**
     * Ties the profile-editor launch to onActivityResult; it is the only request code this
     * fragment starts an activity with.
     */
    private static final int REQUEST_CODE_INFO = 1;
    private String TAG = "UserFragment";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FrameLayout mContainer;
    private TextView mLogoutTextView;
    private ImageView mAvatarImageView;
    private TextView mNameTextView;
    private TextView mNumberTextView;
    private ListItem mResultsListItem;
    private ListItem mWealthListItem;
    private ListItem mReviseListItem;
    private ListItem mCommitListItem;
    private ListItem mAboutListItem;
    private ListItem mAlipayListItem;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_user;
    }

    @Override
    protected void initView() {
        // Every later method dereferences these fields without null checks, so this lookup has to
        // happen before any listener or request can fire.
        mSwipeRefreshLayout = byId(R.id.srl_fragment_user);
        mContainer = byId(R.id.fl_fragment_user_container);
        mLogoutTextView = byId(R.id.tv_fragment_user_logout);
        mAvatarImageView = byId(R.id.iv_fragment_user_avatar);
        mNameTextView = byId(R.id.tv_fragment_user_name);
        mNumberTextView = byId(R.id.tv_fragment_user_number);
        mResultsListItem = byId(R.id.li_fragment_user_results);
        mWealthListItem = byId(R.id.li_fragment_user_wealth);
        mReviseListItem = byId(R.id.li_fragment_user_revise);
        mCommitListItem = byId(R.id.li_fragment_user_commit);
        mAboutListItem = byId(R.id.li_fragment_user_about);
        mAlipayListItem = byId(R.id.li_fragment_user_alipay);
    }

    @Override
    protected void initData() {
        // The spinner is switched on before the first load so the user sees progress; both
        // getMineData listeners switch it off again.
        mSwipeRefreshLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        mSwipeRefreshLayout.setRefreshing(true);
        getMineData();
    }

    @Override
    protected void initEvent() {
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result rather than with startActivity, so that a RESULT_OK return
                // triggers a reload of the profile.
                startActivityForResult(new Intent(mActivity,UserInfoActivity.class),REQUEST_CODE_INFO);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //获取个人信息
                getMineData();
            }
        });

        mLogoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm callback acts; the cancel callback is empty, so declining
                // leaves the session as it is.
                DialogUtil.showPNDialog(mActivity,"确定退出登录？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The session is cleared before the login screen opens, and the host
                        // activity is then finished so Back cannot return to the signed-in screen.
                        AccountManager.logout();
                        startActivity(new Intent(mActivity, LoginActivity.class));
                        mActivity.finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });

        mResultsListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mReviseListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity,UpdatePwdFirstActivity.class));
            }
        });
        mWealthListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity,MyWealthActivity.class));
            }
        });
        mCommitListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity,FeedBackActivity.class));
            }
        });
        mAboutListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity,AboutUsActivity.class));
            }
        });
        mResultsListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity,MyPerformanceActivity.class));
            }
        });
        mAlipayListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No screen opens directly here; the reply to the bind check chooses which Alipay
                // screen to show.
                checkBindAlipay();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit (any result other than RESULT_OK) skips the reload and keeps the data
        // already shown. For example, RESULT_OK with code 1 refetches the profile, while
        // RESULT_CANCELED with code 1 does nothing.
        if(Activity.RESULT_OK == resultCode){
            switch (requestCode){
                case REQUEST_CODE_INFO:
                    //更新个人信息
                    getMineData();
                    break;
            }
        }
    }

    /**
     * 从服务器重新获取个人信息
     */
    private void getMineData(){
        // Sends customer_id, encrypted by getParams, as a POST and handles the JSON reply on
        // success. A network failure only stops the spinner and shows a toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,ApiManager.URL + ApiManager.MINE,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The spinner stops first, so it clears whether the reply parses or not.
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 0 is treated as success; any other code, for example 2, shows the
                    // generic request-error toast and leaves the bean and views unchanged.
                    int code = jsonObject.getInt("code");
                    switch (code) {
                        case 0:
                            // getJSONObject and getString throw JSONException when a key is
                            // absent. The fields are copied one at a time, so a missing later key
                            // (say "avatar") leaves the earlier ones (id, phone, type, name)
                            // already overwritten before the JSON-error toast.
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            //设置用户账户信息
                            AccountManager.sUserBean.setId(dataObject.getString("id"));
                            AccountManager.sUserBean.setPhone(dataObject.getString("phone"));
                            AccountManager.sUserBean.setPassword(AccountManager.sUserBean.getPassword());
                            AccountManager.sUserBean.setType(dataObject.getString("login_type"));
                            AccountManager.sUserBean.setName(dataObject.getString("nicename"));
                            AccountManager.sUserBean.setAvatar(dataObject.getString("avatar"));
                            AccountManager.sUserBean.setSex(dataObject.getString("sex"));
                            // The server's "password" field is stored as the ease password. The
                            // login password above is kept at the value the bean already held.
                            AccountManager.sUserBean.setEasePassword(dataObject.getString("password"));
                            //支付宝账号与真实姓名
                            AccountManager.sUserBean.setAlipayAccount(dataObject.getString("ali_account"));
                            AccountManager.sUserBean.setAlipayTrueName(dataObject.getString("ali_username"));

                            // The avatar is loaded through Glide, bound to this fragment's
                            // lifecycle, and cropped to a circle before display.
                            Glide
                                    .with(mFragment)
                                    .load(AccountManager.sUserBean.getAvatar())
                                    .bitmapTransform(new CropCircleTransformation(mActivity))
                                    .into(mAvatarImageView);
                            mNameTextView.setText(AccountManager.sUserBean.getName());

                            //用户号码为0或者空不显示
                            if(TextUtils.isEmpty(AccountManager.sUserBean.getNumber())||
                                    AccountManager.sUserBean.getNumber().equals("0")){
                                mNumberTextView.setVisibility(View.INVISIBLE);
                            }else {
                                mNumberTextView.setVisibility(View.VISIBLE);
                                mNumberTextView.setText(getString(R.string.user_number,AccountManager.sUserBean.getNumber()));
                            }
                            break;
                        default:
                            ToastUtil.showShort(R.string.api_request_error);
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
                mSwipeRefreshLayout.setRefreshing(false);
                ToastUtil.showShort(R.string.api_net_error);
            }
        }){
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body. It takes the id already in
                // the bean, so a valid id must be set before the first request.
                map.put("customer_id", AccountManager.sUserBean.getId());
                // The plain map goes through ApiManager.encryptParams, and that result is what
                // gets sent.
                return ApiManager.encryptParams(map);
            }
        };
        // Queued requests run asynchronously. Volley delivers the listener callbacks on the main
        // thread, which is why they can touch views directly.
        ApiManager.sRequestQueue.add(stringRequest);
    }

    /**
     * 联网请求检测是否绑定了支付宝
     */
    private void checkBindAlipay(){
        // Posts the same encrypted customer_id as getMineData and opens one of two Alipay screens
        // from the reply code.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,ApiManager.URL + ApiManager.CHECK_ALI,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG,response);
                // The progress dialog is hidden in both listeners, so it closes whatever the
                // outcome.
                DialogUtil.hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    //0该用户已经绑定过  1该用户还没绑定过
                    int code = jsonObject.getInt("code");
                    switch (code){
                        case 0:
                            //去展示支付宝信息界面
                            startActivity(new Intent(mActivity,ShowAlipayInfoActivity.class));
                            break;
                        case 1:
                            //去绑定第一步界面
                            startActivity(new Intent(mActivity,BindAlipayFirstActivity.class));
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or that lacks "code", opens no screen and
                    // shows the JSON-error toast.
                    ToastUtil.showShort(R.string.api_json_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure no Alipay screen opens; the user only gets the
                // network-error toast.
                DialogUtil.hideProgress();
                ToastUtil.showShort(R.string.api_net_error);
            }
        }){
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Uses the same parameter name and encryption as getMineData, so both endpoints
                // receive the customer id in one form.
                map.put("customer_id", AccountManager.sUserBean.getId()+"");
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(stringRequest);
    }
}
