/*
 * Supplies wheel text from a List. The item count is the list size, and each item's text is the
 * element itself when it is a CharSequence, otherwise its toString().
 */
package com.valsavik.licrynoob.qicaicaipartners.widget.wheel.adapters;

import android.content.Context;

import java.util.List;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter
{
    private List<T> mItemList;

    // Constructor
    public ArrayWheelAdapter(Context context, List<T> items)
    {
        super(context);
        mItemList = items;
    }

    @Override
    public int getItemsCount()
    {
        return mItemList.size();
    }

    @Override
    public CharSequence getItemText(int index)
    {
        // Indexes outside 0 to size − 1 return null instead of throwing.
        if (index >= 0 && index < mItemList.size())
        {
            Object item = mItemList.get(index);
            if (item instanceof CharSequence)
            {
                return (CharSequence)item;
            }
            return item.toString();
        }
        return null;
    }
}
