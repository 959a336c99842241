/*
 * Per-driver preferences: every call picks the file named user_ plus the driver id stored in the
 * shared PrefManager, then reads or writes it with the same API as PrefManager.
 */
package com.zalrelin.data.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnero.common.data.PrefManager;
import com.zalrelin.GApp;
import com.zalrelin.Global;

/**
 * 按司机区分的存储：每个司机一个SharedPreferences文件（按当前登录的driverId），
 * 切换或退出账号后调用getSharedPreferences()即切到对应的文件
 */
public class UserPrefManager {

	public static SharedPreferences getSharedPreferences() {
		// The id is read on every call rather than cached, so reads and writes follow the current
		// login. With no id stored, the default 0 selects user_0.
		long driverId = PrefManager.getPrefLong(Global.PREF_KEY_DRIVER_ID, 0);
		return GApp.instance().getSharedPreferences("user_" + driverId, Context.MODE_PRIVATE);
	}

	public static String getPrefString(String key, String def) {
		return getSharedPreferences().getString(key, def);
	}

	public static void setPrefString(String key, String value) {
		getSharedPreferences().edit().putString(key, value).apply();
	}

	public static int getPrefInt(String key, int def) {
		return getSharedPreferences().getInt(key, def);
	}

	public static void setPrefInt(String key, int value) {
		getSharedPreferences().edit().putInt(key, value).apply();
	}

	public static boolean getPrefBoolean(String key, boolean def) {
		return getSharedPreferences().getBoolean(key, def);
	}

	public static void setPrefBoolean(String key, boolean value) {
		getSharedPreferences().edit().putBoolean(key, value).apply();
	}
}
