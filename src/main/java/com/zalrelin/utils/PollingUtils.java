package com.zalrelin.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 用AlarmManager定时启动服务或发送广播
 */
public class PollingUtils {

	/**
	 * 每seconds秒启动一次服务cls（带action）
	 */
	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
		start(context, seconds, getServicePendingIntent(context, cls, action));
	}

	public static void stopPollingService(Context context, Class<?> cls, String action) {
		stop(context, getServicePendingIntent(context, cls, action));
	}

	/**
	 * 每seconds秒向cls（BroadcastReceiver）发送一次action广播
	 */
	public static void startPollingBroadcast(Context context, int seconds, Class<?> cls, String action) {
		start(context, seconds, getBroadcastPendingIntent(context, cls, action));
	}

	public static void stopPollingBroadcast(Context context, Class<?> cls, String action) {
		stop(context, getBroadcastPendingIntent(context, cls, action));
	}

	private static PendingIntent getServicePendingIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls).setAction(action);
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static PendingIntent getBroadcastPendingIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls).setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static void start(Context context, int seconds, PendingIntent pendingIntent) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), seconds * 1000L, pendingIntent);
	}

	private static void stop(Context context, PendingIntent pendingIntent) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pendingIntent);
	}
}
