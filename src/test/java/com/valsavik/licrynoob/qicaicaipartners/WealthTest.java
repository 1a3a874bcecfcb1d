/*
 * Tests the earnings screens: the commission list and balances, a withdrawal guarded by an SMS
 * code and a confirm popup, and the record list that must then show it. It also checks the order
 * of field checks on the withdrawal and Alipay binding forms, and the two lists under failing
 * requests. Popups live in their own windows, so popup() searches Robolectric's window manager
 * views rather than the activity's layout. user() and openRow() are shared with other tests: the
 * first sets a signed-in account without logging in, and the second opens a row of the user tab.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.model.UserBean;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.BindAlipayFirstActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.BindAlipaySecondActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.EnchashmentActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.EnchashmentRecordActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.MyWealthActivity;
import com.valsavik.licrynoob.qicaicaipartners.widget.PullLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WealthTest extends AppTest {

    @Test
    public void wealthShowsCommissionsAndWithdrawalIsRecorded() throws Exception {
        Activity wealth = openRow(login(PARTNER_PHONE, PASSWORD), R.id.li_fragment_user_wealth);
        assertEquals(MyWealthActivity.class, wealth.getClass());
        ListView list = wealth.findViewById(R.id.lv_activity_my_wealth);
        // Seven commission rows are expected on the first page.
        waitUntil(() -> rows(list, R.id.tv_item_commission_record_list_commission).size() == 7);
        // Balances are shown with two decimals: ￥930.00 withdrawable and ￥100.00 frozen.
        assertEquals("可提现金额￥930.00", text(wealth, R.id.tv_activity_my_wealth_cash_amount));
        assertEquals("￥100.00", text(wealth, R.id.tv_activity_my_wealth_frozen_amount));
        // Commissions show with one decimal and the 元 suffix, unlike the balances above.
        assertEquals(Arrays.asList("+100.0元", "+150.0元", "+80.0元", "+200.0元", "+300.0元", "+500.0元", "+200.0元"),
                rows(list, R.id.tv_item_commission_record_list_commission));
        assertEquals(Arrays.asList("星河科技有限公司", "星河科技有限公司", "青山教育咨询有限公司", "蓝海贸易有限公司"),
                rows(list, R.id.tv_item_commission_record_list_company_name).subList(0, 4));

        // On the wealth screen, the top bar's back_operate view opens the withdrawal form.
        click(wealth, R.id.tv_layout_top_bar_back_operate);
        Activity cash = next(wealth);
        assertEquals(EnchashmentActivity.class, cash.getClass());
        String code = sentCode(PARTNER_PHONE, () -> click(cash, R.id.tv_activity_enchashment_get_code));
        type(cash, R.id.et_activity_enchashment_code, code);
        // 930.01 is one cent above the ￥930.00 withdrawable, so after the confirm popup the
        // request must end in the failure toast.
        type(cash, R.id.et_activity_enchashment_money, "930.01");
        click(cash, R.id.tv_activity_enchashment_confirm);
        // The confirm popup asks whether to withdraw, and the request goes out only after its
        // confirm button is pressed.
        assertEquals("确定要提现吗？", popup(cash, R.id.tv_layout_confirm_cancel_popwindow_text).getText().toString());
        assertTrue(popup(cash, R.id.tv_layout_confirm_cancel_popwindow_confirm).performClick());
        waitForToast("提现失败");

        // ￥30 fits the balance, so a prompt popup must report the application as submitted and
        // awaiting review.
        type(cash, R.id.et_activity_enchashment_money, "30");
        click(cash, R.id.tv_activity_enchashment_confirm);
        assertTrue(popup(cash, R.id.tv_layout_confirm_cancel_popwindow_confirm).performClick());
        waitUntil(() -> popup(cash, R.id.tv_layout_prompt_popwindow_text) != null);
        assertEquals("提现申请已提交，请等待审核", popup(cash, R.id.tv_layout_prompt_popwindow_text).getText().toString());

        click(cash, R.id.tv_layout_top_bar_back_operate);
        Activity records = next(cash);
        assertEquals(EnchashmentRecordActivity.class, records.getClass());
        ListView recordList = records.findViewById(R.id.lv_activity_enchashment_record);
        // The new ￥30.00 withdrawal must be listed first and still processing, ahead of two
        // earlier ones marked successful.
        waitUntil(() -> rows(recordList, R.id.tv_item_enchashment_record_money)
                .equals(Arrays.asList("提现金额￥30.00", "提现金额￥200.00", "提现金额￥300.00")));
        assertEquals(Arrays.asList("处理中", "成功", "成功"), rows(recordList, R.id.tv_item_enchashment_record_status));
    }

    @Test
    public void withdrawalAndBindFormsCheckTheirFieldsInOrder() throws Exception {
        // A staff account with no Alipay account bound. The wealth screen must then ask for
        // binding before any withdrawal.
        AccountManager.sUserBean = user("3", STAFF_PHONE, "");
        MyWealthActivity wealth = launch(MyWealthActivity.class);
        click(wealth, R.id.tv_layout_top_bar_back_operate);
        waitUntil(() -> popup(wealth, R.id.tv_layout_prompt_popwindow_operate) != null);
        assertEquals("您还没有绑定支付宝账号，请先绑定", popup(wealth, R.id.tv_layout_prompt_popwindow_text).getText().toString());
        // The prompt's operate button leads to the first binding step.
        assertTrue(popup(wealth, R.id.tv_layout_prompt_popwindow_operate).performClick());
        Activity first = next(wealth);
        assertEquals(BindAlipayFirstActivity.class, first.getClass());
        // Without a code, the first step must only toast and start nothing.
        click(first, R.id.tv_activity_bind_alipay_first_next_step);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertNull(startedIntent(first));

        // Launched directly, the second step must check the account before the name; a single
        // space counts as no name.
        BindAlipaySecondActivity second = launch(BindAlipaySecondActivity.class);
        click(second, R.id.tv_activity_bind_alipay_second_confirm_bind);
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        type(second, R.id.et_activity_bind_alipay_second_account, "zw@example.com");
        type(second, R.id.et_activity_bind_alipay_second_name, " ");
        click(second, R.id.tv_activity_bind_alipay_second_confirm_bind);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        // A partner with an Alipay account bound, for the withdrawal form.
        AccountManager.sUserBean = user("2", PARTNER_PHONE, PARTNER_PHONE);
        EnchashmentActivity cash = launch(EnchashmentActivity.class);
        // An empty amount is reported before the missing code, and neither refusal may open the
        // confirm popup.
        click(cash, R.id.tv_activity_enchashment_confirm);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(cash, R.id.et_activity_enchashment_money, "30");
        click(cash, R.id.tv_activity_enchashment_confirm);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertNull(popup(cash, R.id.tv_layout_confirm_cancel_popwindow_confirm));
    }

    @Test
    public void commissionAndWithdrawalListsKeepTheirPageAndShowTheirRowsWhenTheApiFails() throws Exception {
        Activity wealth = openRow(login(PARTNER_PHONE, PASSWORD), R.id.li_fragment_user_wealth);
        ListView list = wealth.findViewById(R.id.lv_activity_my_wealth);
        PullLayout pull = wealth.findViewById(R.id.pl_activity_my_wealth);
        waitUntil(() -> rows(list, R.id.tv_item_commission_record_list_commission).size() == 7);
        loadFailsThenRetries(pull, list, "GetTicheng");
        refreshFails(pull, list);

        EnchashmentRecordActivity records = launch(EnchashmentRecordActivity.class);
        ListView recordList = records.findViewById(R.id.lv_activity_enchashment_record);
        // Two withdrawal rows are expected, since this test makes no withdrawal of its own.
        waitUntil(() -> rows(recordList, R.id.tv_item_enchashment_record_money).size() == 2);
        assertTrue("withdrawal data stays out of the log", ShadowLog.getLogsForTag("EnchashmentRecord").isEmpty());
        refreshFails(records.findViewById(R.id.pl_activity_enchashment_record), recordList);
    }

    /**
     * Builds a minimal signed-in account with an id, a phone and an Alipay account, and an empty
     * Alipay real name; other fields keep the bean's defaults.
     */
    static UserBean user(String id, String phone, String alipayAccount) {
        UserBean user = new UserBean();
        user.setId(id);
        user.setPhone(phone);
        user.setAlipayAccount(alipayAccount);
        user.setAlipayTrueName("");
        return user;
    }

    /** Selects the user tab, waits for the account and taps a profile row; returns the activity it opens. */
    static Activity openRow(MainActivity main, int row) throws ClassNotFoundException {
        click(main, R.id.ni_user);
        // A non-null Alipay account shows that the profile answer has reached
        // AccountManager.sUserBean, which the wealth screen reads.
        waitUntil(() -> AccountManager.sUserBean.getAlipayAccount() != null);
        click(main, row);
        return next(main);
    }

    /** The view with that id in the latest popup window the activity shows, or null. */
    static TextView popup(Activity activity, int id) {
        // The shadow window manager lists every added window, including the activity's own decor
        // view.
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
        // Scans from the newest window back, so the latest popup wins when several hold the id.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            // Skips the activity's own window, so a view with the same id in its layout is not
            // mistaken for a popup.
            if (view != null && windows.get(i) != activity.getWindow().getDecorView()) {
                // The cast assumes the id names a TextView.
                return (TextView) view;
            }
        }
        return null;
    }
}
