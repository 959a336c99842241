/*
 * Static helpers that build and show platform AlertDialogs, with one or two buttons, and return
 * them.
 */
package com.zalrelin.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 系统样式的提示框
 */
public class OptionDialog {

	/** 两个按钮的提示框 */
	public static Dialog showSingleDialog(Context context, String title, String msg, String positiveText,
			String negativeText, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		// AlertDialog buttons dismiss the dialog after their listener runs, and a null listener
		// just dismisses it.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener).create();
		dialog.show();
		return dialog;
	}

	/** 一个按钮的提示框，点击按钮关闭 */
	public static Dialog showOneButtonDialog(Context context, String title, String msg, String buttonText) {
		// Passes a null listener, so the button only closes the dialog.
		return showOneButtonDialog(context, title, msg, buttonText, null);
	}

	public static Dialog showOneButtonDialog(Context context, String title, String msg, String buttonText,
			DialogInterface.OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(buttonText, listener).create();
		dialog.show();
		return dialog;
	}
}
