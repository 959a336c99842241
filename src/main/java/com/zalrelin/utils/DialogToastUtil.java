/*
 * Builds a dialog from the dialog_toast layout with the given icon and message, shows it, and
 * schedules its dismissal after ms milliseconds.
 */
package com.zalrelin.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.R;

/**
 * 带图标的提示框，显示指定时间后自动关闭，用法类似Toast
 */
public class DialogToastUtil {

	public static void showDialogToast(Context context, int iconRes, String msg, long ms) {
		final Dialog dialog = new Dialog(context, R.style.customDialog);
		View view = View.inflate(context, R.layout.dialog_toast, null);
		((ImageView) view.findViewById(R.id.imageView)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.textView)).setText(msg);
		dialog.setContentView(view);
		dialog.show();
		// new Handler() binds to the calling thread's looper, so this must be called on a thread
		// that has one, normally the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The screen may be gone by now, so a failed dismiss is ignored.
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, ms);
	}
}
