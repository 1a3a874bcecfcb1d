/*
 * Shows the bound Alipay account, partly masked, together with the real name, both read from the
 * logged-in user in AccountManager. The rebind button starts the binding flow and closes this
 * screen.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.user;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;

public class ShowAlipayInfoActivity extends BaseActivity {

    private LinearLayout mBackLl;
    private TextView mTopBarTitleTv;
    private TextView mAlipayAccountTv;
    private TextView mAlipayTrueNameTv;
    private TextView mReBindTv;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_show_alipay_info;
    }

    @Override
    protected void initView() {
        mBackLl = byId(R.id.ll_layout_top_bar_back_back);
        mTopBarTitleTv = byId(R.id.tv_layout_top_bar_back_title);
        mTopBarTitleTv.setText(getString(R.string.bind_alipay));
        mAlipayAccountTv = byId(R.id.et_activity_show_alipay_info_account);
        mAlipayTrueNameTv = byId(R.id.et_activity_show_alipay_info_name);
        mReBindTv = byId(R.id.tv_activity_show_alipay_info_rebind);
    }

    @Override
    protected void initData() {
        mAlipayTrueNameTv.setText(AccountManager.sUserBean.getAlipayTrueName());
        showAlipayAccount();
    }

    /**
     * 用*代替部分支付宝账号进行展示
     */
    private void showAlipayAccount() {
        // Masking depends on length. Up to 3 characters the account is shown as is. From 4 to 7
        // characters the first three are replaced by "***", so "abcdef" shows as "***def". Above 7
        // characters the first three and the last four are hidden, so "abcdefghijk" shows as
        // "***defg****". The masked text keeps the original length.
        String alipayAccount = AccountManager.sUserBean.getAlipayAccount();
        String showAccount = "";
        if (alipayAccount.length() <= 3) {
            showAccount = alipayAccount;
        } else if (alipayAccount.length() > 3 && alipayAccount.length() <= 7) {
            showAccount = "***";
            showAccount += alipayAccount.substring(3, alipayAccount.length());
        } else if (alipayAccount.length() > 7) {
            showAccount = "***";
            showAccount += alipayAccount.substring(3, alipayAccount.length() - 4);
            showAccount += "****";
        }
        mAlipayAccountTv.setText(showAccount);
    }

    @Override
    protected void initEvent() {
        /** 头部返回 */
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mReBindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, BindAlipayFirstActivity.class));
                // Finishing removes this screen from the back stack, so leaving the binding flow
                // does not return to the old account details.
                finish();
            }
        });
    }

}
