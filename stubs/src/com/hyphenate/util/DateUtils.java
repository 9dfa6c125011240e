// Stand-in for the Hyphenate chat SDK's DateUtils: today's bounds in the default time zone.
package com.hyphenate.util;

import java.util.Calendar;

public class DateUtils {

    /**
     * From 00:00:00.000 to 23:59:59.999 of today.
     */
    public static TimeInfo getTodayStartAndEndTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new TimeInfo(start, calendar.getTimeInMillis() - 1);
    }
}
