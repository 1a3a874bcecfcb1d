/*
 * Adds pull-up-to-load-more to a SwipeRefreshLayout whose content is a ListView. On the first
 * layout it finds the ListView child and registers itself as that list's scroll listener.
 * dispatchTouchEvent records the raw Y of each press and release. On release and on every scroll
 * callback, canLoad requires that no refresh or load is running, that the last adapter item is
 * visible and that the finger moved up by more than the touch slop. loading then marks the load,
 * shows the footer and calls the listener. The caller must end each load with setLoading(false),
 * which hides the footer and clears the recorded positions.
 */
package com.valsavik.licrynoob.qicaicaipartners.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.util.DisplayUtil;

/**自定义加载更多
 *
 */
public class PullLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    public static final int REFRESH  = 1992;   // 刷新
    public static final int LOAD     = 1993;   // 加载
    /**
     * Stops repeated onLoad calls while true; it is changed only through setLoading.
     */
    private boolean         mIsLoading = false; // 是否处于加载中
    private ListView mInnerListView;
    private Context mContext;
    /**
     * Set only on ACTION_UP, so scroll callbacks during a fling compare against the release point
     * of the last gesture.
     */
    private int              mLastY;            // 最后得到的y坐标
    private int              mDownY;            // 点击事件时的y坐标
    private View      mFooterView;
    private OnLoadListener mOnLoadListener;

    // 上拉加载监听
    public interface OnLoadListener {
        void onLoad();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    public PullLayout(Context context) {
        this(context, null);
    }

    public PullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflated once with no parent; the same view is added as the list footer for each load
        // and removed when it ends.
        mFooterView = LayoutInflater.from(context).inflate(R.layout.layout_load_more, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs again on each layout until a ListView child has been found.
        if (mInnerListView == null) {
            initListView();
        }
    }

    /**
     * 事件分发，需要在事件到onTouch事件之前判断是否符合加载
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 将DownY置为滑动事件开始坐标
                mDownY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = (int) ev.getRawY();
                // A release after dragging up at the bottom starts a load; for example, a press at
                // 800 and a release at 500 give 300, which loads if it exceeds the slop.
                if (canLoad()) {
                    loading();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (canLoad()) {
            loading();
        }
    }

    /**
     * 初始化ListView，必须要有子View
     */
    private void initListView() {
        // 获取唯一的ListView直接子类，父类已在它之前加入了进度圆圈
        if (super.getChildCount() > 0) {
            // If several children are ListViews, the last one is kept; if none is, the field stays
            // null and the next layout tries again.
            for (int i = 0; i < super.getChildCount(); i++) {
                View childView = super.getChildAt(i);
                if (childView instanceof ListView) {
                    mInnerListView = (ListView) childView;
                    // 设置ListView滚动事件
                    mInnerListView.setOnScrollListener(this);
                }
            }
        } else {
            throw new IllegalArgumentException("No ListView");
        }
    }

    /**
     * 判断能否加载
     */
    private boolean canLoad() {
        return !isRefreshing() && !mIsLoading && isBottom() && isPullUp();
    }

    /**
     * 判断是否到ListView底部
     */
    private boolean isBottom() {
        // With no list or no adapter this is false, so nothing loads.
        return mInnerListView != null && mInnerListView.getAdapter() != null && mInnerListView.getLastVisiblePosition() == mInnerListView.getAdapter().getCount() - 1;
    }

    /**
     * 判断是否上拉
     */
    private boolean isPullUp() {
        // Positive when the finger moved up, for example 800 − 500 = 300. After setLoading(false)
        // clears both values, a new press alone makes the difference equal to its Y until the
        // release sets mLastY.
        return (mDownY - mLastY) > DisplayUtil.getTouchSlop(mContext);
    }

    /**
     * 加载
     */
    private void loading() {
        // Without a listener, nothing is marked as loading and the footer is not shown.
        if (mOnLoadListener != null) {
            // 设置状态
            setLoading(true);
            // 通知加载数据
            mOnLoadListener.onLoad();
        }
    }

    /**
     * 设置是否在加载，如果是就设置底部view显示，否则就将底部view隐藏并且置DownY与LastY都为0
     */
    public void setLoading(boolean loading) {
        // 设置状态
        mIsLoading = loading;
        if (mIsLoading) {
            Log.e("setLoading", "" + mIsLoading);
            mInnerListView.addFooterView(mFooterView);
        } else {
            // Ends a load by removing the footer and zeroing both Y values, so the finished
            // gesture's pull-up distance cannot start another load.
            mInnerListView.removeFooterView(mFooterView);
            mDownY = 0;
            mLastY = 0;
        }
    }

}
