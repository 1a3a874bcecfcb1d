/*
 * Runs the withdrawal screen: it shows the user's phone and a masked Alipay account, lets the user
 * request a verification code by text or voice call, checks the amount and code fields, asks for
 * confirmation in a full-screen popup, and then posts the withdrawal. Both code buttons share the
 * one CountDownTimer built in initData, so it must exist before either button is clicked, and
 * onDestroy cancels it. Every request first shows a progress dialog, and both Volley listeners
 * hide it before mapping the server's numeric "code" to a toast or popup. Request parameters go
 * through ApiManager.encryptParams and are queued on the shared ApiManager.sRequestQueue.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.user;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class EnchashmentActivity extends BaseActivity {

    private String TAG = "EnchashmentActivity";

    // UI references.
    private LinearLayout mBackLl;
    private TextView mTopBarTitleTv;
    private TextView mOperateTv;
    private EditText mMoneyEt;
    private TextView mAlipayAccountTv;
    private TextView mPhoneTv;
    private TextView mGetCodeTv;
    private TextView mSendVoiceTv;
    private EditText mCodeEt;
    private TextView mConfirmTv;

    // PopupWindow references.
    private PopupWindow mPromptPopwindow;
    private PopupWindow mConfirmPopwindow;

    /**
     * Locks out both code buttons for 60 seconds after either one is used. onTick disables them
     * and shows the seconds left, and onFinish enables them again and restores the label.
     */
    private CountDownTimer mTimer;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_enchashment;
    }

    @Override
    protected void initView() {
        mBackLl = byId(R.id.ll_layout_top_bar_back_back);
        mTopBarTitleTv = byId(R.id.tv_layout_top_bar_back_title);
        mTopBarTitleTv.setText(getString(R.string.enchashment));
        mOperateTv = byId(R.id.tv_layout_top_bar_back_operate);
        mOperateTv.setText(getString(R.string.enchashment_record));
        mMoneyEt = byId(R.id.et_activity_enchashment_money);
        mAlipayAccountTv = byId(R.id.tv_activity_enchashment_alipay_account);
        mPhoneTv = byId(R.id.tv_activity_enchashment_phone);
        mGetCodeTv = byId(R.id.tv_activity_enchashment_get_code);
        mSendVoiceTv = byId(R.id.tv_activity_enchashment_get_voice_code);
        mCodeEt = byId(R.id.et_activity_enchashment_code);
        mConfirmTv = byId(R.id.tv_activity_enchashment_confirm);
    }

    @Override
    protected void initData() {
        // AccountManager.sUserBean is dereferenced here and in the listeners and request
        // parameters, so a user bean must already be set when this screen opens.
        mPhoneTv.setText(AccountManager.sUserBean.getPhone());
        showAlipayAccount();
        String voiceCodePrompt = getString(R.string.voice_code_prompt);
        SpannableString span = new SpannableString(voiceCodePrompt);
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorGreen));
        // Colours from character 13 to the end of the voice prompt green. The prompt string must
        // have at least 13 characters, or setSpan throws.
        span.setSpan(fcs, 13,voiceCodePrompt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSendVoiceTv.setText(span);
        // Runs for 60000 ms and ticks every 1000 ms. The label uses integer seconds, so 59999 ms
        // remaining shows "59 秒".
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Clickability is turned off on every tick, not once at start, so the buttons stay
                // locked while the countdown runs.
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
        mOperateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, EnchashmentRecordActivity.class));
            }
        });
        mGetCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown starts before the request is sent and keeps running whether the
                // request succeeds or fails. The progress dialog cannot be cancelled and stays up
                // until one of getVertificationCode's listeners hides it.
                mTimer.start();
                DialogUtil.showUnCancelableProgress(mActivity, "正在获取验证码");
                // Flag 0 requests a text-message code. getVertificationCode leaves the flag out of
                // the request in this case.
                getVertificationCode(AccountManager.sUserBean.getPhone(), 0);
            }
        });
        mSendVoiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimer.start();
                DialogUtil.showUnCancelableProgress(mActivity, "正在获取验证码");
                // Flag 1 requests a voice-call code. It is the only case that adds "flag" to the
                // request.
                getVertificationCode(AccountManager.sUserBean.getPhone(), 1);
            }
        });

        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here, after trimming. No numeric or range check is
                // made on the amount before it is sent.
                String money = mMoneyEt.getText().toString().trim();
                String code = mCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(money)) {
                    ToastUtil.showShort("请输入提现金额");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort("请输入验证码");
                } else {
                    showConfirmPopWindow();
                }
            }
        });
    }

    /**
     * Masks the account for display, with example results traced below. An account of three
     * characters or fewer shows as is, for example "ab" stays "ab". From four to seven characters,
     * the first three become "***", so "abcdef" becomes "***def". Longer accounts also replace the
     * last four, so "abcdefghij" becomes "***" + substring(3, 6) "def" + "****", giving
     * "***def****". An empty account shows an empty string.
     */
    private void showAlipayAccount() {
        String alipayAccount = AccountManager.sUserBean.getAlipayAccount();
        String showAccount = "";
        if (alipayAccount.length() <= 3) {
            showAccount = alipayAccount;
        } else if (alipayAccount.length() > 3 && alipayAccount.length() <= 7) {
            showAccount = "***";
            showAccount += alipayAccount.substring(3, alipayAccount.length());
        } else if (alipayAccount.length() > 7) {
            showAccount = "***";
            showAccount += alipayAccount.substring(3, alipayAccount.length() - 4);
            showAccount += "****";
        }
        mAlipayAccountTv.setText(showAccount);
    }

    /**
     * Toggles the popup: a call while it is showing dismisses it, and any other call builds and
     * shows a new one. enchashment calls it when the server returns code 0.
     */
    private void showPromptPopWindow() {
        if (mPromptPopwindow != null && mPromptPopwindow.isShowing()) {
            mPromptPopwindow.dismiss();
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_prompt_popwindow, null, false);
            TextView textTv = view.findViewById(R.id.tv_layout_prompt_popwindow_text);
            textTv.setText(getString(R.string.enchashment_confirm_prompt));
            TextView confirmTv = view.findViewById(R.id.tv_layout_prompt_popwindow_operate);
            confirmTv.setText(getString(R.string.confirm));
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPromptPopwindow.dismiss();
                }
            });
            // A new full-screen window replaces the field on every show, so the touch and confirm
            // listeners always act on the latest window.
            mPromptPopwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPromptPopwindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            // A touch anywhere on the full-screen root dismisses the popup. Returning false leaves
            // the event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mPromptPopwindow != null && mPromptPopwindow.isShowing()) {
                        mPromptPopwindow.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Uses the same toggle and full-screen touch-to-dismiss pattern as showPromptPopWindow, with
     * separate confirm and cancel buttons. Only confirm starts the withdrawal.
     */
    private void showConfirmPopWindow() {
        if (mConfirmPopwindow != null && mConfirmPopwindow.isShowing()) {
            mConfirmPopwindow.dismiss();
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_confirm_cancel_popwindow, null, false);
            TextView textTv = view.findViewById(R.id.tv_layout_confirm_cancel_popwindow_text);
            textTv.setText(getString(R.string.enchashment_submit_prompt));
            TextView confirmTv = view.findViewById(R.id.tv_layout_confirm_cancel_popwindow_confirm);
            confirmTv.setText(getString(R.string.confirm));
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConfirmPopwindow.dismiss();
                    // Shows the progress dialog before the request is queued, and enchashment's
                    // listeners hide it on either outcome.
                    DialogUtil.showProgress(mActivity, "正在提现");
                    // Both fields are read again at click time, not taken from the values the
                    // confirm button checked. An edit made while the popup is open is therefore
                    // what gets sent.
                    enchashment(mMoneyEt.getText().toString().trim(), mCodeEt.getText().toString().trim());
                }
            });
            TextView cancelTv = view.findViewById(R.id.tv_layout_confirm_cancel_popwindow_cancel);
            cancelTv.setText(getString(R.string.cancel));
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConfirmPopwindow.dismiss();
                }
            });
            mConfirmPopwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mConfirmPopwindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mConfirmPopwindow != null && mConfirmPopwindow.isShowing()) {
                        mConfirmPopwindow.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Posts the customer id, amount and code. Volley calls getParams when it builds the body, and
     * the map is encrypted before sending. Response code 0 shows the success prompt, and codes 1
     * to 4 each show a toast. Any other code closes the dialog and shows nothing.
     */
    private void enchashment (final String money, final String verifyCode) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.TI_XIAN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        DialogUtil.hideProgress();
                        JSONObject res;
                        try {
                            res = new JSONObject(response);
                            // getInt throws JSONException when "code" is missing or not numeric,
                            // so such a response shows the JSON error toast.
                            int code = res.getInt("code");
                            switch (code) {
                                case 0:
                                    showPromptPopWindow();
                                    break;
                                case 1:
                                    ToastUtil.showShort("提现失败");
                                    break;
                                case 2:
                                    ToastUtil.showShort("请点击获取验证码");
                                    break;
                                case 3:
                                    ToastUtil.showShort("验证码错误");
                                    break;
                                case 4:
                                    ToastUtil.showShort("验证码过期");
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showShort(R.string.api_json_error);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress dialog is hidden on failure too, so it never stays up after
                        // a response or error arrives.
                        DialogUtil.hideProgress();
                        ToastUtil.showShort(R.string.api_net_error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("customer_id", "" + AccountManager.sUserBean.getId());
                map.put("money", money);
                map.put("code", verifyCode);
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    /**
     * Asks the server to send a code to phoneNum. Code 0 means sent, 1 means not sent, and
     * anything else is reported as a bad result.
     */
    private void getVertificationCode(final String phoneNum, final int flag) {

        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.VERIFICATION_CODE3,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        DialogUtil.hideProgress();
                        JSONObject res = null;
                        try {
                            res = new JSONObject(response);
                            int code = res.getInt("code");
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.hideProgress();
                        // On a network error, connectivity is checked so the toast can tell an
                        // offline device apart from a failed request.
                        if (!NetworkUtils.isConnected()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("请求出错");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phoneNum);
                // Only the voice code request sends a flag.
                if (flag == 1) {
                    map.put("flag", "" + flag);
                }
                Log.e(TAG, map.toString());
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it stops updating the code buttons once the activity is
        // destroyed.
        mTimer.cancel();
    }
}
