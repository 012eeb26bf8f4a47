// Stand-in for the TP common UI library's TPUtils: GMT+8 calendars and JSON for logs.
package com.jaltatia.smbcloudbizcommon;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.TimeZone;

public final class TPUtils {

    static final TimeZone GMT8 = TimeZone.getTimeZone("GMT+8");

    private TPUtils() {
    }

    public static Calendar getCalendarInGMT8() {
        return Calendar.getInstance(GMT8);
    }

    /** month is 0-based, as Calendar.MONTH. */
    public static Calendar getCalendarInGMT8(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance(GMT8);
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
