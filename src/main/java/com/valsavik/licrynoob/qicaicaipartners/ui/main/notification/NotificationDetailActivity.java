/*
 * Shows one notification's detail. The id from the launching bundle is posted to the
 * notification-detail endpoint. On a success code, the returned title and creation time fill two
 * text views, and the story body is sanitized with Jsoup, inserted into a bundled HTML template
 * and shown in a WebView. The base class drives setup through getContentViewId, initView, initData
 * and initEvent; initData opens a progress dialog and starts the request, and both response paths
 * hide it again. The toolbar's navigation arrow closes the screen, and onDestroy releases the
 * WebView.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.notification;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

public class NotificationDetailActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView mToolBarTitle;
    private TextView mTitleTextView;
    private TextView mTimeTextView;
    private WebView mWebView;

    /**
     * Story id read from the "item_id" extra in initBundle and sent as story_id by getData.
     */
    private String mId;

    /**
     * Rejects the bundle when item_id is missing or empty, and then the base class is never
     * consulted; otherwise the result is whatever the base class's own check returns.
     */
    @Override
    protected boolean initBundle(Bundle bundle) {
        mId = bundle.getString("item_id");
        return !TextUtils.isEmpty(mId) && super.initBundle(bundle);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_notification_detail;
    }

    @Override
    protected void initView() {
        mToolbar = byId(R.id.toolbar);
        mToolBarTitle = byId(R.id.tv_layout_toolbar_title);
        mToolBarTitle.setText(getString(R.string.notification_detail));
        mTitleTextView = byId(R.id.tv_activity_notification_detail_title);
        mTimeTextView = byId(R.id.tv_activity_notification_detail_time);
        mWebView = byId(R.id.wv_activity_notification_detail);
    }

    @Override
    protected void initData() {
        setSupportActionBar(mToolbar);
        // The title is blanked on both the toolbar and the action bar, so only the text set in
        // mToolBarTitle appears as the heading.
        mToolbar.setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        // The dialog opened here is dismissed by both the success and the error listener in
        // getData.
        DialogUtil.showProgress(mActivity);
        getData();
    }

    @Override
    protected void initEvent() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mWebView is only assigned in initView, so it can still be null here; destroy releases
        // the WebView's resources with the activity.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * Posts the encrypted story_id and parses the JSON reply; only code 0 renders content, and any
     * other code shows the request-error toast.
     */
    private void getData() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.NOTIFICATION_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgress();
                try {
                    JSONObject result = new JSONObject(response);
                    switch (result.getInt("code")) {
                        case 0:
                            final JSONObject data = result.getJSONObject("data");
                            mTitleTextView.setText(data.getString("story_title"));
                            mTimeTextView.setText(data.getString("create_time"));

                            // story_info holds HTML markup from the server, not plain text, which
                            // is why it goes through Jsoup rather than a TextView.
                            final String html = data.getString("story_info");

                            // Insert the story body into the local HTML template
                            final StringBuilder sb = new StringBuilder();
                            InputStream is = getAssets().open("web.html");
                            // The template is read in 1024-byte chunks, each decoded as UTF-8 and
                            // appended; for example, a 2500-byte file takes reads of 1024, 1024
                            // and 452 bytes before read returns -1.
                            byte[] buf = new byte[1024];
                            int len = 0;
                            while ((len = is.read(buf)) != -1) {
                                sb.append(new String(buf, 0, len, "utf-8"));
                            }
                            is.close();

                            Document document = Jsoup.parse(sb.toString());
                            // The first element with class text-content receives the story;
                            // Jsoup.clean with the relaxed whitelist drops scripts and any tag or
                            // attribute outside that list before the result becomes the element's
                            // inner HTML.
                            Element eleDiv = document.getElementsByClass("text-content").first();
                            eleDiv.html(Jsoup.clean(html, Whitelist.relaxed()));

                            // With a null base URL the page loads with about:blank as its base,
                            // and the whole modified template document is passed as the data.
                            mWebView.loadDataWithBaseURL(null, document.toString(), "text/html", "utf-8", null);

                            break;
                        default:
                            ToastUtil.showShort(R.string.api_request_error);
                            break;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(R.string.api_json_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley network or HTTP failures; the dialog is closed before the toast so it
                // does not stay on screen.
                DialogUtil.hideProgress();
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            // Volley calls this while building the POST body, so mId is read at send time and the
            // map is passed through ApiManager.encryptParams before sending.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("story_id", mId);
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }
}
