/*
 * Collects a new staff member's phone number, name and initial password, checks them, and posts
 * them to the server together with the signed-in account's id. initView binds the views that
 * initEvent then wires up. The confirm tap runs the checks, shows a progress dialog and calls
 * addStaff. Both of addStaff's Volley listeners hide that dialog. On success the returned staff
 * number is handed to AddStaffSuccessActivity and this screen closes.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.message;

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
import com.blankj.utilcode.utils.RegexUtils;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.util.CommonUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddStaffActivity extends BaseActivity {
	
	/**
	 * Used only as the log tag for the raw server response in addStaff.
	 */
	private String TAG = "AddStaffActivity";

	private LinearLayout mBackLl;
	private TextView mTopBarTitleTv;

	private EditText mPhoneNumEt;
	private EditText mNameEt;
	private EditText mInitialPwdEt;

	private TextView mConfirmTv;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_add_staff;
	}

	@Override
	protected void initView() {
		mBackLl = byId(R.id.ll_layout_top_bar_back_back);
		mTopBarTitleTv = byId(R.id.tv_layout_top_bar_back_title);
		mTopBarTitleTv.setText(getString(R.string.add_staff));

		mPhoneNumEt = byId(R.id.et_activity_add_staff_phone_num);
		mNameEt = byId(R.id.et_activity_add_staff_name);
		mInitialPwdEt = byId(R.id.et_activity_add_staff_initial_password);

		mConfirmTv = byId(R.id.tv_activity_add_staff_confirm);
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
				// Shown on every tap, before any input is checked.
				ToastUtil.showShort("点击了确认添加按钮");
				// Leading and trailing spaces are trimmed before checking and before sending, so "
				// abc123 " is validated and posted as "abc123".
				String phoneNum = mPhoneNumEt.getText().toString().trim();
				String name = mNameEt.getText().toString().trim();
				String initialPwd = mInitialPwdEt.getText().toString().trim();

				// The checks run in order and only the first failing one shows its toast; nothing
				// is sent unless all pass. For example, an empty phone and an empty name show only
				// the phone prompt.
				if (TextUtils.isEmpty(phoneNum)) {
					ToastUtil.showShort("请输入员工手机号码");
				} else if (!RegexUtils.isMobileExact(phoneNum)) {
					ToastUtil.showShort("请输入正确的手机号");
				} else if (TextUtils.isEmpty(name)) {
					ToastUtil.showShort("请输入员工姓名");
				} else if (TextUtils.isEmpty(initialPwd)) {
					ToastUtil.showShort("请输入初始密码");
				} else if (!CommonUtil.isPassword(initialPwd)){
					ToastUtil.showShort("密码必须是6-12位之间,且只能是字母或数字");
				} else {
					// The dialog stays up until one of addStaff's listeners calls hideProgress.
					DialogUtil.showProgress(mActivity, "正在添加");
					addStaff(phoneNum, name, initialPwd);
				}
			}
		});
	}

	/**
	 * The result arrives only through the two listeners below. The parameters are final so that
	 * getParams can read them when Volley builds the request body.
	 */
	public void addStaff(final String phoneNum, final String name, final String initialPwd) {
		StringRequest request = new StringRequest(Request.Method.POST , ApiManager.URL + ApiManager.ADD_STAFF , new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				DialogUtil.hideProgress();
				Log.e(TAG , response);
				try {
					JSONObject res = new JSONObject(response);
					// A missing or non-integer "code" throws JSONException and lands in the catch
					// below.
					int code = res.getInt("code");
					// Code 0 means success and 1 to 3 each have their own message; any other code
					// shows a generic error toast.
					if (code == 0) {
						ToastUtil.showShort("添加成功");
						// Passed under the key "staffNo", which is the key AddStaffSuccessActivity
						// reads.
						String staffNo = res.getString("data");
						Intent intent = new Intent(mActivity, AddStaffSuccessActivity.class);
						intent.putExtra("staffNo", staffNo);
						startActivity(intent);
						// Closing the form means pressing back on the success screen does not
						// return to it.
						finish();
					} else if (code == 1) {
						ToastUtil.showShort("操作失败");
					} else if (code == 2) {
						ToastUtil.showShort("该手机已注册");
					} else if (code == 3) {
						ToastUtil.showShort("添加失败");
					} else {
						ToastUtil.showShort("请求结果出错");
					}
				} catch (JSONException e) {
					// A body that is not JSON or lacks "code" or "data" ends here with a parse-error toast.
					// The dialog was already hidden above.
					e.printStackTrace();
					ToastUtil.showShort(R.string.api_json_error);
				}
			}
		} , new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.hideProgress();
				// Connectivity is checked when the error arrives, so an offline device gets its
				// own message and every other failure shares one.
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
				// AccountManager.sUserBean must be set before confirm is tapped.
				map.put("customer_id" , "" + AccountManager.sUserBean.getId());
				map.put("staff_phone" , phoneNum);
				map.put("staff_nicename" , name);
				map.put("staff_pass" , initialPwd);
				return ApiManager.encryptParams(map);
			}
		};
		ApiManager.sRequestQueue.add(request);
	}
}
