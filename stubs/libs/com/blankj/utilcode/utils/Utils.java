// Stand-in for utilcode's Utils: keeps the application context for the other utils.
package com.blankj.utilcode.utils;

import android.content.Context;

public class Utils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
