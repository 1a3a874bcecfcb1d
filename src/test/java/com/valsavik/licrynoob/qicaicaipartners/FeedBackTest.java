/*
 * Submits feedback as the partner: a text that is too short is refused, while a five-character one
 * is accepted, closes the screen and is stored by the server.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;

import com.valsavik.licrynoob.qicaicaipartners.ui.main.user.FeedBackActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedBackTest extends AppTest {

    @Test
    public void feedbackOfFiveCharactersIsStoredAndShorterIsRefused() throws Exception {
        Activity feedback = WealthTest.openRow(login(PARTNER_PHONE, PASSWORD), R.id.li_fragment_user_commit);
        assertEquals(FeedBackActivity.class, feedback.getClass());
        // The text is five characters counting the two spaces but only three without them, and it
        // is refused, so the length is counted without the surrounding spaces.
        type(feedback, R.id.et_activity_feed_back_content, " 很好用 ");
        click(feedback, R.id.tv_activity_feed_back_submit);
        waitForToast("反馈不能少于5个字");

        type(feedback, R.id.et_activity_feed_back_content, "希望能导出");
        click(feedback, R.id.tv_activity_feed_back_submit);
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
        assertEquals(Arrays.asList("2: 希望能导出"), mServer.getFeedbacks());
    }
}
