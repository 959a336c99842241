/*
 * Keeps at most one progress dialog in a static field. Showing a new one replaces any current one,
 * and dismissDialog closes it and clears the field.
 */
package com.zalrelin.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框工具，给没有BaseActivity方法可用的地方（Fragment等）使用。
 * Only one dialog is kept: a new one replaces the one still showing.
 */
public class ProgressDialogUtil {

	/**
	 * Holds the last dialog shown, and through it its context, until dismissed.
	 */
	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context, String message) {
		dismissDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public static void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// Dismissing can throw if the dialog's window is already gone. The field is cleared
			// either way.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		progressDialog = null;
	}
}
