/*
 * Covers the two-step password change reached from the user tab. The first screen takes an SMS
 * code and the second the new password; success returns to the login screen, where the new
 * password must log in. The second test checks the order of refusals: a code never requested, a
 * wrong code, then an empty password and the length and character rule. The third checks that the
 * code screen stops observing the SMS content URI once destroyed.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;

import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.ui.LoginActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.UpdatePwdFirstActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.UpdatePwdSecondActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdatePwdTest extends AppTest {

    /**
     * Toast text for a rejected password: it must be 6 to 12 characters, letters or digits only.
     */
    private static final String RULE = "密码必须是6-12位之间，且只能是字母或数字";

    @Test
    public void codeThenNewPasswordThenLoginWithIt() throws Exception {
        Activity first = openFirst();
        assertEquals(PARTNER_PHONE, text(first, R.id.tv_activity_update_pwd_first_phone));
        click(first, R.id.tv_activity_update_pwd_first_next_step);
        waitForToast("请输入验证码");
        // The code is requested only after the empty-code toast, so the empty check is shown to
        // run before any code exists.
        type(first, R.id.et_activity_update_pwd_first_code, askCode(first));
        click(first, R.id.tv_activity_update_pwd_first_next_step);
        Activity second = next(first);
        assertEquals(UpdatePwdSecondActivity.class, second.getClass());

        type(second, R.id.et_activity_update_pwd_second_pwd, "abc123");
        click(second, R.id.tv_activity_update_pwd_second_confirm);
        Activity login = next(second);
        assertEquals(LoginActivity.class, login.getClass());
        // The success toast appears while the login screen is current.
        waitForToast("修改成功");
        submitLogin(login, PARTNER_PHONE, "abc123");
        assertEquals(MainActivity.class, next(login).getClass());
    }

    @Test
    public void codeAndPasswordChecksInTheirOrder() throws Exception {
        Activity first = openFirst();
        // A code typed before any was requested must be refused as not yet fetched.
        type(first, R.id.et_activity_update_pwd_first_code, "123456");
        click(first, R.id.tv_activity_update_pwd_first_next_step);
        waitForToast("未获取验证码");
        String code = askCode(first);
        // Picks a code certain to differ from the real one: if the sent code is 000000, 000001 is
        // used instead.
        type(first, R.id.et_activity_update_pwd_first_code, code.equals("000000") ? "000001" : "000000");
        click(first, R.id.tv_activity_update_pwd_first_next_step);
        waitForToast("验证码错误");
        type(first, R.id.et_activity_update_pwd_first_code, code);
        click(first, R.id.tv_activity_update_pwd_first_next_step);
        Activity second = next(first);

        // Blank input counts as empty. "abc12" has 5 characters, "abc1234567890" has 13 and
        // "abc_123" holds an underscore, so each breaks the rule.
        String[][] cases = {{"  ", "请输入新密码"}, {"abc12", RULE}, {"abc1234567890", RULE}, {"abc_123", RULE}};
        for (String[] c : cases) {
            // Counting toasts proves that each click shows exactly one new toast. The latest text
            // alone could be left over from the previous case, since three cases share the same
            // text.
            int shown = ShadowToast.shownToastCount();
            type(second, R.id.et_activity_update_pwd_second_pwd, c[0]);
            click(second, R.id.tv_activity_update_pwd_second_confirm);
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // No invalid attempt may move on to another screen.
        assertNull(startedIntent(second));
    }

    @Test
    public void leavingTheCodeScreenStopsWatchingSms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        AccountManager.sUserBean = WealthTest.user("2", PARTNER_PHONE, PARTNER_PHONE);
        // setup takes the screen through create, start and resume, after which exactly one
        // observer must be watching the SMS content URI.
        ActivityController<UpdatePwdFirstActivity> controller = Robolectric.buildActivity(UpdatePwdFirstActivity.class).setup();
        Uri sms = Uri.parse("content://sms/");
        assertEquals(1, shadowOf(controller.get().getContentResolver()).getContentObservers(sms).size());
        controller.get().finish();
        // This is a full teardown, after which the observer must be gone.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(controller.get().getContentResolver()).getContentObservers(sms).isEmpty());
    }

    private static Activity openFirst() throws ClassNotFoundException {
        // READ_SMS is granted first, because the code screen is expected to watch incoming SMS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        MainActivity main = login(PARTNER_PHONE, PASSWORD);
        click(main, R.id.ni_user);
        click(main, R.id.li_fragment_user_revise);
        Activity first = next(main);
        assertEquals(UpdatePwdFirstActivity.class, first.getClass());
        return first;
    }

    /** Asks the server for a code by SMS and reads it from the server's output. */
    private static String askCode(Activity first) {
        return sentCode(PARTNER_PHONE, () -> click(first, R.id.tv_activity_update_pwd_first_send_code));
    }
}
