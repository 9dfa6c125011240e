/*
 * Formats epoch times, given in seconds or milliseconds, as dates, clock times, relative "ago"
 * strings and elapsed durations. The date and clock formatters all pass through getTimeStr, which
 * formats in the default time zone and falls back to the raw number on failure.
 */
package me.evtatia.iguitarenterprise.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import me.evtatia.iguitarenterprise.R;

public class TimeUtil {
	/**
	 * Unit lengths in minutes, used by getTimeAgoStr; a month counts 30 days and a year 360 days
	 * (518400 = 360 × 1440).
	 */
	private static long minute = 1;

	private static long hour = 60;

	private static long day = 1440;

	private static long week = 10080;

	private static long month = 43200;

	private static long year = 518400;

	public static final String getYearMonthDayDateInMillis(long time) {
		return getTimeStr(time, "yyyy-MM-dd");
	}

	public static final String getYearMonthDayDateInSeconds(long time) {
		return TimeUtil.getYearMonthDayDateInMillis(TimeUtil.getTimeInMillisBySeconds(time));
	}
	
	public static final long getTimeInMillisBySeconds(long time) {
		return time * 1000;
	}

	public static final long getTimeInSecondsByMillis(long time) {
		return time / 1000;
	}

	public static String getCurrentTimeStr() {
		long time = System.currentTimeMillis();
		return getTimeStrByMillis(time);
	}

	public static String getTimeStrByMillis(String time) {
		return getTimeStrByMillis(Long.valueOf(time));
	}

	public static String getTimeStrByMillis(long time) {
		// Times more than 24 hours in the past show the date; anything newer, including future
		// times, shows only the clock time.
		return getTimeStr(time, System.currentTimeMillis() - time > 24 * 60 * 60 * 1000 ? new SimpleDateFormat("yyyy-MM-dd") : new SimpleDateFormat("HH:mm:ss"));
	}

	public static String getTimeStrBySeconds(String time) {
		return getTimeStrByMillis(Long.valueOf(time) * 1000);
	}

	public static String getTimeStrBySeconds(long time) {
		return getTimeStrByMillis(time * 1000);
	}

	public static String getTimeAgoStr(long ti) {
		String result = "";
		// ti is in seconds and t is whole minutes elapsed, e.g. 3000 minutes passes the day test
		// and gives 3000 / 1440 = 2 days.
		int t = (int) ((System.currentTimeMillis() - (ti * 1000)) / 60000);
		if (t >= year) {
			result = (int) (t / year) + FuncUtil.getString(R.string.years);
		} else if (t >= month) {
			result = (int) (t / month) + FuncUtil.getString(R.string.months);
		} else if (t >= week) {
			result = (int) (t / week) + FuncUtil.getString(R.string.weeks);
		} else if (t >= day) {
			result = (int) (t / day) + FuncUtil.getString(R.string.days);
		} else if (t >= hour) {
			result = (int) (t / hour) + FuncUtil.getString(R.string.hours);
		} else if (t >= minute) {
			result = (int) (t / minute) + FuncUtil.getString(R.string.minutes);
		} else {
			return FuncUtil.getString(R.string.now);
		}

		return result + FuncUtil.getString(R.string.ago);
	}

	public static String getTimeStr(long time, DateFormat df) {
		String s;
		try {
			int ms = (int) (time % 1000);
			df.setTimeZone(TimeZone.getDefault());

			Date date = new Date(time);
			s = df.format(date);
		} catch (Exception ex) {
			LogUtil.dv(ex.toString());
			// On a formatting error the milliseconds are returned as plain digits.
			s = time + "";
		}
		return s;
	}

	public static String getTimeStr(long time, String str) {
		return getTimeStr(time, new SimpleDateFormat(str));
	}

	public static String secToMmSs(int time) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		if (time <= 0)
			return "00:00";
		else {
			// Under an hour gives mm:ss, e.g. 45 gives 00:45; otherwise it gives hh:mm:ss, e.g.
			// 3725 gives hour 1, minute 2 and second 3725 - 3600 - 120 = 5, so 01:02:05; more than
			// 99 hours is capped at 99:59:59.
			minute = time / 60;
			if (minute < 60) {
				second = time % 60;
				timeStr = unitFormat(minute) + ":" + unitFormat(second);
			} else {
				hour = minute / 60;
				if (hour > 99)
					return "99:59:59";
				minute = minute % 60;
				second = time - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
			}
		}
		return timeStr;
	}

	public static String unitFormat(int i) {
		String retStr = null;
		// Pads 0 to 9 with a leading zero; negatives and larger numbers are left as they are.
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}

}
