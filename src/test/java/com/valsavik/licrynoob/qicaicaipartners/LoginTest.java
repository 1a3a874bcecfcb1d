/*
 * Exercises the login screen. A wrong password and an unknown phone each give their own toast. A
 * correct login opens the main screen and is remembered, so a later welcome screen skips login.
 * The form checks the phone before the password, whether it is submitted by the button or the
 * keyboard.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valsavik.licrynoob.qicaicaipartners.ui.LoginActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.WelcomeActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class LoginTest extends AppTest {

    @Test
    public void loginOpensMainAndIsSavedWrongPasswordAndUnknownPhoneAreToasted() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        submitLogin(login, PARTNER_PHONE, "654321");
        waitForToast("密码错误");

        // Only the phone changes here; the wrong password typed above stays in its field.
        type(login, R.id.et_activity_login_phone, "13800000099");
        click(login, R.id.tv_activity_login_login);
        waitForToast("该账户不存在");

        login(PARTNER_PHONE, PASSWORD);
        // the saved login lets the next start skip the login screen
        assertEquals(MainActivity.class, next(launch(WelcomeActivity.class)).getClass());
    }

    @Test
    public void formChecksThePhoneBeforeThePasswordOnTheButtonAndTheKeyboard() {
        LoginActivity login = launch(LoginActivity.class);
        TextView password = login.findViewById(R.id.et_activity_login_password);
        // Both submit paths must run the same checks, so the sequence is repeated once per path.
        for (Runnable submit : new Runnable[]{
                () -> click(login, R.id.tv_activity_login_login),
                () -> password.onEditorAction(EditorInfo.IME_ACTION_GO)}) {
            type(login, R.id.et_activity_login_phone, "");
            type(login, R.id.et_activity_login_password, "");
            assertToast("手机号不能为空", submit);
            type(login, R.id.et_activity_login_password, PASSWORD);
            // A filled password with an empty phone still reports the phone, which shows the phone
            // is checked first.
            assertToast("手机号不能为空", submit);
            type(login, R.id.et_activity_login_phone, PARTNER_PHONE);
            // A single space is treated as an empty password.
            type(login, R.id.et_activity_login_password, " ");
            assertToast("密码不能为空", submit);
        }
    }

    private static void assertToast(String text, Runnable action) {
        // Recorded toasts are cleared first, so a toast left from an earlier step cannot satisfy
        // the assertion.
        ShadowToast.reset();
        action.run();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
