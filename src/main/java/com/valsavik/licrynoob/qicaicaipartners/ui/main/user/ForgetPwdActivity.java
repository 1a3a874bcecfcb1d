/*
 * Resets a forgotten login password by phone: the user requests an SMS or voice verification code,
 * then submits phone, code and new password. Both code buttons validate the phone, start a shared
 * 60-second CountDownTimer that disables them, show a progress dialog and call getCode with flag 0
 * or 1. The Complete button and the keyboard's Go action run the same checks before
 * retrievePassword. On API 23 and above, once READ_SMS is granted at start or in
 * onRequestPermissionsResult, an SMSObserver on the SMS content provider fills the code field.
 * Each request's listeners hide the progress dialog first, and onDestroy unregisters the observer
 * and cancels the timer.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.user;

import android.Manifest;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.RegexUtils;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.observer.SMSObserver;
import com.valsavik.licrynoob.qicaicaipartners.util.CommonUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登陆密码(找回密码)
 */
public class ForgetPwdActivity extends BaseActivity {
    private EditText mPhoneNumEt;     // 手机号码
    private EditText mCodeEt;         // 验证码
    private TextView mSendCodeTv;     // 发送验证码
    private TextView mSendVoiceTv;    // 发送语音
    private EditText mPwdEt;          // 修改后的密码
    private LinearLayout mBackLl;     //返回
    private TextView mCompleteTv;     //完成：提交找回密码请求
    private CountDownTimer mTimer;
    /**
     * Built with the activity, but it only listens after registration in initData or
     * onRequestPermissionsResult. Its result overwrites whatever is in the code field. The Handler
     * binds to the thread that constructs the activity.
     */
    private SMSObserver mSMSObserver = new SMSObserver(this, new Handler(),new SMSObserver.SMSListener() {
        @Override
        public void onResult(String code) {
            Log.e(TAG, "SMS code received");
            mCodeEt.setText(code);
        }
    });
    /**
     * TAG is initialised after mSMSObserver, but it is only read inside callbacks, by which time
     * it is set.
     */
    private String TAG = "ForgetPwdActivity";


    @Override
    protected int getContentViewId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected void initView() {
        mPhoneNumEt = byId(R.id.et_activity_forget_pwd_phone);
        mCodeEt = byId(R.id.et_activity_forget_pwd_code);
        mSendCodeTv = byId(R.id.tv_activity_forget_pwd_send_code);
        mSendVoiceTv = byId(R.id.tv_activity_forget_pwd_get_voice_code);
        mPwdEt = byId(R.id.et_activity_forget_pwd_pwd);
        mBackLl = byId(R.id.ll_activity_forget_pwd_back);
        mCompleteTv = byId(R.id.tv_activity_forget_pwd_complete);
    }

