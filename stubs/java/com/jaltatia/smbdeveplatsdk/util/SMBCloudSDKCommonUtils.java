// Stand-in for the TP cloud SDK's SMBCloudSDKCommonUtils: cloud date strings (GMT+8) and file helpers.
package com.jaltatia.smbdeveplatsdk.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SMBCloudSDKCommonUtils {

    /** "yyyy-MM-dd" of the given time in GMT+8, the form the cloud's playback search takes. */
    public static String getFormatDateString(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(timeMillis));
    }

    public static boolean createDir(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean createFileIfNotExist(String dir, String name) {
        createDir(dir);
        File file = new File(dir, name);
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
