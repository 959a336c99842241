/*
 * Schedules and cancels a repeating broadcast with AlarmManager. Both calls build the
 * PendingIntent the same way, so a stop call with the same class and action cancels what a start
 * call set.
 */
package com.zalrelin.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 用AlarmManager定时发送广播
 */
public class PollingUtils {

	/**
	 * 每seconds秒向cls（BroadcastReceiver）发送一次action广播
	 */
	public static void startPollingBroadcast(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first broadcast is due at once. seconds * 1000L is computed as a long so large
		// intervals don't overflow int.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), seconds * 1000L,
				getBroadcastPendingIntent(context, cls, action));
	}

	public static void stopPollingBroadcast(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(getBroadcastPendingIntent(context, cls, action));
	}

	private static PendingIntent getBroadcastPendingIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls).setAction(action);
		// Request code 0 with FLAG_UPDATE_CURRENT yields one PendingIntent per class and action,
		// so starting again replaces the earlier alarm.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
