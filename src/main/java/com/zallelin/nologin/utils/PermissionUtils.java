package com.zallelin.nologin.utils;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for one runtime permission; the answer goes to the activity's onRequestPermissionsResult.
 */
public class PermissionUtils {

    /** finishActivity is accepted for the callers; the activity stays open either way. */
    public static void requestPermission(Activity activity, int requestId, String permission,
                                         boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
    }
}
