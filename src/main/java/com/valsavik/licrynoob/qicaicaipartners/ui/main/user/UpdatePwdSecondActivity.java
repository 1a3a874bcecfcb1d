/*
 * Runs the second step of changing the password, opened after the phone check succeeds. It
 * validates the new password on the device, then posts it together with the phone of the signed-in
 * account. A success result logs the account out and sends the user to the login screen.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.user;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.blankj.utilcode.utils.NetworkUtils;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.ui.LoginActivity;
import com.valsavik.licrynoob.qicaicaipartners.util.CommonUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdSecondActivity extends BaseActivity {

    private String TAG = "UpdatePwdSecondActivity";

    private LinearLayout mBackLl;
    private TextView mTopBarTitleTv;
    private EditText mPwdEt;
    private TextView mConfirmTv;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_update_pwd_second;
    }

    @Override
    protected void initView() {
        mBackLl = byId(R.id.ll_layout_top_bar_back_back);
        mTopBarTitleTv = byId(R.id.tv_layout_top_bar_back_title);
        mTopBarTitleTv.setText(getString(R.string.update_password));
        mPwdEt = byId(R.id.et_activity_update_pwd_second_pwd);
        mConfirmTv = byId(R.id.tv_activity_update_pwd_second_confirm);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password is trimmed before the checks, so leading and trailing spaces are
                // never sent.
                String pwd = mPwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showShort("请输入新密码");
                } else if (!CommonUtil.isPassword(pwd)) {
                    ToastUtil.showShort("密码必须是6-12位之间，且只能是字母或数字");
                } else {
                    DialogUtil.showUnCancelableProgress(mActivity, "正在修改密码");
                    // The phone is read before the request is queued and held as a final
                    // parameter, so the logout on success cannot change what was posted.
                    updatePassword(AccountManager.sUserBean.getPhone(), pwd);
                }
            }
        });
    }

    private void updatePassword(final String phone, final String pwd) {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiManager.URL + ApiManager.CHANGE_PWD,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                DialogUtil.hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("修改成功");
                        // Logs out before opening LoginActivity so that the user must sign in
                        // again with the new password.
                        AccountManager.logout();
                        startActivity(new Intent(mActivity, LoginActivity.class));
                        // Finishing this screen is the last step; the first step already finished
                        // itself, so back navigation does not lead into the flow again.
                        finish();
                    } else if (code == 1) {
                        // Result codes 1 and 3 show the same failure toast, and code 2 reports
                        // that the phone is not registered.
                        ToastUtil.showShort("修改失败");
                    } else if (code == 2) {
                        ToastUtil.showShort("该手机还未注册");
                    } else if (code == 3) {
                        ToastUtil.showShort("修改失败");
                    } else {
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(R.string.api_json_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is hidden on errors too, because it cannot be cancelled and would
                // otherwise block the screen.
                DialogUtil.hideProgress();
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.showShort("网路未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone);
                map.put("new_password", pwd);
                // The posted body is the encrypted form of the phone and new_password pair, built
                // when Volley sends the request.
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }
}
