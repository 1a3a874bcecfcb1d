/*
 * Turns a subclass's getItemText into wheel rows: getItem puts the text for an index into a
 * TextView and getEmptyItem puts an empty string into one. Both go through getTextView, which
 * reuses a passed-in TextView or creates a centered 18sp dark-grey one. Registered observers are
 * kept in a list.
 */
package com.valsavik.licrynoob.qicaicaipartners.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮的适配器：每项是一个显示 getItemText(index) 的 TextView
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context mContext;
    /**
     * An ArrayList, so registering the same observer twice stores it twice, and one unregister
     * removes only its first entry.
     */
    private List<DataSetObserver> mObserverList = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context) {
        mContext = context;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView);
        textView.setText(getItemText(index));
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView);
        textView.setText("");
        return textView;
    }

    private TextView getTextView(View convertView) {
        // A reused TextView keeps whatever size, colour and gravity it already has; only a view
        // that is not a TextView, null included, leads to a new styled one.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(Color.parseColor("#333333"));
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObserverList.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObserverList.remove(observer);
    }
}
