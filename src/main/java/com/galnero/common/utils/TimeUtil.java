/*
 * Keeps one offset between the server and device clocks, parses the server's date strings, and
 * compares dates by calendar day in the device time zone. isToday uses the server-adjusted clock.
 */
package com.galnero.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类。服务器时间 = 本地时间 + 最近一次接口返回的server_time与本地时间的差值
 */
public class TimeUtil {

	/**
	 * 服务器接口使用的时间格式，依次尝试
	 */
	private static final String[] SERVER_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private static long serverTimeDiff = 0;

	public static void setServerTime(long serverTime) {
		// Example: a server 5000 ms ahead gives a diff of 5000. Until this is set, server time
		// equals device time.
		serverTimeDiff = serverTime - System.currentTimeMillis();
	}

	public static long getServerTime() {
		return System.currentTimeMillis() + serverTimeDiff;
	}

	/**
	 * 解析服务器返回的时间字符串，格式不对返回null
	 */
	public static Date getServerDate(String time) {
		// The longest pattern is tried first because parse reads only a prefix: trying yyyy-MM-dd
		// first would accept a full timestamp and drop its time.
		for (String pattern : SERVER_FORMATS) {
			Date date = converToDate(time, pattern);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	public static String dateFormatToString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 字符串转时间，解析失败返回null
	 */
	public static Date converToDate(String time, String pattern) {
		if (time == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date getDate(String time, String pattern) {
		return converToDate(time, pattern);
	}

	/**
	 * 是否是服务器时间的今天
	 */
	public static boolean isToday(Date date) {
		return date != null && howManyDays(date, new Date(getServerTime())) == 0;
	}

	/**
	 * 两个日期相差的天数（按自然日），date1在date2之后为正
	 */
	public static int howManyDays(Date date1, Date date2) {
		// Both dates are moved to midnight, and rounding covers days of 23 or 25 hours at clock
		// changes (23 h / 24 h = 0.96 rounds to 1). So 23:50 and 00:30 the next day give 1.
		return (int) Math.round((startOfDay(date1) - startOfDay(date2)) / (24 * 3600 * 1000d));
	}

	private static long startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
