/*
 * Adds no behaviour to AppCompatTextView. Both constructors pass straight through, and the
 * two-argument one is the one layout inflation uses.
 */
package com.valsavik.licrynoob.qicaicaipartners.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 个人中心的一行，标题由布局的 android:text 给出
 */
public class ListItem extends AppCompatTextView {

    public ListItem(Context context) {
        super(context);
    }

    public ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
