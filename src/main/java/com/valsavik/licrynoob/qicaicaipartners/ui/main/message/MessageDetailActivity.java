/*
 * Chat screen for one contact, built on an EaseUI chat fragment. initBundle looks up the contact
 * named by the "userId" extra in AccountManager.sCustomerList to get its type, name and superior
 * flag. initData uses the "staffType" extra and that flag to decide whether the data link shows,
 * sets the title, and adds ChatFragment with the same extras. A static field points at the live
 * instance, and onNewIntent keeps a single chat screen per contact.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.util.EasyUtils;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.permission.PermissionsManager;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.guest.GuestDetailActivity;

public class MessageDetailActivity extends BaseActivity {
    /**
     * Set in initData and cleared in onDestroy, but only while it still refers to this instance.
     */
    public static MessageDetailActivity sMessageDetailActivity;
    private ImageView mBackImageView;
    private TextView mTitleTextView, mDataTextView;
    private EaseChatFragment mEaseChatFragment;
    private String mUserId, mUserType, mUserName;
    /**
     * mIsSuperior starts at 0, so a contact not found in the list counts as not superior.
     */
    private int mStaffType, mIsSuperior = 0;
    /**
     * STAFF_NORMAL and STAFF_SUPERIOR are the expected values of the "staffType" extra passed by
     * open.
     */
    public static final int STAFF_NORMAL = 0;
    public static final int STAFF_SUPERIOR = 1;

    @Override
    protected boolean initBundle(Bundle bundle) {
        mUserId = bundle.getString("userId");
        // Linear scan where the first matching id wins. If nothing matches, type and name stay
        // null and the data link's click does nothing.
        for (int i = 0; i < AccountManager.sCustomerList.size(); i++) {
            if (AccountManager.sCustomerList.get(i).getId().equals(mUserId)) {
                mUserType = AccountManager.sCustomerList.get(i).getType();
                mUserName = AccountManager.sCustomerList.get(i).getName();
                mIsSuperior = AccountManager.sCustomerList.get(i).getIsSuperior();
                break;
            }
        }
        return super.initBundle(bundle);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_message_detail;
    }

    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_message_detail_back);
        mTitleTextView = byId(R.id.tv_activity_message_detail_title);
        mDataTextView = byId(R.id.tv_activity_message_detail_data);
    }

    @Override
    public void initData() {
        // The value is -1 when the extra is absent, and the default branch then leaves the
        // visibility set by the layout.
        mStaffType = getIntent().getIntExtra("staffType", -1);
        switch (mStaffType) {
            case STAFF_NORMAL:
                mDataTextView.setVisibility(View.VISIBLE);
                break;
            case STAFF_SUPERIOR:
                mDataTextView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // This runs after the staffType switch and overrides it. With staffType 0 and isSuperior
        // 1, the link is first made visible and then hidden.
        switch (mIsSuperior) {
            case 1:
                mDataTextView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        sMessageDetailActivity = this;
        mTitleTextView.setText(mUserName);
        mEaseChatFragment = new ChatFragment();
        //传入参数
        mEaseChatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.fl_activity_message_detail_container, mEaseChatFragment).commit();
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDataTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other type, or none for a contact not in the list, does nothing. For staff, the id must parse as a long.
                if ("1".equals(mUserType)) {    //类型为1时，是顾客
                    Intent intent = new Intent(mActivity, GuestDetailActivity.class);
                    intent.putExtra("customer_id", mUserId);
                    startActivity(intent);
                } else if ("4".equals(mUserType)) {  //类型为4时，是员工
                    StaffDetailActivity.open(mActivity, Long.parseLong(mUserId));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the EaseUI notifier each time this screen comes to the front.
        EaseUI.getInstance().getNotifier().reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check stops an older instance being destroyed from clearing a reference that a newer
        // instance has already replaced.
        if (sMessageDetailActivity == this) {
            sMessageDetailActivity = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        // For the same contact, the intent goes to super and the current chat stays. For another
        // contact, this screen finishes and the new intent opens a fresh one.
        if (mUserId.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment handles the back press. When EasyUtils.isSingleActivity reports true,
        // MainActivity is also started so the user lands on the main screen.
        mEaseChatFragment.onBackPressed();
        if (EasyUtils.isSingleActivity(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to PermissionsManager so it can tell its listeners about the
        // change.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }


    /**
     * Entry point for opening a chat with a contact. staffType should be STAFF_NORMAL or
     * STAFF_SUPERIOR; any other value leaves the data link as the layout sets it.
     */
    public static void open(Context context, String id, int staffType) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra("userId", id);
        intent.putExtra("staffType", staffType);
        context.startActivity(intent);
    }

}
