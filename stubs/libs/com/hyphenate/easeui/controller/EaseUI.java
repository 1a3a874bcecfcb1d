// Stand-in for EaseUI's EaseUI controller: holds the new-message notifier.
package com.hyphenate.easeui.controller;

import android.content.Context;

public class EaseUI {
    private static final EaseUI sInstance = new EaseUI();
    private EaseNotifier mNotifier;

    public static EaseUI getInstance() {
        return sInstance;
    }

    /**
     * Unlike EaseUI, does not initialise the IM client.
     */
    public void init(Context context) {
        mNotifier = new EaseNotifier(context.getApplicationContext());
    }

    public EaseNotifier getNotifier() {
        return mNotifier;
    }
}
