/*
 * Second step of linking an Alipay account. It receives the already verified code through the
 * "code" extra set by open, collects the account and real name, and posts them to the bind
 * endpoint with the customer id and that code. On success the shared AccountManager.sUserBean gets
 * the new account and name, and both this screen and BindAlipayFirstActivity are finished; any
 * other reply code only shows a toast.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.user;

import android.app.Activity;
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
import com.valsavik.licrynoob.qicaicaipartners.util.ActivityUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAlipaySecondActivity extends BaseActivity {

    private String TAG = "BindAlipaySecond";

    private TextView mTopBarTitleTv;
    private LinearLayout mBackLl;
    private EditText mAlipayAccountEt;
    private EditText mAlipayTrueNameEt;
    private TextView mConfirmBindTv;

    /**
     * Verification code from the launching intent, read in initData and sent unchanged as the code
     * parameter.
     */
    private String mCode;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_alipay_second;
    }

    @Override
    protected void initView() {
        mBackLl = byId(R.id.ll_layout_top_bar_back_back);
        mTopBarTitleTv = byId(R.id.tv_layout_top_bar_back_title);
        mTopBarTitleTv.setText(getString(R.string.bind_alipay));

        mAlipayAccountEt = byId(R.id.et_activity_bind_alipay_second_account);
        mAlipayTrueNameEt = byId(R.id.et_activity_bind_alipay_second_name);
        mConfirmBindTv = byId(R.id.tv_activity_bind_alipay_second_confirm_bind);
    }

    @Override
    protected void initData() {
        mCode = getIntent().getStringExtra("code");
    }

    @Override
    protected void initEvent() {
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mConfirmBindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed and must be non-empty; the account is checked first, so
                // one click produces at most one prompt.
                final String account = mAlipayAccountEt.getText().toString().trim();
                final String name = mAlipayTrueNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.showShort("请输入支付宝账号");
                } else if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShort("请输入姓名");
                } else {
                    // The dialog opened here is hidden by both listeners in bindAlipay.
                    DialogUtil.showProgress(mActivity, "正在绑定支付宝账号");
                    bindAlipay(account, name);
                }
            }
        });
    }

    /**
     * Reply codes: 0 bound, 1 failed, 2 no code requested, 3 wrong code, 4 expired code; anything
     * else is reported as an unexpected result.
     */
    private void bindAlipay(final String account, final String name) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.BIND_ALI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                DialogUtil.hideProgress();
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("支付宝绑定成功");
                        // The in-memory user is updated to match the server, so code that reads
                        // sUserBean afterwards sees the new binding.
                        AccountManager.sUserBean.setAlipayAccount(account);
                        AccountManager.sUserBean.setAlipayTrueName(name);
                        // The first step is closed through ActivityUtil before this one finishes,
                        // so going back does not return to the code screen.
                        ActivityUtil.getInstance().finishActivity(BindAlipayFirstActivity.class);
                        finish();
                    } else if (code == 1) {
                        ToastUtil.showShort("支付宝绑定失败");
                    } else if (code == 2) {
                        ToastUtil.showShort("请点击获取验证码");
                    } else if (code == 3) {
                        ToastUtil.showShort("验证码错误");
                    } else if (code == 4) {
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
                // Four fields are encrypted by ApiManager: the customer id from sUserBean turned
                // into a string, the account, the real name, and the code from the first step.
                map.put("customer_id", "" + AccountManager.sUserBean.getId());
                map.put("customer_ali", account);
                map.put("customer_ali_name", name);
                map.put("code", mCode);
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    /**
     * Starts this screen from the given activity and stores code in the "code" extra that initData
     * reads back.
     */
    public static void open(Activity activity, String code) {
        Intent intent = new Intent(activity, BindAlipaySecondActivity.class);
        intent.putExtra("code", code);
        activity.startActivity(intent);
    }

}
