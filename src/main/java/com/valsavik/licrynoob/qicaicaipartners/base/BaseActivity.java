/*
 * Template for the app's screens. onCreate registers the activity in the ActivityUtil list, lets a
 * subclass adjust the window, inflates the layout and hands any intent extras to initBundle. It
 * then calls initView, initData and initEvent in that order. onDestroy unregisters the activity
 * and cancels every queued Volley request tagged with it.
 */
package com.valsavik.licrynoob.qicaicaipartners.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.util.ActivityUtil;

public abstract class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;
    protected ActivityUtil mActivityUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mActivityUtil = ActivityUtil.getInstance();
        mActivityUtil.addActivity(this);
        // Called before setContentView so a subclass can change window flags ahead of the layout,
        // as ZoomActivity does to go fullscreen.
        setSystemUi();
        setContentView(getContentViewId());
        Bundle bundle = getIntent().getExtras();
        // If initBundle returns false, the extras are rejected: the activity finishes and the
        // three init steps never run. When there are no extras at all, initBundle is not called.
        if (bundle != null && !initBundle(bundle)) {
            finish();
            return;
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityUtil.removeActivity(this);
        // 取消以本页为tag、回调会用到本页的请求
        ApiManager.sRequestQueue.cancelAll(this);
    }

    protected void setSystemUi() {
    }

    protected boolean initBundle(Bundle bundle) {
        return true;
    }

    @LayoutRes
    protected abstract int getContentViewId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    /**
     * Generic wrapper over findViewById whose result type comes from the assignment. It returns
     * null when the id is not in the content view.
     */
    protected <T extends View> T byId(int viewId) {
        return findViewById(viewId);
    }
}
