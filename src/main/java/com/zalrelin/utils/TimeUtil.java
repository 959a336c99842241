/*
 * Adds date helpers that compare against server time rather than the device clock, plus fixed
 * format strings. Every day offset comes from daysFromToday, which passes the date and the current
 * server time to the inherited howManyDays.
 */
package com.zalrelin.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类，公共部分（服务器时间、格式化、解析）在com.galnero.common.utils.TimeUtil
 */
public class TimeUtil extends com.galnero.common.utils.TimeUtil {

	public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
	public static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String serverDateFormat = SERVER_DATE_FORMAT;

	/**
	 * 是否是服务器时间的明天
	 */
	public static boolean isTomorrow(Date date) {
		return daysFromToday(date) == 1;
	}

	/**
	 * 是否是服务器时间的昨天
	 */
	public static boolean isYesterday(Date date) {
		return daysFromToday(date) == -1;
	}

	private static int daysFromToday(Date date) {
		return howManyDays(date, new Date(getServerTime()));
	}

	/**
	 * 星期几，weeks从星期天开始
	 */
	public static String dateToWeek(Date date, String[] weeks) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so weeks needs seven entries starting with
		// Sunday.
		return weeks[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 班车排班日期，如"3月15日 "，后面接星期
	 */
	public static String setSpecialTimeByWorkBus(Date date) {
		return dateFormatToString(date, "M月d日 ");
	}

	/**
	 * 包车时间：今天/明天显示"今天 08:30"、"明天 08:30"，其它显示"3月15日 08:30"
	 */
	public static String setSpecialTimeByCarRental(Date date) {
		if (date == null) {
			return "";
		}
		String time = dateFormatToString(date, "HH:mm");
		// Only offsets 0 and 1 get a word. Yesterday and every other day fall through to the
		// month-day form.
		int days = daysFromToday(date);
		if (days == 0) {
			return "今天 " + time;
		} else if (days == 1) {
			return "明天 " + time;
		}
		return dateFormatToString(date, "M月d日 ") + time;
	}
}
