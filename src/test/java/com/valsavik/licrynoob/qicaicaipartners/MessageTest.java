/*
 * Covers the conversation list and the chat screen. The first test logs in while keeping the main
 * screen's controller, receives a message, opens the chat from the list, sends a reply, returns,
 * and deletes the conversation through the long-press dialog. It then logs in as staff and checks
 * that the add button stays hidden. The second test opens a chat directly for a contact missing
 * from the customer list and checks that the data link starts nothing. Rows are compared as the
 * visible texts of each adapter view, joined by spaces.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.ui.LoginActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.message.MessageDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTest {

    @Test
    public void chatFromTheListSendsShowsInTheListAndLongPressDeletes() throws Exception {
        // The controller is kept so main can be paused and resumed around the chat, as when
        // another screen covers it.
        ActivityController<MainActivity> controller = loginKeepingMain(PARTNER_PHONE);
        MainActivity main = controller.get();
        MainScreenTest.clearConversations();
        click(main, R.id.ni_message);
        // The add button becoming visible is the sign that the message tab has loaded for a
        // partner account.
        waitUntil(() -> main.findViewById(R.id.tv_fragment_message_add).getVisibility() == View.VISIBLE);
        ListView list = main.findViewById(R.id.ease_conversation_list);
        MainScreenTest.receive("3", "你好");
        // The row reads as sender, last message and an unread count of 1.
        waitUntil(() -> rows(list).equals(Collections.singletonList("3 你好 1")));

        controller.pause();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity chat = next(main);
        assertEquals(MessageDetailActivity.class, chat.getClass());
        assertEquals("张伟", text(chat, R.id.tv_activity_message_detail_title));
        type(chat, R.id.ease_chat_input, "收到");
        click(chat, R.id.ease_chat_send);
        assertEquals(Arrays.asList("3 你好", "我 收到"), rows(chat.findViewById(R.id.ease_chat_list)));
        click(chat, R.id.iv_activity_message_detail_back);
        controller.resume();
        // After the reply, the last message is the reply and no unread count shows.
        waitUntil(() -> rows(list).equals(Collections.singletonList("3 收到")));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The long press must open an AlertDialog whose list holds the actions, with delete
        // conversation first.
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("删除会话", ((TextView) actions.getAdapter().getView(0, null, actions)).getText().toString());
        // The item click alone must trigger the delete; no row view is needed, so null is passed.
        actions.performItemClick(null, 0, 0);
        assertEquals(0, rows(list).size());

        // a staff member may not add staff
        AccountManager.logout();
        MainActivity staff = login(STAFF_PHONE, PASSWORD);
        click(staff, R.id.ni_message);
        // A hidden button gives nothing to wait for, so the main looper is advanced 40 times by 50
        // ms, about two seconds, with short real sleeps for background work, before the check.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(View.GONE, staff.findViewById(R.id.tv_fragment_message_add).getVisibility());
    }

    @Test
    public void dataLinkOfAContactOutsideTheCustomerListDoesNothing() throws Exception {
        AccountManager.sUserBean = WealthTest.user("2", PARTNER_PHONE, PARTNER_PHONE);
        // An empty customer list makes sure contact 99 is not in it.
        AccountManager.sCustomerList.clear();
        Activity chat = launch(new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                .putExtra("userId", "99").putExtra("staffType", MessageDetailActivity.STAFF_NORMAL));
        click(chat, R.id.tv_activity_message_detail_data);
        // Null means the chat screen started no activity.
        assertNull(startedIntent(chat));
    }

    /** Logs in and creates the MainActivity it opens, keeping its controller to pause and resume it. */
    private static ActivityController<MainActivity> loginKeepingMain(String phone) {
        LoginActivity login = launch(LoginActivity.class);
        submitLogin(login, phone, PASSWORD);
        // Main is built here from the intent the login screen started, which leaves this test
        // holding its controller.
        return Robolectric.buildActivity(MainActivity.class, waitForStart(login)).setup();
    }

    /** Each row's visible texts, joined by spaces. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter, and the leading space of the first
            // text is trimmed away.
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        // A hidden view adds nothing, and neither does any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Each text gets a leading space, so the joined texts read as space-separated words.
            return " " + ((TextView) view).getText();
        }
        StringBuilder texts = new StringBuilder();
        // Views that are neither text nor groups contribute an empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
