// Stand-in for the Hyphenate IM SDK's chat manager: every account's conversations kept in the app's process.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> mAccounts = new HashMap<>();
    private final List<EMMessageListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Empty here because conversations live only in memory; the SDK loads them from its local
     * database.
     */
    public void loadAllConversations() {
    }

    public Map<String, EMConversation> getAllConversations() {
        return new HashMap<>(conversationsOf(EMClient.getInstance().getCurrentUser()));
    }

    public EMConversation getConversation(String id) {
        return conversationsOf(EMClient.getInstance().getCurrentUser()).get(id);
    }

    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void addMessageListener(EMMessageListener listener) {
        mListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The deleteMessages flag is ignored in this stub; only the logged-in account's map entry is
     * dropped.
     */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        return conversationsOf(EMClient.getInstance().getCurrentUser()).remove(id) != null;
    }

    /**
     * Stores the message in the sender's conversation and, unread, in the receiver's;
     * a logged-in receiver's listeners get it at once.
     */
    public void sendMessage(EMMessage message) {
        String from = message.getFrom();
        String to = message.getTo();
        conversation(from, to).addMessage(message, false);
        if (!to.equals(from)) {
            conversation(to, from).addMessage(message, true);
        }
        if (to.equals(EMClient.getInstance().getCurrentUser())) {
            for (EMMessageListener listener : mListeners) {
                listener.onMessageReceived(Collections.singletonList(message));
            }
        }
    }

    private Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> conversations = mAccounts.get(user);
        if (conversations == null) {
            conversations = new HashMap<>();
            mAccounts.put(user, conversations);
        }
        return conversations;
    }

    private EMConversation conversation(String owner, String other) {
        Map<String, EMConversation> conversations = conversationsOf(owner);
        EMConversation conversation = conversations.get(other);
        if (conversation == null) {
            conversation = new EMConversation(other);
            conversations.put(other, conversation);
        }
        return conversation;
    }
}
