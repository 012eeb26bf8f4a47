// Stand-in for the Ezviz Open SDK's LogUtil: debug logging.
package com.videogo.util;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
