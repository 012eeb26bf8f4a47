// Stand-in for the Ezviz Open SDK's DateTimeUtil: first and last instant of a date's day.
package com.videogo.util;

import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
    public static Date beginDate(Date date) {
        return dayAt(date, 0, 0, 0, 0);
    }

    public static Date endDate(Date date) {
        return dayAt(date, 23, 59, 59, 999);
    }

    private static Date dayAt(Date date, int h, int m, int s, int ms) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, s);
        c.set(Calendar.MILLISECOND, ms);
        return c.getTime();
    }
}
