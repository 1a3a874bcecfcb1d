/*
 * Collects free-text feedback, checks it on the device, and posts it with the current customer id
 * to the feedback endpoint through the shared Volley queue. A submit click validates the trimmed
 * text, shows an uncancelable progress dialog and calls submitFeedback. Both the success and error
 * listeners hide that dialog before showing a toast. Only a response code of 0 closes the screen,
 * and the toolbar's navigation icon also closes it.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.user;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

/**
 * 意见反馈页面
 */
public class FeedBackActivity extends BaseActivity
{
    private Toolbar     mToolbar;
    private TextView mTitleTv;
    private EditText    mContentEt;
    private TextView    mSubmitTv;

    @Override
    protected int getContentViewId()
    {
        // The layout must provide the toolbar, title, content and submit views that initView looks
        // up by id.
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initView()
    {
        mToolbar         = byId(R.id.toolbar);
        mTitleTv = byId(R.id.tv_layout_toolbar_title);
        // The screen title is shown by this custom TextView, not by the toolbar's own title.
        mTitleTv.setText(getString(R.string.feedback));
        mContentEt   = byId(R.id.et_activity_feed_back_content);
        mSubmitTv    = byId(R.id.tv_activity_feed_back_submit);
    }

    @Override
    protected void initData()
    {
        // The toolbar becomes the action bar, and both titles are then cleared so only mTitleTv
        // shows text.
        setSupportActionBar(mToolbar);
        mToolbar.setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The up arrow's click is handled by the navigation listener set in initEvent, which
            // finishes the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    @Override
    protected void initEvent()
    {
        // ToolBar回退点击
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // 提交点击
        mSubmitTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Trimming makes whitespace-only input count as empty, and the length check below
                // counts trimmed characters.
                String content = mContentEt.getText().toString().trim();

                if (TextUtils.isEmpty(content))
                {
                    ToastUtil.showShort("请输入意见反馈");
                }
                else if(content.length()<5){
                    ToastUtil.showShort("反馈不能少于5个字");
                }
                else
                {
                    // The dialog cannot be dismissed by the user, which blocks a second submit
                    // until a response listener hides it.
                    DialogUtil.showUnCancelableProgress(mActivity,"正在提交意见反馈");
                    submitFeedback(content);
                }


            }
        });
    }

    /**
     * 上传意见反馈
     */
    public void submitFeedback(final String content)
    {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.UPDATE_FEEDBACK, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The dialog is hidden before parsing, so every outcome dismisses it, including a
                // malformed body.
                DialogUtil.hideProgress();

                try
                {
                    // A body that is not JSON, or has no integer "code", throws JSONException and
                    // falls to the catch below.
                    int code = new JSONObject(response).getInt("code");
                    if (code == 0)
                    {
                        ToastUtil.showShort("提交成功");
                        // Only code 0 ends the screen; codes 1 and others keep the typed text so
                        // the user can retry.
                        finish();
                    }
                    else if (code == 1)
                    {
                        ToastUtil.showShort("提交失败");
                    }
                    else
                    {
                        ToastUtil.showShort("请求结果出错");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    ToastUtil.showShort(R.string.api_json_error);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DialogUtil.hideProgress();

                // A missing connection gets its own message, and any other Volley error (timeout,
                // server error) gets the generic one.
                if (!NetworkUtils.isConnected())
                {
                    ToastUtil.showShort("网络未连接");
                }
                else
                {
                    ToastUtil.showShort("请求出错");
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> map = new HashMap<>();
                // Volley calls getParams when it builds the POST body, so AccountManager.sUserBean
                // must be non-null then; the id becomes a string by concatenation with "".
                map.put("customer_id", AccountManager.sUserBean.getId() + "");
                map.put("feedback", content);

                // The map returned by ApiManager.encryptParams, not the raw map, is what Volley
                // encodes as the form body.
                return ApiManager.encryptParams(map);
            }
        };
        // The request runs off the main thread, and Volley delivers both listeners back on the
        // main thread, where the dialog and toasts are touched.
        ApiManager.sRequestQueue.add(request);
    }
}
