/*
 * Shows a list of strings as tappable rows in a bottom dialog and reports the tapped row to a
 * listener. The base dialog gets the layout from getLayoutId and hands its root to bindView, which
 * casts that root directly to ListView, so the layout's root must be a ListView. Call
 * setStringList before the view is bound: the adapter receives the list held at that moment, and
 * replacing the field later does not reach it.
 */
package com.valsavik.licrynoob.qicaicaipartners.widget;

import android.view.View;
import android.widget.ListView;

import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.BaseHolder;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.CommonAdapter;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseBottomDialog;

import java.util.List;

public class ListBottomDialog extends BaseBottomDialog {
    private List<String> mStringList;
    private OnItemClickListener mOnItemClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.layout_list_bottom_dialog;
    }

    @Override
    public void bindView(View rootView) {
        ListView listView = (ListView) rootView;
        // Each row shows its string and gets a click handler that captures that row's position and
        // text.
        listView.setAdapter(new CommonAdapter<String>(mStringList, R.layout.item_bottom_dialog) {
            @Override
            public void convert(BaseHolder holder, final int position, final String item) {
                holder.setText(R.id.tv_item_bottom_dialog_content, item);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so it may be set or replaced after
                        // binding; with none set, taps do nothing.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(position, item);
                        }
                    }
                });
            }
        });
    }

    @Override
    public float getDimAmount() {
        return 0.5f;
    }

    public void setStringList(List<String> stringList) {
        mStringList = stringList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position, String content);
    }
}
