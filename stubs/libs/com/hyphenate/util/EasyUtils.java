// Stand-in for the Hyphenate SDK's EasyUtils.
package com.hyphenate.util;

import android.app.Activity;
import android.content.Context;

public class EasyUtils {
    /** Whether the calling activity (the top one) is the root, so the only one, of its task. */
    public static boolean isSingleActivity(Context context) {
        return ((Activity) context).isTaskRoot();
    }
}
