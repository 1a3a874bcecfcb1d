// Stand-in for EaseUI's EaseChatFragment: the chat with the "userId" of its arguments.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.valsavik.licrynoob.qicaicaipartners.R;

import java.util.ArrayList;
import java.util.List;

public class EaseChatFragment extends Fragment {
    private String mToChatUsername;
    private ListView mListView;
    private EditText mInputEditText;
    private final List<EMMessage> mMessages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mToChatUsername = getArguments().getString("userId");
        mListView = getView().findViewById(R.id.ease_chat_list);
        mInputEditText = getView().findViewById(R.id.ease_chat_input);
        mListView.setAdapter(mAdapter);
        getView().findViewById(R.id.ease_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage(mInputEditText.getText().toString());
            }
        });
    }

    /**
     * The message list reloads only here and after a send, and no message listener is registered
     * as in EaseUI's chat fragment, so messages that arrive while the chat is open show only on
     * the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    protected void sendTextMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(content, mToChatUsername));
        mInputEditText.setText("");
        refresh();
    }

    /** Reloads the messages and marks them read. */
    private void refresh() {
        mMessages.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(mToChatUsername);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            mMessages.addAll(conversation.getAllMessages());
        }
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mMessages.size() - 1);
    }

    public void onBackPressed() {
        getActivity().finish();
    }

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            EMMessage message = getItem(position);
            String from = message.getFrom();
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(from.equals(EMClient.getInstance().getCurrentUser()) ? "我" : from);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(message.getBody());
            return convertView;
        }
    };
}
