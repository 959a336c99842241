/*
 * Debug logging through Log.d behind the public LOGON switch; a null message is logged as the text
 * null.
 */
package com.galnero.common.utils;

import android.util.Log;

/**
 * 日志输出，LOGON为false时不输出
 */
public class LogUtil {

	public static boolean LOGON = true;

	private static final String TAG = "LogUtil";

	public static void show(String msg) {
		show(TAG, msg);
	}

	public static void show(String tag, String msg) {
		if (LOGON) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
