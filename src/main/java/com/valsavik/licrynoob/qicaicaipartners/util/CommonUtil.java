/*
 * Static helpers: a password format check, and the app's version name read from the package
 * manager through the application instance.
 */
package com.valsavik.licrynoob.qicaicaipartners.util;

import android.content.pm.PackageManager;

import com.valsavik.licrynoob.qicaicaipartners.global.LocalApplication;

public class CommonUtil {

    public static boolean isPassword(String password) {
        // matches() tests the whole string for 6 to 12 ASCII letters or digits. So "abc123"
        // passes, while "abc12" and "abc_123" fail; a null password throws.
        return password.matches("[A-Za-z0-9]{6,12}");
    }

    public static AppVersion getAppVersion() {
        LocalApplication app = LocalApplication.getInstance();
        try {
            return new AppVersion(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapped as unchecked because the app's own package is installed while it runs.
            throw new RuntimeException(e);
        }
    }

    public static class AppVersion {
        private String mVersionName;

        AppVersion(String versionName) {
            mVersionName = versionName;
        }

        public String getVersionName() {
            return mVersionName;
        }
    }
}
