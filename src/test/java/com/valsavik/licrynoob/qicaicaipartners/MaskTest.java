/*
 * Checks how the Alipay account is masked on the account info screen and the withdrawal screen,
 * for several lengths, by setting the logged-in user directly before each launch.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.EnchashmentActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.ShowAlipayInfoActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MaskTest extends AppTest {

    @Test
    public void alipayAccountIsMaskedByItsLength() {
        // Worked cases: three characters stay as they are; four star the first three; seven keep
        // characters four to seven; eight keep only the fourth; eleven keep four to seven and star
        // the rest.
        String[][] cases = {{"abc", "abc"}, {"abcd", "***d"}, {"abcdefg", "***defg"}, {"abcdefgh", "***d****"},
                {PARTNER_PHONE, "***0000****"}};
        for (String[] c : cases) {
            AccountManager.sUserBean = WealthTest.user("2", PARTNER_PHONE, c[0]);
            assertEquals(c[1], text(launch(ShowAlipayInfoActivity.class), R.id.et_activity_show_alipay_info_account));
            assertEquals(c[1], text(launch(EnchashmentActivity.class), R.id.tv_activity_enchashment_alipay_account));
        }
    }
}
