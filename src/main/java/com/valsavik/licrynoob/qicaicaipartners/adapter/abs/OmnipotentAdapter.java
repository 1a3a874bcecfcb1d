/*
 * ListView adapter that takes each row's layout and binding from the delegations in its
 * ItemDelegationManager. getView asks the manager which delegation accepts the item, inflates that
 * layout only when no recycled view is passed in, and hands the holder to convert. The view-type
 * methods report the manager's index, so ListView recycles a row only into a row of the same type.
 */
package com.valsavik.licrynoob.qicaicaipartners.adapter.abs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class OmnipotentAdapter<M> extends BaseAdapter {

    protected List<M> mModelList;
    protected ItemDelegationManager<M> mManager;

    public OmnipotentAdapter(List<M> modelList) {
        mModelList = modelList;
        mManager = new ItemDelegationManager<>();
    }

    @Override
    public int getCount() {
        // A null list is treated as an empty one.
        return mModelList != null ? mModelList.size() : 0;
    }

    @Override
    public M getItem(int position) {
        return mModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item needs a matching delegation; if none matches, getItemDelegation throws
        // IllegalArgumentException.
        int itemViewLayoutId
                = mManager.getItemDelegation(getItem(position)).getItemViewLayoutId();
        BaseHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(itemViewLayoutId, parent, false);
            holder = new BaseHolder(convertView);
        } else {
            // A recycled view already carries the holder that BaseHolder's constructor stored as
            // its tag.
            holder = (BaseHolder) convertView.getTag();
        }

        convert(holder, position, getItem(position));

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // With no delegations registered, this falls back to BaseAdapter's single view type.
        return usedDelegation() ? mManager.getSize() : super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return usedDelegation() ? mManager.getItemIndex(getItem(position)) : super.getItemViewType(position);
    }

    protected void convert(BaseHolder holder, int position, M item) {
        mManager.convert(holder, position, item);
    }

    private boolean usedDelegation() {
        return mManager.getSize() > 0;
    }

    public OmnipotentAdapter<M> put(ItemDelegation<M> delegation) {
        mManager.put(delegation);

        return this;
    }

    public OmnipotentAdapter<M> put(int itemType, ItemDelegation<M> delegation) {
        mManager.put(itemType, delegation);

        return this;
    }
}
