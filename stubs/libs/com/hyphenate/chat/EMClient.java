// Stand-in for the Hyphenate IM SDK's EMClient: accounts log in within the app's process (no IM server).
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient sInstance = new EMClient();
    private final EMChatManager mChatManager = new EMChatManager();
    private String mCurrentUser;

    public static EMClient getInstance() {
        return sInstance;
    }

    public void init(Context context) {
    }

    /**
     * Accepts any non-empty name and password without a server and calls back at once, unlike the
     * SDK's network login.
     */
    public void login(String user, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            callback.onError(1, "用户名或密码为空");
            return;
        }
        mCurrentUser = user;
        callback.onSuccess();
    }

    public boolean isLoggedInBefore() {
        return mCurrentUser != null;
    }

    public String getCurrentUser() {
        return mCurrentUser;
    }

    public void logout(boolean unbindToken) {
        mCurrentUser = null;
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }
}
