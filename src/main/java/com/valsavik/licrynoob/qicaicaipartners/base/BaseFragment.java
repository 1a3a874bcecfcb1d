/*
 * Fragment template that inflates its layout once, then calls initView, initData and initEvent.
 * The inflated root is cached in mRootView, so later onCreateView calls return that same view and
 * skip initialisation, for example after a pager destroys and recreates the fragment's view.
 */
package com.valsavik.licrynoob.qicaicaipartners.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected Fragment mFragment = this;
    /**
     * Cached root view. byId searches only inside it, so byId must not be called before
     * onCreateView has inflated it.
     */
    protected View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            // attachToRoot is false because the framework adds the returned view to the container
            // itself.
            mRootView = inflater.inflate(getInflateViewId(), container, false);
            initView();
            initData();
            initEvent();
        }
        return mRootView;
    }

    @LayoutRes
    protected abstract int getInflateViewId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    protected <T extends View> T byId(int viewId) {
        return mRootView.findViewById(viewId);
    }
}
