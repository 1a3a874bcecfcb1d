/*
 * Checks that the user tab shows the account's name and staff number. Cancelling the logout dialog
 * must leave everything as it was. Confirming it must open the login screen, finish main and
 * forget the saved login, so a new welcome screen leads to login again.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.valsavik.licrynoob.qicaicaipartners.ui.LoginActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.WelcomeActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTest {

    @Test
    public void userTabShowsAccountAndLogoutForgetsLogin() throws Exception {
        MainActivity main = login(PARTNER_PHONE, PASSWORD);
        click(main, R.id.ni_user);
        waitUntil(() -> "李明".equals(text(main, R.id.tv_fragment_user_name)));
        assertEquals("工号：1002", text(main, R.id.tv_fragment_user_number));

        click(main, R.id.tv_fragment_user_logout);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // A null started intent shows that the cancel button launched nothing.
        assertNull(startedIntent(main));
        assertEquals("李明", text(main, R.id.tv_fragment_user_name));

        click(main, R.id.tv_fragment_user_logout);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class, next(main).getClass());
        assertTrue(main.isFinishing());
        // In LoginTest, after a saved login the welcome screen goes to main instead.
        assertEquals(LoginActivity.class, next(launch(WelcomeActivity.class)).getClass());
    }

    /** Taps a button of the dialog shown last. */
    static void dialogButton(int which) {
        // The dialog is taken as the last one shown, so this must follow the action that opened
        // it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click must be handled; otherwise performClick returns false and the test fails.
        assertTrue(dialog.getButton(which).performClick());
    }
}
