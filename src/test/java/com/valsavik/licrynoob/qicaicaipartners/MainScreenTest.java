/*
 * Checks the bottom navigation of the main screen. Clicking each tab moves the pager to the
 * matching page and marks only that tab selected, and moving the pager directly updates the tabs
 * too. It also feeds incoming IM messages to the logged-in account and waits for the message tab's
 * badge to show the unread total. The IM helpers are package-visible so that other tests reuse
 * them.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainScreenTest extends AppTest {

    /**
     * The order matches the pager page indices, so TABS[i] is the tab for page i.
     */
    private static final int[] TABS = {R.id.ni_notification, R.id.ni_guest, R.id.ni_message, R.id.ni_user};

    @Test
    public void tabsSwitchThePagerAndTheMessageTabShowsTheUnreadCount() throws Exception {
        MainActivity main = login(PARTNER_PHONE, PASSWORD);
        ViewPager pager = main.findViewById(R.id.vp_activity_main);
        assertSelected(main, 0);
        // The walk is out of order, so each click must set its page directly rather than step from
        // the previous one.
        for (int i : new int[]{2, 1, 3, 0}) {
            click(main, TABS[i]);
            assertEquals(i, pager.getCurrentItem());
            assertSelected(main, i);
        }
        // Setting the page without a click checks the sync from the pager back to the tabs.
        pager.setCurrentItem(3);
        assertSelected(main, 3);

        // Without this, conversations left by earlier tests would add to the count.
        clearConversations();
        receive("3", "你好");
        receive("4", "在吗");
        // One message from each of two accounts should give a badge of 2.
        waitUntil(() -> "2".equals(badge(main)));
    }

    /** Deletes the IM's conversations, which outlive a test. */
    static void clearConversations() {
        for (String id : EMClient.getInstance().chatManager().getAllConversations().keySet()) {
            EMClient.getInstance().chatManager().deleteConversation(id, true);
        }
    }

    /** A message from that account to the logged-in one, as the IM delivers it. */
    static void receive(String from, String text) {
        // The message is created as an outgoing text addressed to the current user, and its sender
        // is then overwritten so it appears to come from the given account.
        EMMessage message = EMMessage.createTxtSendMessage(text, EMClient.getInstance().getCurrentUser());
        message.setFrom(from);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    private static void assertSelected(MainActivity main, int tab) {
        for (int i = 0; i < TABS.length; i++) {
            // Every tab is checked, so a stale selection on another tab also fails.
            assertEquals(i == tab, main.findViewById(TABS[i]).isSelected());
        }
    }

    /** The text of the message tab's visible number badge, null when none shows. */
    private static String badge(MainActivity main) {
        ViewGroup item = main.findViewById(R.id.ni_message);
        for (int i = 0; i < item.getChildCount(); i++) {
            View child = item.getChildAt(i);
            // Hidden text children are skipped, so a badge that exists but is not visible yields
            // null.
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }
}
