/*
 * Application subclass that keeps a static reference to itself for code that has no Context. At
 * startup it creates the shared Volley queue in ApiManager.sRequestQueue and initialises the
 * utility library, the Hyphenate chat client and EaseUI.
 */
package com.valsavik.licrynoob.qicaicaipartners.global;

import android.app.Application;

import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.utils.Utils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;

public class LocalApplication extends Application {

    private static LocalApplication sInstance;

    public static LocalApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that anything initialised below can already reach the instance through
        // getInstance.
        sInstance = this;
        ApiManager.sRequestQueue = Volley.newRequestQueue(this);
        Utils.init(this);
        EMClient.getInstance().init(this);
        EaseUI.getInstance().init(this);
    }
}
