/*
 * Runs the first step of changing the password: it verifies the signed-in account's phone number
 * with a one-time code before the new-password screen opens. The phone comes from
 * AccountManager.sUserBean. The user requests a code by SMS or by voice, and both buttons then
 * share one 60-second cooldown. On API 23+ a content observer on the SMS store can fill the code
 * in automatically once READ_SMS is granted. Pressing next posts the phone and code to the server,
 * and a successful check opens UpdatePwdSecondActivity and closes this screen.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.valsavik.licrynoob.qicaicaipartners.observer.SMSObserver;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdFirstActivity extends BaseActivity {

    private String TAG = "UpdatePwdFirstActivity";

    private LinearLayout mBackLl;
    private TextView mTopBarTitleTv;
    private TextView mPhoneTv;
    private EditText mCodeEt;
    private TextView mSendCodeTv;
    private TextView mSendVoiceTv;
    private TextView mNextStepTv;

    /**
     * Built in initData and started by both send buttons, so one countdown disables both buttons
     * together; onDestroy cancels it.
     */
    private CountDownTimer mTimer;

    private SMSObserver mSMSObserver = new SMSObserver(this, new Handler(), new SMSObserver.SMSListener() {
        @Override
        public void onResult(String code) {
            Log.e(TAG, code);
            mCodeEt.setText(code);
        }
    });

    @Override
    protected int getContentViewId() {
        return R.layout.activity_update_pwd_first;
    }

    @Override
    protected void initView() {
        mBackLl = byId(R.id.ll_layout_top_bar_back_back);
        mTopBarTitleTv = byId(R.id.tv_layout_top_bar_back_title);
        mTopBarTitleTv.setText(getString(R.string.update_password));
        mPhoneTv = byId(R.id.tv_activity_update_pwd_first_phone);
        // The same sUserBean phone is read again on every send and check, so the number shown is
        // the number verified.
        mPhoneTv.setText(AccountManager.sUserBean.getPhone());
        mCodeEt = byId(R.id.et_activity_update_pwd_first_code);
        mSendCodeTv = byId(R.id.tv_activity_update_pwd_first_send_code);
        mSendVoiceTv = byId(R.id.tv_activity_update_pwd_first_get_voice_code);
        mNextStepTv = byId(R.id.tv_activity_update_pwd_first_next_step);
    }

    @Override
    protected void initData() {
        String tip = getString(R.string.voice_code_prompt);
        SpannableString ss = new SpannableString(tip);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                ContextCompat.getColor(mActivity, R.color.colorGreen));
        // Colours the prompt from character index 13 to its end, so the voice_code_prompt resource
        // must be at least 13 characters long or setSpan throws.
        ss.setSpan(colorSpan, 13, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSendVoiceTv.setText(ss);

        // 6.0或更高版本动态申请基本权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查READ_SMS权限
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                // When the rationale flag is true, only a toast is shown: no request is made and
                // no observer is registered, so the code must be typed by hand.
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_SMS)) {
                    ToastUtil.showShort("请到设置-应用管理中开启此应用的短信读写权限，可自动填写短信验证码");
                } else {
                    // Request code 1 must match the check in onRequestPermissionsResult, which
                    // registers the observer on a grant.
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.READ_SMS}, 1);
                }
            } else {
                // The permission is already held, so auto-fill starts at once; below API 23 this
                // whole block is skipped and nothing is registered here.
                mActivity.getContentResolver().registerContentObserver(
                        Uri.parse("content://sms/"), true, mSMSObserver);
            }
        }

        // Counts down 60000 ms in 1000 ms ticks; onFinish makes both buttons clickable again and
        // restores the send label.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSendCodeTv.setClickable(false);
                mSendVoiceTv.setClickable(false);
                // Shows whole seconds left by integer division, e.g. 45300 ms left gives "45 秒".
                mSendCodeTv.setText(millisUntilFinished / 1000 + " 秒");
            }

            @Override
            public void onFinish() {
                mSendCodeTv.setClickable(true);
                mSendVoiceTv.setClickable(true);
                mSendCodeTv.setText(R.string.send_verification_code);
            }
        };
    }

    @Override
    protected void initEvent() {
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cooldown starts before the request is sent, so it runs even if the request
                // later fails.
                mTimer.start();
                DialogUtil.showUnCancelableProgress(mActivity, "正在获取验证码");
                // Flag 0 means no flag parameter is posted; the progress dialog shown here is
                // hidden by either callback of the request.
                getVertificationCode(AccountManager.sUserBean.getPhone(), 0);
            }
        });

        mSendVoiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTimer.start();
                DialogUtil.showUnCancelableProgress(mActivity, "正在获取验证码");
                // Flag 1 is the only value that adds "flag" to the posted parameters.
                getVertificationCode(AccountManager.sUserBean.getPhone(), 1);
            }
        });

        mNextStepTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is trimmed, so a code of only spaces counts as empty and no request is
                // sent.
                String code = mCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort("请输入验证码");
                } else {
                    DialogUtil.showUnCancelableProgress(mActivity, "正在进行短信验证");
                    checkVertificationCode(AccountManager.sUserBean.getPhone(), code);
                }
            }
        });
    }

    /**
     * 动态权限被允许时注册短信观察者
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A cancelled permission dialog can return an empty grantResults, which is handled the
            // same as a denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort("请到设置-应用管理中打开应用的短信读写权限");
            } else {
                mActivity.getContentResolver().registerContentObserver(
                        Uri.parse("content://sms/"), true, mSMSObserver);
            }
        }
    }

    /**
     * Posts the phone to the verification-code endpoint and reports the server's "code" field as a
     * toast: 0 means sent, 1 means failed, anything else is an unexpected result.
     */
    private void getVertificationCode(final String phone, final int flag) {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiManager.URL + ApiManager.VERIFICATION_CODE3,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                DialogUtil.hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("验证码发送成功");
                    } else if (code == 1) {
                        ToastUtil.showShort("验证码发送失败");
                    } else {
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or has no integer "code", falls through to the
                    // shared api_json_error message.
                    ToastUtil.showShort(R.string.api_json_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgress();
                // The Volley error is split only by whether the device is connected, not by HTTP
                // status.
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone);
                if (flag == 1) {
                    map.put("flag", flag + "");
                }
                Log.e(TAG, map.toString());
                // The map from ApiManager.encryptParams, not the plain map, is what Volley posts
                // as the form body.
                return ApiManager.encryptParams(map);
            }
        };
        // The request is queued asynchronously on the shared queue, and its callbacks return on
        // the main thread.
        ApiManager.sRequestQueue.add(request);
    }


    /**
     * Posts the phone and the entered code to the phone-check endpoint; only a result code of 0
     * moves the flow forward.
     */
    private void checkVertificationCode(final String phone, final String verifyCode) {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiManager.URL + ApiManager.CHECK_PHONE,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgress();
                Log.e(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Intent intent = new Intent(mActivity, UpdatePwdSecondActivity.class);
                        startActivity(intent);
                        // This screen is finished, so pressing back on the new-password screen
                        // does not return to code entry.
                        finish();
                    } else if (code == 1) {
                        // Codes 1, 2 and 3 mean no code was requested, the code is wrong, and the
                        // code has expired; the user stays here and can try again.
                        ToastUtil.showShort("未获取验证码");
                    } else if (code == 2) {
                        ToastUtil.showShort("验证码错误");
                    } else if (code == 3) {
                        ToastUtil.showShort("验证码过期");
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
                DialogUtil.hideProgress();
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone);
                map.put("code", verifyCode);
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer and stops the countdown so that neither can touch this
        // activity's views after it is destroyed.
        mActivity.getContentResolver().unregisterContentObserver(mSMSObserver);
        mTimer.cancel();
    }
}
