/*
 * Lazily created singleton holding a list of live activities, which BaseActivity adds and removes.
 * It lets code finish every open activity of one class, or all of them at once.
 */
package com.valsavik.licrynoob.qicaicaipartners.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtil {

    private static ActivityUtil sActivityUtil;
    private List<Activity> mActivityList = new ArrayList<>();

    private ActivityUtil() {
    }

    public static ActivityUtil getInstance() {
        if (sActivityUtil == null) {
            sActivityUtil = new ActivityUtil();
        }
        return sActivityUtil;
    }

    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    public void finishActivity(Class<? extends Activity> cls) {
        // Iterates over a copy so that removeActivity calls triggered by finishing cannot change
        // the list mid-loop. The class check uses ==, so subclasses of cls do not match.
        for (Activity activity : new ArrayList<>(mActivityList)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    public void exitApp() {
        for (Activity activity : new ArrayList<>(mActivityList)) {
            activity.finish();
        }
    }
}
