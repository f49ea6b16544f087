package com.zallelin.nologin.utils;

import android.util.Log;

/**
 * Logging with one fixed tag.
 */
public class MyLog {
    private static final String TAG = "MyLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
