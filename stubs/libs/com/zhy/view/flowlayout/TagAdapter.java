// Stand-in for com.zhy flowlayout's TagAdapter: makes the tag views from a list.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * The library's selection hooks, such as preset selected items and onSelected callbacks, are
 * absent from this stub.
 */
public abstract class TagAdapter<T> {

    private List<T> mDatas;
    TagFlowLayout mTagFlowLayout;

    public TagAdapter(List<T> datas) {
        mDatas = datas;
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (mTagFlowLayout != null) {
            mTagFlowLayout.buildTags();
        }
    }
}
