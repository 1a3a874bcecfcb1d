/*
 * Checks where WelcomeActivity leads. With no saved login it opens LoginActivity; once a phone and
 * password are stored with SPUtil, it opens MainActivity.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;

import com.valsavik.licrynoob.qicaicaipartners.ui.LoginActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.WelcomeActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.util.SPUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void welcomeOpensLoginWithoutSavedLoginAndMainWithOne() throws Exception {
        assertEquals(LoginActivity.class, next(launch(WelcomeActivity.class)).getClass());

        // The stored pair must be valid credentials for the second launch to reach the main
        // screen.
        SPUtil.put("phone", PARTNER_PHONE);
        SPUtil.put("password", PASSWORD);
        Activity main = next(launch(WelcomeActivity.class));
        assertEquals(MainActivity.class, main.getClass());
    }
}
