/*
 * Single-layout adapter: it registers one delegation that accepts every item, so the list has one
 * view type and every row is inflated from the given layout id and then filled by the subclass's
 * convert.
 */
package com.valsavik.licrynoob.qicaicaipartners.adapter.abs;

import android.support.annotation.LayoutRes;

import java.util.List;

public abstract class CommonAdapter<M> extends OmnipotentAdapter<M> {

    public CommonAdapter(List<M> modelList, @LayoutRes final int itemViewLayoutId) {
        super(modelList);
        mManager.put(new ItemDelegation<M>() {
            @Override
            public int getItemViewLayoutId() {
                return itemViewLayoutId;
            }

            @Override
            public boolean isMatch(M item) {
                return true;
            }

            @Override
            public void convert(BaseHolder holder, int position, M item) {
                CommonAdapter.this.convert(holder, position, item);
            }
        });
    }

    @Override
    public abstract void convert(BaseHolder holder, int position, M item);
}
