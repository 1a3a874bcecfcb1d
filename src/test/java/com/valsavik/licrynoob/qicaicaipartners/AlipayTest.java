/*
 * Binds an Alipay account as the staff user in two steps. The first screen shows the user's phone
 * and takes an SMS code, refusing a wrong one; the second takes the account and name and closes
 * both screens on success. Opening the same row again then shows the stored account masked and the
 * name in full.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;

import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.BindAlipayFirstActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.BindAlipaySecondActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.ShowAlipayInfoActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AlipayTest extends AppTest {

    @Test
    public void alipayIsBoundAfterCodeCheckThenShownMasked() throws Exception {
        MainActivity main = login(STAFF_PHONE, PASSWORD);
        Activity first = WealthTest.openRow(main, R.id.li_fragment_user_alipay);
        assertEquals(BindAlipayFirstActivity.class, first.getClass());
        assertEquals(STAFF_PHONE, text(first, R.id.tv_activity_bind_alipay_first_phone));
        String code = sentCode(STAFF_PHONE, () -> click(first, R.id.tv_activity_bind_alipay_first_get_code));
        // Picks a code that is certain to differ from the real one: if the real code is 000000 it
        // types 111111, otherwise 000000.
        type(first, R.id.et_activity_bind_alipay_first_code, code.equals("000000") ? "111111" : "000000");
        click(first, R.id.tv_activity_bind_alipay_first_next_step);
        waitForToast("验证码错误");
        type(first, R.id.et_activity_bind_alipay_first_code, code);
        click(first, R.id.tv_activity_bind_alipay_first_next_step);

        Activity second = next(first);
        assertEquals(BindAlipaySecondActivity.class, second.getClass());
        type(second, R.id.et_activity_bind_alipay_second_account, "zhangwei@example.com");
        type(second, R.id.et_activity_bind_alipay_second_name, "张伟");
        click(second, R.id.tv_activity_bind_alipay_second_confirm_bind);
        waitForToast("支付宝绑定成功");
        assertTrue(second.isFinishing());
        assertTrue(first.isFinishing());

        click(main, R.id.li_fragment_user_alipay);
        Activity show = next(main);
        assertEquals(ShowAlipayInfoActivity.class, show.getClass());
        assertEquals("***ngwei@example****", text(show, R.id.et_activity_show_alipay_info_account));
        assertEquals("张伟", text(show, R.id.et_activity_show_alipay_info_name));
    }
}
