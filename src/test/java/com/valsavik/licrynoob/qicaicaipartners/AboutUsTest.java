/*
 * Logs in as the partner, opens the about row from the user page, and checks that the version
 * label reads V1.9 and that the introduction begins and ends with the expected sentences.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;

import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.AboutUsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutUsTest extends AppTest {

    @Test
    public void aboutShowsVersionAndIntroduction() throws Exception {
        Activity about = WealthTest.openRow(login(PARTNER_PHONE, PASSWORD), R.id.li_fragment_user_about);
        assertEquals(AboutUsActivity.class, about.getClass());
        assertEquals("V1.9", text(about, R.id.tv_activity_about_us_version_name));
        String introduce = text(about, R.id.tv_activity_about_us_introduce);
        assertTrue(introduce, introduce.startsWith("合伙人是企业客户服务人员使用的工作应用。"));
        assertTrue(introduce, introduce.trim().endsWith("欢迎通过“意见反馈”告诉我们。"));
        // The introduction must reach the view as rendered text, with no literal paragraph tag
        // left in it.
        assertTrue(introduce, !introduce.contains("<p>"));
    }
}
