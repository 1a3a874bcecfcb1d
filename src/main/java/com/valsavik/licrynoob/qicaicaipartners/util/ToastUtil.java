/*
 * Shows short toasts from any thread using the application context. Calls made off the main thread
 * are posted to a Handler on the main looper.
 */
package com.valsavik.licrynoob.qicaicaipartners.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.valsavik.licrynoob.qicaicaipartners.global.LocalApplication;

public class ToastUtil {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showShort(final String text) {
        // A toast must be shown from a looper thread, so a background call is forwarded rather
        // than shown directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(LocalApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LocalApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showShort(@StringRes int resId) {
        // Resolves the string resource first; an unknown id throws Resources.NotFoundException.
        showShort(LocalApplication.getInstance().getString(resId));
    }
}
