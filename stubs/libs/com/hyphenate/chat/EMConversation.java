// Stand-in for the Hyphenate IM SDK's EMConversation: one account's chat with another, in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {
        Chat, ChatRoom
    }

    private final String mId;
    private final List<EMMessage> mMessages = new ArrayList<>();
    private int mUnreadCount;

    EMConversation(String id) {
        mId = id;
    }

    public String conversationId() {
        return mId;
    }

    /**
     * Always Chat in this stub; the SDK reports each conversation's actual type, such as a chat
     * room.
     */
    public EMConversationType getType() {
        return EMConversationType.Chat;
    }

    public int getUnreadMsgCount() {
        return mUnreadCount;
    }

    public void markAllMessagesAsRead() {
        mUnreadCount = 0;
    }

    public List<EMMessage> getAllMessages() {
        return mMessages;
    }

    public EMMessage getLastMessage() {
        return mMessages.get(mMessages.size() - 1);
    }

    void addMessage(EMMessage message, boolean unread) {
        mMessages.add(message);
        if (unread) {
            mUnreadCount++;
        }
    }
}
