/*
 * Caches a row's child views so each id is looked up with findViewById only until found, and ties
 * itself to the row view so a recycled row brings back the same holder. Each setText overload
 * returns the holder, so calls can be chained.
 */
package com.valsavik.licrynoob.qicaicaipartners.adapter.abs;

import android.text.SpannableString;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseHolder {

    private SparseArray<View> mChildViewArray;
    private View mConvertView;

    public BaseHolder(View convertView) {
        mConvertView = convertView;
        mChildViewArray = new SparseArray<>();
        // Storing the holder as the tag is what lets OmnipotentAdapter.getView recover it from a
        // recycled view.
        mConvertView.setTag(this);
    }

    public <V extends View> V getChildView(int childViewId) {
        View childView = mChildViewArray.get(childViewId);
        if (childView == null) {
            childView = mConvertView.findViewById(childViewId);
            mChildViewArray.put(childViewId, childView);
        }
        return (V) childView;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public BaseHolder setText(int childViewId, String text) {
        TextView textView = getChildView(childViewId);
        textView.setText(text);
        return this;
    }

    public BaseHolder setText(int childViewId, SpannableString text) {
        TextView textView = getChildView(childViewId);
        textView.setText(text);
        return this;
    }
}
