package com.valsavik.licrynoob.qicaicaipartners.ui.main.message;

import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * 聊天页面，MessageDetailActivity 通过 arguments 传入 "userId"
 */
public class ChatFragment extends EaseChatFragment {
}
