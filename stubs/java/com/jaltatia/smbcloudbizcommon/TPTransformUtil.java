// Stand-in for the TP common UI library's TPTransformUtil: date formatting in GMT+8 (Chinese names).
package com.jaltatia.smbcloudbizcommon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TPTransformUtil {

    private TPTransformUtil() {
    }

    public static SimpleDateFormat getSimpleDateFormatInGMT8(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(TPUtils.GMT8);
        return format;
    }

    /** timeMillis: milliseconds since the epoch. */
    public static String getTimeStringFromUTCLong(SimpleDateFormat format, long timeMillis) {
        return format.format(new Date(timeMillis));
    }
}
