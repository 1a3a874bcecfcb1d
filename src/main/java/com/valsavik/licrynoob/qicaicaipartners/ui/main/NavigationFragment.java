package com.valsavik.licrynoob.qicaicaipartners.ui.main;

import android.view.View;

import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseFragment;
import com.valsavik.licrynoob.qicaicaipartners.widget.NavigationItem;

/**
 * 导航栏
 */
public class NavigationFragment extends BaseFragment implements View.OnClickListener {
    private NavigationItem mCurrentItem;
    private NavigationItem mNotificationItem;
    private NavigationItem mGuestItem;
    private NavigationItem mMessageItem;
    private NavigationItem mUserItem;

    private OnItemClickCallBack mOnItemClickCallBack;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_navigation;
    }

    @Override
    protected void initView() {
        mNotificationItem = byId(R.id.ni_notification);
        mGuestItem = byId(R.id.ni_guest);
        mMessageItem = byId(R.id.ni_message);
        mUserItem = byId(R.id.ni_user);
    }

    @Override
    protected void initData() {
        mNotificationItem.init(R.drawable.selector_navigation_item_notification, R.string.notification);
        mGuestItem.init(R.drawable.selector_navigation_item_guest, R.string.guest);
        mMessageItem.init(R.drawable.selector_navigation_item_message, R.string.message);
        mUserItem.init(R.drawable.selector_navigation_item_user, R.string.user);
    }

    @Override
    protected void initEvent() {
        mNotificationItem.setOnClickListener(this);
        mGuestItem.setOnClickListener(this);
        mMessageItem.setOnClickListener(this);
        mUserItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof NavigationItem) {
            setSelectItem((NavigationItem) v);
        }

        int targetPosition = 0;
        switch (v.getId()) {
            case R.id.ni_guest:
                targetPosition = 1;
                break;

            case R.id.ni_message:
                targetPosition = 2;
                break;

            case R.id.ni_user:
                targetPosition = 3;
                break;
        }

        if (mOnItemClickCallBack != null) {
            mOnItemClickCallBack.onItemClick(targetPosition);
        }
    }

    private void setSelectItem(NavigationItem newItem) {
        if (mCurrentItem != null) {
            if (mCurrentItem == newItem) {
                return;
            }
            mCurrentItem.setSelected(false);
        }
        newItem.setSelected(true);

        mCurrentItem = newItem;
    }

    public void setup(OnItemClickCallBack onItemClickCallBack) {
        mOnItemClickCallBack = onItemClickCallBack;
    }

    public void setSelectItem(int position) {
        switch (position) {
            case 0:
            default:
                setSelectItem(mNotificationItem);
                break;

            case 1:
                setSelectItem(mGuestItem);
                break;

            case 2:
                setSelectItem(mMessageItem);
                break;

            case 3:
                setSelectItem(mUserItem);
                break;
        }
    }

    public interface OnItemClickCallBack {
        void onItemClick(int position);
    }

    public void setMessageItemUnreadCount(int unreadCount) {
        mMessageItem.setUnreadTextView(unreadCount);
    }
}
