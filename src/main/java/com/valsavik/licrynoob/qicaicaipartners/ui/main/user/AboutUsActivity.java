/*
 * Shows the about screen. initView sets the toolbar heading and the app version, prefixed with
 * "V". initData makes the toolbar the action bar and renders a bundled HTML introduction into a
 * TextView. The navigation arrow finishes the activity.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.user;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.util.CommonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AboutUsActivity extends BaseActivity {

    private String TAG = "AboutUsActivity";

    private Toolbar mToolbar;
    private TextView mTitleTv;
    private TextView mVersionNameTv;
    private TextView mIntroduceTv;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
        mToolbar = byId(R.id.toolbar);
        mTitleTv = byId(R.id.tv_layout_toolbar_title);
        mTitleTv.setText(getString(R.string.user_about));
        mVersionNameTv = byId(R.id.tv_activity_about_us_version_name);
        // For example, a version name of 1.2.0 is shown as "V1.2.0".
        mVersionNameTv.setText("V" + CommonUtil.getAppVersion().getVersionName());
        mIntroduceTv = byId(R.id.tv_activity_about_us_introduce);
    }

    @Override
    protected void initData() {
        setSupportActionBar(mToolbar);
        // Green back arrow plus empty titles leave the toolbar showing only the arrow and the
        // separate mTitleTv heading.
        mToolbar.setNavigationIcon(R.drawable.back_green);
        mToolbar.setTitle("");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        String html = "";
        try {
            // readLine strips line terminators, so the lines are joined directly; Html.fromHtml
            // then turns the markup into styled text for the TextView.
            BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("app_introduce.html")));
            String line;
            while ((line = br.readLine()) != null) {
                html += line;
            }
            br.close();
            mIntroduceTv.setText(Html.fromHtml(html));
        } catch (IOException e) {
            e.printStackTrace();
        }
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
}
