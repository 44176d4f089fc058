package com.evvofen.modules.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class AppUtil {
    /** The request code that TTLockModule.onRequestPermissionsResult handles. */
    private static final int REQUEST_PERMISSION_REQ_CODE = 0x0b;

    public static boolean isAndroid12OrOver() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean checkPermission(Activity activity, String permission) {
        return checkPermissions(activity, new String[] { permission });
    }

    /**
     * True when every permission is granted; otherwise asks the activity for the missing ones and
     * returns false.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        List<String> missing = new PermissionsHelper(activity)
                .permissionStatesFor(Arrays.asList(permissions)).get(PackageManager.PERMISSION_DENIED);
        if (missing.isEmpty()) {
            return true;
        }
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSION_REQ_CODE);
        return false;
    }
}
