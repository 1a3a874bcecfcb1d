/*
 * Signs a user in with phone and password, then signs in to the EMClient chat client before
 * opening MainActivity. The password field's GO key and the login button run the same check: both
 * fields must be non-empty after trimming. Then an uncancelable progress dialog is shown and login
 * posts a Volley request. A response with code 0 fills a new AccountManager.sUserBean and saves
 * the cookie, and only then does loginEase read that bean on a worker thread. If the chat sign-in
 * fails, the bean and cookie are cleared again. Back needs two presses within 2000 ms to exit the
 * app.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.UserBean;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.ForgetPwdActivity;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Assigned in initView and dereferenced by the listeners set in initEvent, so initView must
     * run before initEvent.
     */
    private EditText mPhoneEditText, mPasswordEditText;

    private TextView mForgetTextView, mLoginTv;

    /**
     * True means the next back press only warns. The first press clears it, and a timer sets it
     * back to true 2000 ms later.
     */
    private boolean mIsFirstPressed = true;  // 是否是第一次按下返回键
    private String TAG = "LoginActivity";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        mPhoneEditText = byId(R.id.et_activity_login_phone);
        mPasswordEditText = byId(R.id.et_activity_login_password);
        mForgetTextView = byId(R.id.tv_activity_login_forget);
        mLoginTv = byId(R.id.tv_activity_login_login);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        // Lets the soft keyboard's GO action on the password field submit the form, duplicating
        // the login button's checks.
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String phone = mPhoneEditText.getText().toString().trim();
                    String password = mPasswordEditText.getText().toString().trim();
                    // Phone is checked before password, so only one toast shows per attempt.
                    // Trimming makes a whitespace-only field count as empty.
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.showShort("手机号不能为空");
                    } else if (TextUtils.isEmpty(password)) {
                        ToastUtil.showShort("密码不能为空");
                    } else {
                        // The dialog cannot be dismissed by the user; it is hidden in both the
                        // response and the error listener of login.
                        DialogUtil.showUnCancelableProgress(mActivity, "登录中");
                        login(phone, password);
                    }
                    // Returning true consumes GO; any other action returns false so the default
                    // handling still runs.
                    return true;
                }
                return false;
            }
        });

        mLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEditText.getText().toString().trim();
                String password = mPasswordEditText.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort("手机号不能为空");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShort("密码不能为空");
                } else {
                    DialogUtil.showUnCancelableProgress(mActivity, "登录中");
                    login(phone, password);
                }
            }
        });

        mForgetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, ForgetPwdActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s warns, a press at 1.5 s exits, and a press at 2.5 s would have
        // warned again because the timer had reset the flag.
        if (mIsFirstPressed) {
            ToastUtil.showShort("再按一次退出程序");
            mIsFirstPressed = false;
            // A new Timer is created on each warning press, and its task only restores the flag.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mIsFirstPressed = true;
                }
            }, 2000);
        } else {
            mActivityUtil.exitApp();
        }
    }

    /**
     * Posts to ApiManager.URL + ApiManager.LOGIN. Volley calls getParams to build the body and
     * delivers the reply to one of two listeners. Every path hides the progress dialog, but only
     * code 0 goes on to the chat sign-in.
     */
    private void login(final String phone, final String password) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so the dialog also closes when the reply is not
                        // valid JSON.
                        DialogUtil.hideProgress();
                        try {
                            JSONObject result = new JSONObject(response);
                            // getInt throws JSONException if "code" is missing or not numeric,
                            // which lands in the catch below.
                            switch (result.getInt("code")) {
                                case 0:
                                    // 登录成功
                                    JSONObject data = result.getJSONObject("data");
                                    // Replaces any earlier bean. The password kept is the trimmed
                                    // one the user typed, while the server's "password" field
                                    // becomes the chat password used by loginEase.
                                    AccountManager.sUserBean = new UserBean();
                                    AccountManager.sUserBean.setId(data.getString("id"));
                                    AccountManager.sUserBean.setPhone(data.getString("phone"));
                                    AccountManager.sUserBean.setPassword(password);
                                    AccountManager.sUserBean.setType(data.getString("login_type"));
                                    AccountManager.sUserBean.setNumber(data.getString("staff_unid"));
                                    AccountManager.sUserBean.setName(data.getString("nicename"));
                                    AccountManager.sUserBean.setAvatar(data.getString("avatar"));
                                    AccountManager.sUserBean.setSex(data.getString("sex"));
                                    AccountManager.sUserBean.setEasePassword(data.getString("password"));
                                    // Must follow the bean setters, because loginEase reads the id
                                    // and chat password from sUserBean.
                                    AccountManager.saveCookie();
                                    loginEase();
                                    break;
                                case 1:
                                    // 密码错误
                                    ToastUtil.showShort("密码错误");
                                    break;
                                case 2:
                                    // 此账户不存在
                                    ToastUtil.showShort("该账户不存在");
                                    break;
                                // Any code other than 0, 1 or 2.
                                default:
                                    ToastUtil.showShort(R.string.api_request_error);
                                    break;
                            }
                        } catch (JSONException e) {
                            // If a field inside "data" is missing, this is reached after sUserBean
                            // was already replaced, and saveCookie and loginEase are skipped.
                            e.printStackTrace();
                            ToastUtil.showShort(R.string.api_json_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failure, which Volley reports separately from a parsed error
                // code.
                DialogUtil.hideProgress();
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Keys "phone" and "password"; the map passed through ApiManager.encryptParams is
                // what gets sent.
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone);
                map.put("password", password);
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    /**
     * Runs on a new thread. If the chat client reports an earlier sign-in, it reloads
     * conversations and opens MainActivity without calling login. Otherwise it signs in with the
     * bean's id and chat password, and opens MainActivity only on success.
     */
    private void loginEase() {
        new Thread(new Runnable() {
            public void run() {
                if (EMClient.getInstance().isLoggedInBefore()) {
                    Log.e("loginEase", "登录过");
                    // 登录过但重启了程序
                    EMClient.getInstance().chatManager().loadAllConversations();
                    startActivity(new Intent(mActivity, MainActivity.class));
                    // finish removes this screen, so Back from MainActivity does not return to the
                    // login form.
                    finish();
                } else {
                    // 没有登录过
                    EMClient.getInstance().login(AccountManager.sUserBean.getId(), AccountManager.sUserBean.getEasePassword(), new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            Log.e("loginEase", "重新登录");
                            EMClient.getInstance().chatManager().loadAllConversations();
                            startActivity(new Intent(mActivity, MainActivity.class));
                            finish();
                        }

                        @Override
                        public void onError(int i, String s) {
                            // 进不来
                            AccountManager.sUserBean = null;
                            AccountManager.removeCookie();
                            ToastUtil.showShort("通讯登录失败");
                        }

                        @Override
                        public void onProgress(int i, String s) {
                        }
                    });
                }
            }
        }).start();
    }

}
