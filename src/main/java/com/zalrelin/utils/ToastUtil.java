/*
 * Shows a toast on the main thread from whichever thread calls, using the application instance as
 * context.
 */
package com.zalrelin.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalrelin.GApp;

/**
 * Toast工具，用Application的context，可在任意线程调用
 */
public class ToastUtil {

	public static void showShort(String msg) {
		show(msg, Toast.LENGTH_SHORT);
	}

	public static void showLong(String msg) {
		show(msg, Toast.LENGTH_LONG);
	}

	public static void show(final String msg, final int duration) {
		// On the main thread the toast shows at once. From any other thread it is posted to the
		// main looper, since a toast needs a looper thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(GApp.instance(), msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GApp.instance(), msg, duration).show();
				}
			});
		}
	}
}
