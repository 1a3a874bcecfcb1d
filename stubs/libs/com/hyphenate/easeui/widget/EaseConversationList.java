// Stand-in for EaseUI's conversation list view: a ListView whose items are conversations.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.hyphenate.chat.EMConversation;

public class EaseConversationList extends ListView {
    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EMConversation getItem(int position) {
        return (EMConversation) getAdapter().getItem(position);
    }
}
