/*
 * Formats millisecond timestamps in the device's default time zone for chat display: times within
 * today show as HH:mm and other times as MM/dd HH:mm.
 */
package com.hyphenate.easeui.utils;

import com.hyphenate.util.DateUtils;
import com.hyphenate.util.TimeInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 格式化时间戳
 */
public class TimeUtil {

    /**
     * Sets the passed format's zone to the default, which changes the caller's DateFormat object;
     * if formatting throws, the raw number is returned as text.
     */
    public static String getTimeStr(long time, DateFormat df) {
        String ret = "";
        try {
            long modulo = time % 1000;
            df.setTimeZone(TimeZone.getDefault());
            Date date = new Date(time);
            ret = df.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = "" + time;
        }
        return ret;
    }

    public static String getTimeStr(long time, String pattern) {
        return getTimeStr(time, new SimpleDateFormat(pattern));
    }


    /**
     * A time from an earlier or later day also gets the month and day in front of the hour and
     * minute.
     */
    public static String getTimeStr(long time) {

        String timeStr = "" + time;

        if (isSameDay(time)) {
            timeStr = getTimeStr(time, "HH:mm");
        } else {
            timeStr = getTimeStr(time, "MM/dd HH:mm");
        }

        return timeStr;
    }

    public static boolean isSameDay(long time) {
        TimeInfo todayTime = DateUtils.getTodayStartAndEndTime();
        // Both bounds are exclusive, so a time exactly at today's start or end counts as another
        // day.
        return time > todayTime.getStartTime() && time < todayTime.getEndTime();
    }

}
