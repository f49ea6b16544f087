package com.zallelin.nologin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks. When everything is granted the listener gets onSuccess at once.
 * Otherwise all the listed permissions are requested, in their order, and the listener gets onfail;
 * the answer goes to the activity's onRequestPermissionsResult, which repeats the action on a grant
 * of the first one.
 */
public class PermissionsUtils {
    private static final int REQUEST_CODE = 100;

    public interface PermissionsUtilsListener {
        void onSuccess();

        void onfail();
    }

    /** BLE scan before Android 12: location. */
    public static void Permission_Scan(Activity activity, PermissionsUtilsListener listener) {
        request(activity, listener, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** BLE scan from Android 12: location plus the Bluetooth scan and connect permissions. */
    public static void Permission_ScanNew(Activity activity, PermissionsUtilsListener listener) {
        request(activity, listener, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static void getPermission_CAMERA(Activity activity, PermissionsUtilsListener listener) {
        request(activity, listener, Manifest.permission.CAMERA);
    }

    private static void request(Activity activity, PermissionsUtilsListener listener, String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onSuccess();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
            listener.onfail();
        }
    }
}
