/*
 * Adds a staff member as the partner through the message tab's form. A ten-digit phone is refused
 * and an eleven-digit one succeeds with staff number 1007; the test then logs in with the new
 * phone and initial password to show that the account exists.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;
import android.view.View;

import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.message.AddStaffActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.message.AddStaffSuccessActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AddStaffTest extends AppTest {

    @Test
    public void addedStaffGetsANumberAndLogsIn() throws Exception {
        MainActivity main = login(PARTNER_PHONE, PASSWORD);
        click(main, R.id.ni_message);
        // The add button is tapped only once the message tab has made it visible.
        waitUntil(() -> main.findViewById(R.id.tv_fragment_message_add).getVisibility() == View.VISIBLE);
        click(main, R.id.tv_fragment_message_add);
        Activity form = next(main);
        assertEquals(AddStaffActivity.class, form.getClass());

        type(form, R.id.et_activity_add_staff_phone_num, "1380000009");
        type(form, R.id.et_activity_add_staff_name, "赵磊");
        type(form, R.id.et_activity_add_staff_initial_password, "abc123");
        click(form, R.id.tv_activity_add_staff_confirm);
        waitForToast("请输入正确的手机号");

        type(form, R.id.et_activity_add_staff_phone_num, "13800000009");
        click(form, R.id.tv_activity_add_staff_confirm);
        Activity success = next(form);
        assertEquals(AddStaffSuccessActivity.class, success.getClass());
        assertEquals("该员工的员工编号为：1007", text(success, R.id.tv_activity_add_staff_success_no));

        // Clears the partner's session so that the following login runs as the new staff member.
        AccountManager.logout();
        login("13800000009", "abc123");
    }
}
