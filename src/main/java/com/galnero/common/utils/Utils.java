/*
 * Static helpers for an Android app. They read device identity, package version and metadata,
 * local network addresses, running tasks and processes, content provider file paths and the system
 * brightness settings, and they show or hide the soft keyboard. The methods are independent except
 * that getVersionName delegates to getBaseAppVersionName and getFilePath hands its resolved Uri to
 * getFilePathByUri. The only shared state is the cached device id, which is filled on the first
 * successful getDeviceId call and reused afterwards. Many helpers catch failures and either fall
 * back to a default value or do nothing.
 */
package com.galnero.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.FileNotFoundException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

/**
 * 公共工具类
 */
public class Utils {

	/**
	 * Process-wide cache for getDeviceId; once it holds a non-empty value, every later call
	 * returns it without asking the system again.
	 */
	private static String imeiStr = null;

	/**
	 * 得到当前手机的设备唯一标识ID
	 */
	public static String getDeviceId(Context context) {
		// Any non-empty cached value returns at once, including a Wi-Fi MAC address or a generated
		// id stored by an earlier call.
		if (!TextUtils.isEmpty(imeiStr) && imeiStr.length() > 0) {
			return imeiStr;
		}

		try {
			// Tries the telephony device id first; a null value or one shorter than 10 characters,
			// such as an 8-character id, falls through to the Wi-Fi MAC address. An exception
			// here, for example from a null service, skips straight to the generated-id fallback
			// below.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imeiStr = tm.getDeviceId();
			if (TextUtils.isEmpty(imeiStr) || imeiStr.length() < 10) {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				imeiStr = wm.getConnectionInfo().getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 获取不到，生成设备唯一标识ID
		if (TextUtils.isEmpty(imeiStr) || imeiStr.length() < 10) {
			imeiStr = FileUtil.getLocalDeviceIdUUID(context);
		}

		return imeiStr;
	}

	public static String getVersionName(Context context) {
		return getBaseAppVersionName(context);
	}

	public static String getBaseAppVersionName(Context context) {
		// Kept as the result when the package lookup throws NameNotFoundException.
		String versionName = "1.0";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static int getAppVersionCode(Context context) {
		// Returned unchanged when the package lookup throws NameNotFoundException.
		int versionCode = 2014;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取当前本地IP，取不到返回null
	 */
	public static String getLocalIpAddress() {
		String retVal = null;
		try {
			// Scans every interface, and each IPv4 match overwrites retVal. The result is
			// therefore the last IPv4 address of the last eth0 or wlan0 interface in enumeration
			// order; for example, eth0 listed before wlan0 gives the wlan0 address. IPv6 addresses
			// and all other interfaces are ignored.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (intf.getDisplayName().equals("eth0")) {
					List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
					for (InetAddress addr : addrs) {
						if (addr instanceof Inet4Address) {
							retVal = addr.getHostAddress();
						}
					}
				} else
				// wlan0
				if (intf.getDisplayName().equals("wlan0")) {
					List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
					for (InetAddress addr : addrs) {
						if (addr instanceof Inet4Address) {
							retVal = addr.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return retVal;
	}

	/**
	 * 从application tag中获取meta-data
	 * 
	 * @return 出现异常时返回空字符串
	 */
	public static String getApplicationMetaValue(Context context, String channelName) {
		String appMetaData = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// String concatenation turns the value into text: an integer meta-data value becomes
			// its digits, and a missing key becomes the text "null". A null metaData bundle
			// throws, and the catch turns that into the empty string.
			appMetaData = appInfo.metaData.get(channelName) + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appMetaData;
	}

	/**
	 * 检查设备是否安装指定包名的应用
	 * 
	 * @param context
	 * @param packageName
	 *            应用的包名
	 * @return true 安装 ， false 没安装
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		boolean tag = false;
		// Linear, case-insensitive scan over every installed package that stops at the first
		// match.
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
				tag = true;
				break;
			}
		}
		return tag;
	}

	/**
	 * 解析图片路径
	 */
	public static String getFilePath(Activity act, android.net.Uri mUri) {
		try {
			// File Uris need no query, so their path is returned directly. A Uri with no scheme
			// throws here, and the method then returns null.
			if (mUri.getScheme().equals("file")) {
				return mUri.getPath();
			}
			// Percent-decodes the whole Uri text, e.g. %2F becomes /, and reparses it when the
			// decoded text still holds a colon; otherwise the original Uri is queried.
			String puriStr = URLDecoder.decode(mUri.toString(), "utf-8");
			Uri puri;
			if (puriStr != null && puriStr.contains(":")) {
				puri = Uri.parse(puriStr);
			} else {
				puri = mUri;
			}
			// Any failure in the query, including an empty result, is swallowed and yields null.
			return getFilePathByUri(act.getContentResolver(), puri);
		} catch (Exception e) {
		}
		return null;
	}

	private static String getFilePathByUri(ContentResolver mContentResolver, Uri mUri) throws FileNotFoundException {
		String imgPath;
		// Projects only the DATA column, which holds a file system path for media store rows.
		Cursor cursor = mContentResolver.query(mUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null,
				null);
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Reads only the first row; with no rows, moveToFirst returns false and the following
			// getString throws.
			cursor.moveToFirst();
			imgPath = cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return imgPath;
	}

	/**
	 * 程序是否在前台运行
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		// Matches only a process whose name equals the package name, i.e. the default process, and
		// only at IMPORTANCE_FOREGROUND; a null process list yields false.
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideSoftInputMethod(View v, Context context) {
		// Does nothing for a null view or for one not attached to a window, because hiding needs
		// its window token.
		if (v != null) {
			if (v.getWindowToken() == null) {
				return;
			}
		} else {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 显示键盘
	 */
	public static void showSoftInputMethod(View focusView, Context context) {
		// Focus is requested first so the input method targets this view; SHOW_FORCED asks for the
		// keyboard even without an explicit user request.
		focusView.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
	}

	public static boolean isApkAvailable(String apkPath, Context context) {
		Context appContext = context.getApplicationContext();
		try {
			PackageManager pm = appContext.getPackageManager();
			// True only when the archive at apkPath parses as a package; a missing or malformed
			// file gives null or an exception, and both map to false.
			PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (info == null) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static void saveScreenBrightness(Context mContext, int brightness) {
		try {
			// Writes the system-wide brightness setting; a rejected write, such as one made
			// without permission to modify system settings, is only logged.
			Settings.System.putInt(mContext.getContentResolver(), "screen_brightness", brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setScreenMode(Context mContext, int mode) {
		try {
			Settings.System.putInt(mContext.getContentResolver(), "screen_brightness_mode", mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getScreenMode(Context mContext) {
		int screenMode = 0;
		try {
			// Falls back to 0 when the setting is missing or cannot be read.
			screenMode = Settings.System.getInt(mContext.getContentResolver(), "screen_brightness_mode");
		} catch (Exception e) {

		}
		return screenMode;
	}

	// 获得亮度
	public static int getScreenBrightness(Context mContext) {
		int screenBrightness = 255;
		try {
			// Falls back to 255 when the setting is missing or cannot be read.
			screenBrightness = Settings.System.getInt(mContext.getContentResolver(), "screen_brightness");
		} catch (Exception e) {

		}
		return screenBrightness;
	}

	public static boolean isActivityActive(Context mContext, String activityClassName) {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Examines the top activity of at most 100 running tasks and requires an exact, fully
		// qualified class name match.
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getClassName().equals(activityClassName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTopActivity(Context mContext, String activityClassName) {
		// Uses only the most recent task and a substring test, so a short name like MainActivity
		// also matches com.example.MainActivity.
		ComponentName cn = ((ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;  
        return cn.getClassName().contains(activityClassName);
	}
	
	public static boolean isActivityRunning(Context mContext, String activityClassName) {
        Intent intent = new Intent();  
        // The result depends only on whether this explicit intent resolves to an activity declared
        // in this package.
        intent.setClassName(mContext.getPackageName(), activityClassName);  
        if (intent.resolveActivity(mContext.getPackageManager()) == null)  
        {  
            return false;  
        }  
        if (intent.resolveActivity(mContext.getPackageManager()) != null)  
        {  
            return true;  
        }  
        return false;  
    }  
	
}
