// Stand-in for the TP cloud SDK's log switch: forwards to android.util.Log while enabled.
package com.jaltatia.smbdeveplatsdk.util;

import android.util.Log;

public class SMBCloudSDKLog {
    private static boolean enabled = true;

    public static void setEnableLog(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (enabled) Log.v(tag, msg);
    }
}
