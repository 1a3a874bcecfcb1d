// Stand-in for the Hyphenate IM SDK's EMMessage: one text message (from, to, body, time).
package com.hyphenate.chat;

public class EMMessage {
    private String mFrom;
    private final String mTo;
    private final String mBody;
    private final long mMsgTime;

    private EMMessage(String from, String to, String body) {
        mFrom = from;
        mTo = to;
        mBody = body;
        mMsgTime = System.currentTimeMillis();
    }

    /** A text message from the logged-in account to the given user. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, content);
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public String getTo() {
        return mTo;
    }

    public String getBody() {
        return mBody;
    }

    public long getMsgTime() {
        return mMsgTime;
    }
}
