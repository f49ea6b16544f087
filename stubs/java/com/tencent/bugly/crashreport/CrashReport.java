// Stand-in for Tencent Bugly (CrashReport): records the init call; no crash handler, threads or uploads.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String appId;
    private static boolean debug;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        debug = isDebug;
    }

    /** The app id given to initCrashReport, or null before it. */
    public static String getAppID() {
        return appId;
    }
}
