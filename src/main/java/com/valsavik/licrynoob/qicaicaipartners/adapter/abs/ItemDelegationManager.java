/*
 * Keeps delegations keyed by view type in a SparseArray and answers which delegation takes a given
 * item. Every lookup walks the array in ascending key order, and the first delegation whose
 * isMatch accepts the item wins, so overlapping matchers resolve to the lowest key.
 */
package com.valsavik.licrynoob.qicaicaipartners.adapter.abs;

import android.util.SparseArray;

/**
 * 对应多种类型的Item
 */
public class ItemDelegationManager<M> {
    private SparseArray<ItemDelegation<M>> mItemDelegationArray;

    public ItemDelegationManager() {
        mItemDelegationArray = new SparseArray<>();
    }

    /**
     * The key is the current count, or the first free key above it. For example, after two puts
     * (keys 0 and 1), the next one gets key 2.
     */
    public ItemDelegationManager<M> put(ItemDelegation<M> delegation) {
        // If keys 0 and 2 exist, the size is 2 and key 2 is taken, so the loop settles on 3.
        int itemType = getSize();
        while (mItemDelegationArray.indexOfKey(itemType) >= 0) {
            itemType++;
        }

        put(itemType, delegation);

        return this;
    }

    public ItemDelegationManager<M> put(int itemType, ItemDelegation<M> delegation) {
        // Putting under an existing key replaces the delegation already stored there.
        mItemDelegationArray.put(itemType, delegation);

        return this;
    }

    public ItemDelegationManager<M> remove(int itemType) {
        int index = mItemDelegationArray.indexOfKey(itemType);
        mItemDelegationArray.removeAt(index);

        return this;
    }

    public ItemDelegationManager<M> remove(ItemDelegation<M> delegation) {
        int index = mItemDelegationArray.indexOfValue(delegation);
        mItemDelegationArray.removeAt(index);

        return this;
    }

    public int getSize() {
        return mItemDelegationArray.size();
    }

    /**
     * Returns the position among the sorted keys, not the key: with keys 0 and 5, an item matched
     * by key 5 gets index 1. This keeps the result within 0 to size-1, which OmnipotentAdapter
     * uses as the view type.
     */
    public int getItemIndex(M item) {
        int size = getSize();

        for (int i = 0; i < size; i ++) {
            ItemDelegation<M> delegation = mItemDelegationArray.valueAt(i);
            if (delegation.isMatch(item)) {
                return i;
            }
        }

        throw new IllegalArgumentException("No ItemDelegation put");
    }

    /**
     * Returns the key itself, so with keys 0 and 5 the same item gets 5.
     */
    public int getItemType(M item) {
        int size = getSize();

        for (int i = 0; i < size; i ++) {
            ItemDelegation<M> delegation = mItemDelegationArray.valueAt(i);
            if (delegation.isMatch(item)) {
                return mItemDelegationArray.keyAt(i);
            }
        }

        throw new IllegalArgumentException("No ItemDelegation put");
    }

    public ItemDelegation<M> getItemDelegation(M item) {
        int size = getSize();

        for (int i = 0; i < size; i++) {
            ItemDelegation<M> delegation = mItemDelegationArray.valueAt(i);
            if (delegation.isMatch(item)) {
                return delegation;
            }
        }

        throw new IllegalArgumentException("No ItemDelegation put");
    }

    /**
     * Unlike the lookups above, an item that no delegation accepts is skipped silently instead of
     * causing a throw.
     */
    public void convert(BaseHolder holder, int position, M item) {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            ItemDelegation<M> delegation = mItemDelegationArray.valueAt(i);
            if (delegation.isMatch(item)) {
                delegation.convert(holder, position, item);
                break;
            }
        }
    }
}
