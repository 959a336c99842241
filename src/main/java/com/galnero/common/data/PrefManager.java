/*
 * Wraps the app's default SharedPreferences in static getters and setters that all share one
 * field. init must run before any other call, because every method reads sp and a null sp throws
 * NullPointerException.
 */
package com.galnero.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 全局SharedPreferences封装，GApp.onCreate里init一次
 */
public class PrefManager {

	private static SharedPreferences sp;

	public static void init(Context context) {
		// The application context is stored so the preferences object does not hold on to
		// whichever Activity called init.
		sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static String getPrefString(String key, String def) {
		return sp.getString(key, def);
	}

	public static void setPrefString(String key, String value) {
		// apply saves in the background, and the getters see the new value at once.
		sp.edit().putString(key, value).apply();
	}

	public static int getPrefInt(String key, int def) {
		return sp.getInt(key, def);
	}

	public static void setPrefInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public static long getPrefLong(String key, long def) {
		return sp.getLong(key, def);
	}

	public static void setPrefLong(String key, long value) {
		sp.edit().putLong(key, value).apply();
	}

	public static boolean getPrefBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public static void setPrefBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}
