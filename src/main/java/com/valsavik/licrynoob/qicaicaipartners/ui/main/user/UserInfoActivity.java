/*
 * Shows the logged-in user's name, avatar and sex from the shared AccountManager.sUserBean and
 * lets each one be edited: a text dialog for the name, a gallery pick with a square crop for the
 * avatar, and a single-choice dialog for sex. Each edit is sent as a Volley POST whose parameters
 * pass through ApiManager.encryptParams. The reply's "code" field decides the outcome, and only
 * code 0 writes the new value into sUserBean and the screen. initView must run before initData and
 * initEvent, because both use the views it looks up. After any successful edit, leaving by the
 * toolbar arrow or the back key returns RESULT_OK to the caller.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.user;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ImageUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;
import com.yalantis.ucrop.model.AspectRatio;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
    /**
     * Set to true only in the code-0 branches of the three update callbacks and never reset, so
     * one success still returns RESULT_OK even if later edits fail.
     */
    private boolean mIsUpdate = false;//跟踪是否更新过用户信息
    private Toolbar mToolbar;
    /**
     * Filled in initData from R.array.sex_array. showSexDialog preselects index 0, 1 or 2, so the
     * array needs at least three entries, and the chosen entry's text becomes the stored sex.
     */
    private String[] mSexArray;
    private LinearLayout mNameLinearLayout, mAvatarLinearLayout, mSexLinearLayout;
    private TextView mNameTextView, mSexTextView;
    private ImageView mAvatarImageView;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initView() {
        // Every view field is assigned here; initData and initEvent dereference them without null
        // checks.
        mToolbar = byId(R.id.toolbar);
        mNameLinearLayout = byId(R.id.ll_activity_user_info_name);
        mNameTextView = byId(R.id.tv_activity_user_info_name);
        mAvatarLinearLayout = byId(R.id.ll_activity_user_info_avatar);
        mAvatarImageView = byId(R.id.iv_activity_user_info_avatar);
        mSexLinearLayout = byId(R.id.ll_activity_user_info_sex);
        mSexTextView = byId(R.id.tv_activity_user_info_sex);
    }

    @Override
    protected void initData() {
        // setSupportActionBar must come first, or getSupportActionBar would not return this
        // toolbar's bar; it can still be null, hence the check.
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mSexArray = getResources().getStringArray(R.array.sex_array);
        // The screen starts from the cached sUserBean, not from a server fetch, so it shows
        // whatever the last successful update stored there.
        mNameTextView.setText(AccountManager.sUserBean.getName());
        // The same circle-cropped Glide load is repeated in updateAvatar once the server returns a
        // new address.
        Glide.with(mActivity).load(AccountManager.sUserBean.getAvatar()).bitmapTransform(new CropCircleTransformation(mActivity)).into(mAvatarImageView);
        mSexTextView.setText(AccountManager.sUserBean.getSex());
    }

    @Override
    protected void initEvent() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this call the caller gets the activity's default result, so it can tell
                // whether anything changed.
                if (mIsUpdate) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        mNameLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNameDialog();
            }
        });
        mAvatarLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTakePhoto();
            }
        });
        mSexLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSexDialog();
            }
        });
    }

    //按下手机返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first press of the back key is handled, so auto-repeats from a held key are not
        // treated as extra presses. Every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mIsUpdate) {
                setResult(RESULT_OK);
            }
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void showNameDialog() {
        // Inflated with a null root, and the cast assumes the layout's root element is a
        // FrameLayout.
        FrameLayout frameLayout = (FrameLayout) mActivity.getLayoutInflater().inflate(R.layout.dialog_content, null);
        final EditText editText = frameLayout.findViewById(R.id.et_dialog_content);
        editText.setHint("请输入昵称");
        new AlertDialog.Builder(mActivity)
                .setTitle("更新昵称")
                .setView(frameLayout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming means a name made only of spaces counts as empty. The dialog
                        // still closes on the positive button, so the user must reopen it to try
                        // again.
                        final String name = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtil.showShort("昵称不能为空");
                        } else {
                            // The progress dialog opened here is closed in both the success and
                            // error listeners of updateName.
                            DialogUtil.showProgress(mActivity, "添加标签中");
                            updateName(name);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Does nothing beyond the dialog's own dismissal on this button.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void updateName(final String name) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.UPDATE_NAME, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Code 0 means saved, 1 means the name is already taken, and any other code
                    // gives the generic request error. A missing "code" throws JSONException and
                    // falls to the catch block.
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            mIsUpdate = true;
                            // The shared bean and the label are updated only after the server
                            // accepts the name, so a failed request leaves both untouched.
                            AccountManager.sUserBean.setName(name);
                            mNameTextView.setText(name);
                            ToastUtil.showShort("更新成功");
                            break;
                        case 1:
                            ToastUtil.showShort("昵称重复");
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
                DialogUtil.hideProgress();
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so sUserBean's id is
                // read at send time rather than when the request is created.
                params.put("customer_id", AccountManager.sUserBean.getId());
                params.put("nicename", name);
                return ApiManager.encryptParams(params);
            }
        };
        ApiManager.sRequestQueue.add(stringRequest);
    }

    private void showTakePhoto() {
        // Picks a single image and forces a 1:1 crop. The oval dimmed layer previews the same
        // circular shape the avatar view shows.
        RxGalleryFinal.with(mActivity)
                .image()
                .radio()
                .crop()
                .cropAspectRatioOptions(0, new AspectRatio("1:1", 1, 1))
                .cropOvalDimmedLayer(true)
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(new RxBusResultSubscriber<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                        // Shown before decoding, because the decode and Base64 step can take a
                        // moment. It is hidden by updateAvatar's listeners.
                        DialogUtil.showProgress(mActivity);
                        String path = imageRadioResultEvent.getResult().getCropPath();
                        // The cropped file is decoded to a Bitmap and sent as a Base64 string in
                        // the POST body rather than uploaded as a file.
                        Bitmap bitmap = ImageUtil.decodeSampledBitmapByPath(path, 0, 0);
                        updateAvatar(ImageUtil.bitmapToBase64String(bitmap));
                    }
                })
                .openGallery();
    }

    private void updateAvatar(final String avatarBase64) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.UPDATE_AVATAR, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            mIsUpdate = true;
                            // Stores the avatar address taken from the reply's data.avatar, not
                            // the local crop path. The view is then loaded from that address.
                            AccountManager.sUserBean.setAvatar(jsonObject.getJSONObject("data").getString("avatar"));
                            // Skips the Glide load once the activity is finishing, for example
                            // when the user leaves before the reply arrives.
                            if (!isFinishing()) {
                                Glide.with(mActivity).load(AccountManager.sUserBean.getAvatar()).bitmapTransform(new CropCircleTransformation(mActivity)).into(mAvatarImageView);
                            }
                            break;
                        // Unlike the name and sex updates, this has no separate code-1 case, so
                        // every non-zero code shows the generic request error.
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
                DialogUtil.hideProgress();
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("customer_id", AccountManager.sUserBean.getId());
                params.put("avatar", avatarBase64);
                return ApiManager.encryptParams(params);
            }
        };
        ApiManager.sRequestQueue.add(stringRequest);
    }

    private void showSexDialog() {
        int index;
        // Maps the stored sex to the preselected row. For example, "女" gives index 1, and any
        // value other than "男" or "女" gives index 2.
        switch (AccountManager.sUserBean.getSex()) {
            case "男":
                index = 0;
                break;
            case "女":
                index = 1;
                break;
            default:
                index = 2;
                break;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle("选择性别")
                .setSingleChoiceItems(mSexArray, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Single-choice items do not close an AlertDialog themselves, so the tap
                        // dismisses it before the request starts.
                        dialog.dismiss();
                        DialogUtil.showProgress(mActivity, "更新性别中");
                        // Sends the display text of the chosen row, so the value saved in
                        // sUserBean can be matched by the switch above on the next open.
                        updateSex(mSexArray[which]);
                    }
                })
                .show();
    }

    private void updateSex(final String sex) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.UPDATE_SEX, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Code 0 means saved, 1 shows a failure toast, and other codes show the
                    // generic request error. In each non-zero case the old sex stays in place.
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            mIsUpdate = true;
                            AccountManager.sUserBean.setSex(sex);
                            mSexTextView.setText(sex);
                            ToastUtil.showShort("更新成功");
                            break;
                        case 1:
                            ToastUtil.showShort("更新失败");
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
                // A network failure only hides the progress dialog and toasts, leaving the bean
                // and label unchanged.
                DialogUtil.hideProgress();
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Same parameter shape as the other updates: the customer id plus one field,
                // passed through encryptParams before sending.
                params.put("customer_id", AccountManager.sUserBean.getId());
                params.put("sex", sex);
                return ApiManager.encryptParams(params);
            }
        };
        ApiManager.sRequestQueue.add(stringRequest);
    }
}
