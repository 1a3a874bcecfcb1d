// Stand-in for EaseUI's EaseConversationListFragment: lists the logged-in account's conversations.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.valsavik.licrynoob.qicaicaipartners.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseConversationListFragment extends Fragment {
    protected EaseConversationList conversationListView;
    private View mTitleBar;
    private final List<EMConversation> mConversations = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUpView();
    }

    protected void initView() {
        mTitleBar = getView().findViewById(R.id.ease_title_bar);
        conversationListView = getView().findViewById(R.id.ease_conversation_list);
    }

    protected void setUpView() {
        conversationListView.setAdapter(mAdapter);
        refresh();
    }

    public void hideTitleBar() {
        mTitleBar.setVisibility(View.GONE);
    }

    /** Reloads the conversations, the latest first. */
    public void refresh() {
        mConversations.clear();
        // Takes every conversation as is, whereas EaseUI's fragment leaves out conversations that
        // hold no messages.
        mConversations.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        Collections.sort(mConversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.valueOf(b.getLastMessage().getMsgTime()).compareTo(a.getLastMessage().getMsgTime());
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_conversation, parent, false);
            }
            EMConversation conversation = getItem(position);
            int unread = conversation.getUnreadMsgCount();
            ((TextView) convertView.findViewById(R.id.ease_row_name)).setText(conversation.conversationId());
            ((TextView) convertView.findViewById(R.id.ease_row_message)).setText(conversation.getLastMessage().getBody());
            TextView unreadTextView = convertView.findViewById(R.id.ease_row_unread);
            unreadTextView.setText(String.valueOf(unread));
            unreadTextView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    };
}
