/*
 * Lazily created singleton that records the latest grant result for each permission name. It is
 * fed parallel arrays of names and results, such as those delivered to onRequestPermissionsResult.
 */
package com.valsavik.licrynoob.qicaicaipartners.permission;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class PermissionsManager {

    private static PermissionsManager sPermissionsManager;
    private Map<String, Permissions> mPermissionResults = new HashMap<>();

    private PermissionsManager() {
    }

    public static PermissionsManager getInstance() {
        if (sPermissionsManager == null) {
            sPermissionsManager = new PermissionsManager();
        }
        return sPermissionsManager;
    }

    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            // The arrays are parallel: grantResults[i] belongs to permissions[i]. A later call
            // overwrites the earlier result for the same name.
            mPermissionResults.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED
                    ? Permissions.GRANTED : Permissions.DENIED);
        }
    }
}
