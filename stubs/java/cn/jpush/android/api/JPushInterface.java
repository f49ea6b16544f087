// Stand-in for the JPush client SDK (JPushInterface): no push server is reachable, so the device
// never registers and its registration id stays "".
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean debugMode;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
