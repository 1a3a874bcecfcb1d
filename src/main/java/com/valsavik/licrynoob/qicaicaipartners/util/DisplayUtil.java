/*
 * Display helpers: screen width in pixels, dp-to-pixel conversion using the current density, and
 * the system's scaled touch slop.
 */
package com.valsavik.licrynoob.qicaicaipartners.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewConfiguration;

public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float dpToPx(Context context, float dp) {
        // With density 2.0, 16 dp becomes 32.0 px; the result is a float and is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getTouchSlop(Context context) {
        return ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