    @Override
    protected void initData() {
        String voiceCodePrompt = getString(R.string.voice_code_prompt);
        SpannableString span = new SpannableString(voiceCodePrompt);
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorGreen));
        // Colours from character index 13 to the end of the prompt, so the voice_code_prompt
        // string must be at least 13 characters long or setSpan throws. EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge uncoloured.
        span.setSpan(fcs, 13, voiceCodePrompt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSendVoiceTv.setText(span);
        // Runtime permissions exist only from API 23. Below that this whole block is skipped and
        // no observer is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due because the user denied the permission before, only a
                // toast points to settings. No request is made and the observer stays
                // unregistered.
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                        Manifest.permission.READ_SMS)) {
                    ToastUtil.showShort("请到设置-应用管理中开启此应用的短信读写权限，可自动填写短信验证码");
                } else {
                    // Request code 1 is the value onRequestPermissionsResult checks before
                    // registering the observer.
                    ActivityCompat.requestPermissions(mActivity,new String[]{Manifest.permission.READ_SMS},1);
                }
            } else {
                mActivity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                        mSMSObserver);
            }
        }
        // 设置倒计时器
        mTimer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Clickability is reset on every tick, which keeps both buttons disabled for the
                // whole countdown.
                mSendCodeTv.setClickable(false);
                mSendVoiceTv.setClickable(false);
                // Whole seconds are shown by integer division, e.g. 42,500 ms left displays "42
                // 秒".
                mSendCodeTv.setText(millisUntilFinished / 1000 + " 秒");
            }

            @Override
            public void onFinish() {
                // Both buttons are re-enabled and the send label restored, so a new code can be
                // requested after 60 seconds.
                mSendCodeTv.setClickable(true);
                mSendVoiceTv.setClickable(true);
                mSendCodeTv.setText(getString(R.string.send_verification_code));
            }
        };

    }

    @Override
    protected void initEvent() {
        //发送验证码
        mSendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = mPhoneNumEt.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.showShort("请输入手机号");
                }
                else if (!RegexUtils.isMobileExact(phoneNum))
                {
                    ToastUtil.showShort("请输入正确的手机号");
                }
                else
                {
                    // The countdown starts before the request is sent and runs regardless of the
                    // request's outcome.
                    mTimer.start();
                    DialogUtil.showUnCancelableProgress(mActivity, "正在获取验证码");
                    // Flag 0 asks for an SMS code.
                    getCode(phoneNum, 0);
                }
            }
        });

        // 获取语音验证码
        mSendVoiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = mPhoneNumEt.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.showShort("请输入手机号");
                }
                else if (!RegexUtils.isMobileExact(phoneNum))
                {
                    ToastUtil.showShort("请输入正确的手机号");
                }
                else
                {
                    mTimer.start();
                    DialogUtil.showUnCancelableProgress(mActivity, "正在获取验证码");
                    // Flag 1 asks for a voice code, and it is the only value that adds a "flag"
                    // parameter in getCode.
                    getCode(phoneNum,1);
                }
            }
        });

        // 修改密码输入框回车
        mPwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // 监听软键盘回车
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String phoneNum = mPhoneNumEt.getText().toString().trim();
                    String code = mCodeEt.getText().toString().trim();
                    String password = mPwdEt.getText().toString().trim();
                    // The checks run in order and only the first failing one shows its toast, the
                    // same sequence as the Complete button's.
                    if (TextUtils.isEmpty(phoneNum)) {
                        ToastUtil.showShort("请输入手机号码");
                    }
                    else if(!RegexUtils.isMobileExact(phoneNum))
                    {
                        ToastUtil.showShort("请输入正确的手机号");
                    }
                    else if (TextUtils.isEmpty(code)) {
                        ToastUtil.showShort("请输入验证码");
                    }
                    else if (TextUtils.isEmpty(password)){
                        ToastUtil.showShort("请输入密码");
                    }
                    else if (!CommonUtil.isPassword(password))
                    {
                        ToastUtil.showShort("密码必须是6-12位之间，且只能是字母或数字");
                    }
                    else
                    {
                        DialogUtil.showUnCancelableProgress(mActivity,"正在找回密码中");
                        retrievePassword(phoneNum, code, password);
                    }
                }
                // False is returned even after handling, so the event is not consumed and the
                // keyboard's default handling still runs.
                return false;
            }
        });

        // 返回点击事件
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 完成点击事件
        mCompleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = mPhoneNumEt.getText().toString().trim();
                String code = mCodeEt.getText().toString().trim();
                String password = mPwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.showShort("请输入手机号码");
                }
                else if(!RegexUtils.isMobileExact(phoneNum))
                {
                    ToastUtil.showShort("请输入正确的手机号");
                }
                else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort("请输入验证码");
                }
                else if (TextUtils.isEmpty(password)){
                    ToastUtil.showShort("请输入密码");
                }
                else if (!CommonUtil.isPassword(password))
                {
                    ToastUtil.showShort("密码必须是6-12位之间，且只能是字母或数字");
                }
                else
                {
                    DialogUtil.showUnCancelableProgress(mActivity,"正在找回密码中");
                    retrievePassword(phoneNum, code, password);
                }
            }
        });
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the request made in initData.
        if (requestCode == 1) {
            // 请求被中断时结果为空
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort("请到设置-应用管理中打开应用的短信读写权限");
            } else {
                // Same registration as in initData, made here once the user grants READ_SMS.
                mActivity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                        mSMSObserver);
            }
        }
    }

    /**
     * 发送验证码或者语音验证码
     *
     * @param phoneNum 手机号码
     * @param flag     限定0或1，flag＝1时为语音验证码
     */
    private void getCode(final String phoneNum, final int flag) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.VERIFICATION_CODE3, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgress();

                try {
                    // A non-JSON body or a missing integer "code" throws JSONException. Code 0
                    // means sent, 1 means the server refused, and any other value gets the generic
                    // message.
                    int code = new JSONObject(response).getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("验证码发送成功");
                    } else if (code == 1) {
                        ToastUtil.showShort("验证码发送失败");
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
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgress();

                // A missing connection is reported separately from other Volley errors.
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
                map.put("phone", phoneNum);
                // For flag 0 the key is omitted entirely, so an SMS request carries only the phone
                // number.
                if (flag == 1) {
                    map.put("flag", flag + "");
                }
                // The map returned by ApiManager.encryptParams is what Volley encodes as the POST
                // body.
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    /**
     * 忘记密码－提交
     *
     * @param phoneNum 手机号码
     * @param verifyCode 验证码
     * @param password 新密码
     */
    private void retrievePassword(final String phoneNum, final String verifyCode, final String password) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.RETRIEVE_PASSWORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgress();
                // The raw response is logged at error level before parsing, whatever its content.
                Log.e(TAG, response);
                try {
                    int code = new JSONObject(response).getInt("code");
                    // Codes 1 and 2 show the same failure text. Code 3 is a wrong code, 4 means no
                    // code was requested, 5 an unregistered phone, and 6 a password mismatch. Only
                    // code 0 closes the screen.
                    if (code == 0) {
                        ToastUtil.showShort("找回密码成功");
                        finish();
                    } else if (code == 1) {
                        ToastUtil.showShort("找回密码失败");
                    } else if (code == 2) {
                        ToastUtil.showShort("找回密码失败");
                    } else if (code == 3) {
                        ToastUtil.showShort("验证码错误");
                    } else if (code == 4) {
                        ToastUtil.showShort("请点击获取验证码");
                    } else if (code == 5) {
                        ToastUtil.showShort("该手机还未注册");
                    } else if (code == 6) {
                        ToastUtil.showShort("两次密码输入不一致");
                    } else {
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    ToastUtil.showShort(R.string.api_json_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                map.put("phone", phoneNum);
                map.put("code", verifyCode);
                map.put("password", password);
                // re_password gets the same value as password because the screen has a single
                // password field.
                map.put("re_password", password);
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is unregistered so the content provider holds no reference to the destroyed
        // activity.
        mActivity.getContentResolver().unregisterContentObserver(mSMSObserver);
        // Cancelling stops further onTick or onFinish calls from touching the views of a destroyed
        // activity.
        mTimer.cancel();
    }
}
