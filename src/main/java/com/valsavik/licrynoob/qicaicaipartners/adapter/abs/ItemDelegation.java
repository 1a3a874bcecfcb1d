/*
 * Describes one row type: its layout, which items it takes, and how it binds them.
 */
package com.valsavik.licrynoob.qicaicaipartners.adapter.abs;

import android.support.annotation.LayoutRes;

public interface ItemDelegation<M> {

    @LayoutRes
    int getItemViewLayoutId();

    boolean isMatch(M item);

    void convert(BaseHolder holder, int position, M item);
}
