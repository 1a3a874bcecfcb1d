/*
 * Shows one shared progress dialog at a time, plus a two-button confirm dialog. Every show call
 * first dismisses any previous progress dialog, so the static field holds at most one, and
 * hideProgress clears it. Callers pair each show with hideProgress on the UI thread.
 */
package com.valsavik.licrynoob.qicaicaipartners.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogUtil {

    /**
     * Holds the dialog, and through it the activity that created it, until hideProgress runs.
     */
    private static ProgressDialog sProgressDialog;

    public static void showProgress(Activity activity) {
        showProgress(activity, "加载中");
    }

    public static void showProgress(Activity activity, String message) {
        show(activity, message, true);
    }

    public static void showUnCancelableProgress(Activity activity, String message) {
        show(activity, message, false);
    }

    private static void show(Activity activity, String message, boolean cancelable) {
        hideProgress();
        sProgressDialog = new ProgressDialog(activity);
        sProgressDialog.setMessage(message);
        sProgressDialog.setCancelable(cancelable);
        // Touching outside never dismisses the dialog; the back key can still cancel it when
        // cancelable is true.
        sProgressDialog.setCanceledOnTouchOutside(false);
        sProgressDialog.show();
    }

    public static void hideProgress() {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
    }

    public static void showPNDialog(Activity activity, String message,
                                    DialogInterface.OnClickListener positiveListener,
                                    DialogInterface.OnClickListener negativeListener) {
        // A null listener still lets its button close the dialog, just with no callback.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", positiveListener)
                .setNegativeButton("取消", negativeListener)
                .show();
    }
}
