/*
 * Full-screen splash that decides after a delay whether to open MainActivity or LoginActivity.
 * initData reads the saved phone and password from SPUtil. If either is empty, LoginActivity is
 * scheduled. Otherwise the same login request as LoginActivity is posted, and on code 0 sUserBean
 * is filled, the cookie saved and the chat client signed in on a worker thread. The non-zero code,
 * JSON, network and chat-login failure paths each fall back to open(FLAG_LOGIN). All navigation
 * goes through DelayHandler, which fires 2000 ms after open is called, starts the target and
 * finishes this activity.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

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
import com.valsavik.licrynoob.qicaicaipartners.util.SPUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    /**
     * Values for Message.what. DelayHandler treats anything other than FLAG_MAIN as a request for
     * LoginActivity.
     */
    private static final int FLAG_LOGIN = 1;
    private static final int FLAG_MAIN = 2;

    /**
     * Created during activity construction, so the no-argument Handler binds to that thread's
     * looper. That lets open be called from loginEase's worker thread while the navigation still
     * happens on that looper.
     */
    private DelayHandler mDelayHandler = new DelayHandler(this);

    @Override
    protected void setSystemUi() {
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // An absent key yields the default "", which the emptiness check below treats as no saved
        // login. The cast assumes the stored values are strings.
        final String phone = (String) SPUtil.get("phone", "");
        final String password = (String) SPUtil.get("password", "");
        // Auto-login is only tried when both values are present.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            // 两者有其一为空直接进登录页
            open(FLAG_LOGIN);
        } else {
            // 重新登录
            login(phone, password);
        }
    }

    @Override
    protected void initEvent() {

    }

    /**
     * 延迟2秒开启Activity
     */
    private void open(int flag) {
        mDelayHandler.sendEmptyMessageDelayed(flag, 2000);
    }

    /**
     * Same request and parameters as LoginActivity.login, but without a progress dialog or toasts:
     * every outcome ends in a call to open.
     */
    private void login(final String phone, final String pwd) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            switch (jsonObject.getInt("code")) {
                                case 0:
                                    // 自动登录成功
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    AccountManager.sUserBean = new UserBean();
                                    AccountManager.sUserBean.setId(data.getString("id"));
                                    AccountManager.sUserBean.setPhone(data.getString("phone"));
                                    // Keeps the saved password from preferences, not the server's
                                    // "password" field, which becomes the chat password.
                                    AccountManager.sUserBean.setPassword(pwd);
                                    AccountManager.sUserBean.setType(data.getString("login_type"));
                                    AccountManager.sUserBean.setNumber(data.getString("staff_unid"));
                                    AccountManager.sUserBean.setName(data.getString("nicename"));
                                    AccountManager.sUserBean.setAvatar(data.getString("avatar"));
                                    AccountManager.sUserBean.setSex(data.getString("sex"));
                                    AccountManager.sUserBean.setEasePassword(data.getString("password"));
                                    // Must follow the setters, because loginEase reads the id and
                                    // chat password from sUserBean.
                                    AccountManager.saveCookie();
                                    loginEase();
                                    break;
                                // Any non-zero code, including a wrong password or an unknown
                                // account, sends the user to the login screen.
                                default:
                                    // 自动登录失败
                                    open(FLAG_LOGIN);
                                    break;
                            }
                        } catch (JSONException e) {
                            // Also reached when a field in "data" is missing after sUserBean was
                            // already replaced.
                            e.printStackTrace();
                            // JSONException
                            open(FLAG_LOGIN);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 网络错误
                open(FLAG_LOGIN);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone);
                map.put("password", pwd);
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(stringRequest);
    }

    /**
     * Same branching as LoginActivity.loginEase, except the success and failure paths schedule
     * navigation through open instead of starting activities directly.
     */
    private void loginEase() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (EMClient.getInstance().isLoggedInBefore()) {
                    // 登录过但重启了程序
                    EMClient.getInstance().chatManager().loadAllConversations();
                    open(FLAG_MAIN);
                } else {
                    // 没有登录过
                    EMClient.getInstance().login(AccountManager.sUserBean.getId(), AccountManager.sUserBean.getEasePassword(), new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            EMClient.getInstance().chatManager().loadAllConversations();
                            open(FLAG_MAIN);
                        }

                        @Override
                        public void onError(int i, String s) {
                            // 进不来
                            AccountManager.sUserBean = null;
                            AccountManager.removeCookie();
                            open(FLAG_LOGIN);
                        }

                        @Override
                        public void onProgress(int i, String s) {
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Static, so pending messages hold no implicit reference to the activity. The WeakReference
     * lets the activity be collected while a 2000 ms message waits.
     */
    private static class DelayHandler extends Handler {

        private WeakReference<WelcomeActivity> mWeakReference;

        DelayHandler(WelcomeActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            WelcomeActivity activity = mWeakReference.get();
            // Null means the activity is already gone, and the message is dropped without
            // navigating.
            if (activity != null) {
                Intent intent = new Intent();
                switch (msg.what) {
                    case FLAG_MAIN:
                        intent.setClass(activity, MainActivity.class);
                        break;
                    case FLAG_LOGIN:
                    default:
                        intent.setClass(activity, LoginActivity.class);
                        break;
                }
                activity.startActivity(intent);
                // Removes the splash from the back stack, so Back from the next screen does not
                // return here.
                activity.finish();
            }
        }
    }

}
