/*
 * Vertical picker whose child views are all rebuilt from the adapter each time the current index
 * changes. Empty adapter items fill the slots past either end of the data, and every row except
 * the centre one is dimmed. A drag moves one item per row height of finger travel, and a fast
 * release jumps further in proportion to velocity. setCurrentItem clamps the index and notifies
 * listeners with the old and new values.
 */
package com.valsavik.licrynoob.qicaicaipartners.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;

import com.valsavik.licrynoob.qicaicaipartners.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示当前项及其上下各两项，上下拖动或滑动切换当前项
 */
public class WheelView extends LinearLayout {
    /**
     * Number of rows shown on each side of the current one, so the wheel always holds 2 *
     * HALF_VISIBLE + 1 = 5 children.
     */
    private static final int HALF_VISIBLE = 2;

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem = 0;
    /**
     * Fixed 40 dp row height. It is both the height of each child and the drag distance for one
     * step.
     */
    private int mItemHeight;
    private float mLastY;
    private VelocityTracker mVelocityTracker;
    private List<OnWheelChangedListener> mChangingListenerList = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        // Reset directly rather than through setCurrentItem, so listeners are not notified.
        mCurrentItem = 0;
        updateItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamped to the adapter's range, so with 10 items index -3 becomes 0 and 15 becomes 9.
        // Listeners fire only when the clamped index differs from the current one.
        index = Math.max(0, Math.min(index, mViewAdapter.getItemsCount() - 1));
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        updateItems();
        for (OnWheelChangedListener listener : mChangingListenerList) {
            listener.onChanged(this, old, mCurrentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListenerList.add(listener);
    }

    private void updateItems() {
        // Views are discarded and requested again with a null convertView on every update, so no
        // view is reused.
        removeAllViews();
        if (mViewAdapter == null) {
            return;
        }
        for (int i = mCurrentItem - HALF_VISIBLE; i <= mCurrentItem + HALF_VISIBLE; i++) {
            View item = i >= 0 && i < mViewAdapter.getItemsCount()
                    ? mViewAdapter.getItem(i, null, this) : mViewAdapter.getEmptyItem(null, this);
            item.setAlpha(i == mCurrentItem ? 1.0f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Stops parent views from intercepting the rest of this gesture, so the vertical
                // drag stays with the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The cast truncates toward zero. With 40 px rows, a 95 px upward drag gives 2
                // steps, and the leftover 15 px carries over through mLastY. Dragging downward
                // gives negative steps.
                int steps = (int) ((mLastY - event.getY()) / mItemHeight);
                if (steps != 0) {
                    mLastY -= steps * mItemHeight;
                    setCurrentItem(mCurrentItem + steps);
                }
                break;
            case MotionEvent.ACTION_UP:
                // 快速滑动时按速度多走几项
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getYVelocity();
                // Velocity is in px per second, and only speeds above ten rows per second count as
                // a fling; with 40 px rows that means above 400 px/s.
                if (Math.abs(velocity) > mItemHeight * 10) {
                    // An upward fling has negative velocity and moves to later items. At -1600
                    // px/s with 40 px rows, -1600/4/40 = -10, so the index grows by 10 before
                    // clamping.
                    setCurrentItem(mCurrentItem - (int) (velocity / 4 / mItemHeight));
                }
            // ACTION_UP has no break, so it also falls through to this recycling, and the tracker
            // is released after both a release and a cancel.
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true;
    }
}
