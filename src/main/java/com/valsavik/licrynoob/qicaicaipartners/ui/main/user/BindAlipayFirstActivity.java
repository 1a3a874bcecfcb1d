/*
 * First step of linking an Alipay account. The phone number from AccountManager.sUserBean is
 * shown, a verification code is requested by text or by voice, and the typed code is checked with
 * the server before BindAlipaySecondActivity is opened with it. Both request buttons start one
 * shared 60-second CountDownTimer, which disables them and shows the remaining seconds, then
 * re-enables them when it finishes. Each request posts parameters encrypted by ApiManager and
 * turns the reply's numeric code into a toast; onDestroy cancels the timer.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.user;

import android.os.CountDownTimer;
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
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAlipayFirstActivity extends BaseActivity {

    private String TAG = "BindAlipayFirst";

    private TextView mTopBarTitleTv;
    private LinearLayout mBackLl;
    private TextView mPhoneTv;
    private TextView mGetCodeTv;
    private TextView mSendVoiceTv;
    private EditText mCodeEt;
    private TextView mNextTv;

    /**
     * Built in initData and shared by both request buttons; the click listeners and onDestroy use
     * it, so it must exist before either runs.
     */
    private CountDownTimer mTimer;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_alipay_first;
    }

    @Override
    protected void initView() {
        mBackLl = byId(R.id.ll_layout_top_bar_back_back);
        mTopBarTitleTv = byId(R.id.tv_layout_top_bar_back_title);
        mTopBarTitleTv.setText(getString(R.string.bind_alipay));

        mPhoneTv = byId(R.id.tv_activity_bind_alipay_first_phone);
        mGetCodeTv = byId(R.id.tv_activity_bind_alipay_first_get_code);
        mSendVoiceTv = byId(R.id.tv_activity_bind_alipay_first_get_voice_code);
        mCodeEt = byId(R.id.et_activity_bind_alipay_first_code);
        mNextTv = byId(R.id.tv_activity_bind_alipay_first_next_step);
    }

    @Override
    protected void initData() {
        // Relies on AccountManager.sUserBean already holding the logged-in user; the same phone is
        // reused for every request on this screen.
        mPhoneTv.setText(AccountManager.sUserBean.getPhone());

        final String voiceCodePrompt = getString(R.string.voice_code_prompt);
        SpannableString span = new SpannableString(voiceCodePrompt);
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorGreen));
        // Only characters from index 13 to the end are colored green, so the prompt string must be
        // at least 13 characters long; SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to
        // text inserted at either edge.
        span.setSpan(fcs, 13, voiceCodePrompt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSendVoiceTv.setText(span);

        // 60 second resend countdown, ticking every second
        mTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // CountDownTimer calls onTick right after start, so both buttons are disabled at
                // once; integer division truncates, so 42700 ms left shows "42 秒".
                mGetCodeTv.setClickable(false);
                mSendVoiceTv.setClickable(false);
                mGetCodeTv.setText(millisUntilFinished / 1000 + " 秒");
            }

            @Override
            public void onFinish() {
                mGetCodeTv.setClickable(true);
                mSendVoiceTv.setClickable(true);
                mGetCodeTv.setText(R.string.send_verification_code);
            }
        };
    }

    @Override
    protected void initEvent() {
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGetCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown starts before the request is sent, so it runs whether or not
                // sending succeeds.
                mTimer.start();
                DialogUtil.showUnCancelableProgress(mActivity, "正在获取验证码");
                // Flag 0 adds no flag parameter to the request; the voice button passes 1 instead.
                getVertificationCode(AccountManager.sUserBean.getPhone(), 0);
            }
        });
        mSendVoiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimer.start();
                DialogUtil.showUnCancelableProgress(mActivity, "正在获取验证码");
                getVertificationCode(AccountManager.sUserBean.getPhone(), 1);
            }
        });
        mNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查验证码是否正确
                final String code = mCodeEt.getText().toString().trim();
                // Whitespace-only input trims to empty and is rejected before any request is made.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort("请输入验证码");
                } else {
                    checkVertificationCode(AccountManager.sUserBean.getPhone(), code);
                }
            }
        });
    }

    /**
     * Requests a code for phoneNum. Reply code 0 means sent, 1 means failed, and anything else
     * counts as an unexpected result; the uncancelable dialog opened by the click is hidden on
     * both success and error.
     */
    private void getVertificationCode(final String phoneNum, final int flag) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.VERIFICATION_CODE3, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                DialogUtil.hideProgress();
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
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
                // On failure, NetworkUtils separates having no connection from a request that
                // failed while connected, and each case gets its own toast.
                if (!NetworkUtils.isConnected()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("phone", phoneNum);
                // 语音
                if (flag == 1) {
                    // With flag 1 the map holds phone and flag=1; with flag 0 it holds only phone.
                    map.put("flag", "" + flag);
                }
                Log.e(TAG, map.toString());
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    /**
     * Sends phone and code to the check endpoint. Only code 0 moves on, passing the verified code
     * to the second step; codes 1, 2 and 3 report no code requested, wrong code and expired code.
     * This screen stays open underneath, and the second step closes it after a successful bind.
     */
    private void checkVertificationCode(final String phoneNum, final String verifyCode) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.CHECK_PHONE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgress();
                Log.e(TAG, response);
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    if (code == 0) {
                        BindAlipaySecondActivity.open(mActivity, verifyCode);
                    } else if (code == 1) {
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
                HashMap<String, String> map = new HashMap<>();
                map.put("phone", phoneNum);
                map.put("code", verifyCode);
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    /**
     * Cancelling stops any further onTick or onFinish calls from touching the views of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }
}
