/*
 * Null-aware emptiness checks and decimal rounding.
 */
package com.zalrelin.utils;

import java.math.BigDecimal;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 空串或服务器返回的"null"都算空
	 */
	public static boolean isEmptyString(String str) {
		// The comparison ignores case, so "NULL" counts as empty too.
		return isEmpty(str) || "null".equalsIgnoreCase(str);
	}

	/**
	 * 数字字符串保留digits位小数（四舍五入），如("2.345",1) -> "2.3"
	 */
	public static String getFormatDecimalString(String number, int digits) {
		// Rounds half up: ("2.35", 1) gives "2.4" and ("5", 2) gives "5.00". Input that isn't a
		// number throws NumberFormatException.
		return new BigDecimal(number).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
