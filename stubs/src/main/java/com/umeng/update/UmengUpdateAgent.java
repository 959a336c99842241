// Stand-in for the Umeng update SDK (UmengUpdateAgent): the update service is the feed file
// stubs/update/feed.json (read from the working directory; the system property
// "umeng.update.feed" names another file), e.g.
// {"version":"1.1","version_code":2,"update_log":"..."}. A check compares its
// version_code with the installed versionCode and reports, on the main thread: 0 has update,
// 1 no update, 2 wifi required but not on wifi, 3 feed unreadable (timeout).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/**
 * Pressing "立即更新" here only reports 5 to the dialog listener and downloads nothing, whereas the
 * Umeng SDK goes on to fetch and install the new package.
 */
public class UmengUpdateAgent {

	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void update(Context context) {
		check(context, updateOnlyWifi);
	}

	/** Checks now, whatever the network. */
	public static void forceUpdate(Context context) {
		check(context, false);
	}

	private static void check(final Context context, final boolean onlyWifi) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("UmengUpdate") {
			public void run() {
				UpdateResponse response = null;
				int status;
				NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				if (onlyWifi && (net == null || net.getType() != ConnectivityManager.TYPE_WIFI)) {
					status = 2;
				} else {
					try {
						File file = new File(System.getProperty("umeng.update.feed", "stubs/update/feed.json"));
						JSONObject feed = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
						int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
						response = new UpdateResponse();
						response.version = feed.optString("version");
						response.updateLog = feed.optString("update_log");
						status = feed.getInt("version_code") > installed ? 0 : 1;
					} catch (Exception e) {
						status = 3;
					}
				}
				final int result = status;
				final UpdateResponse info = result == 0 ? response : null;
				main.post(new Runnable() {
					public void run() {
						if (updateListener != null) {
							updateListener.onUpdateReturned(result, info);
						}
						if (result == 0 && updateAutoPopup) {
							showUpdateDialog(context, info);
						}
					}
				});
			}
		}.start();
	}

	public static void showUpdateDialog(Context context, UpdateResponse info) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (dialogListener != null) {
					dialogListener.onClick(which == DialogInterface.BUTTON_POSITIVE ? 5 : 6);
				}
			}
		};
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + info.version)
				.setMessage(info.updateLog)
				.setPositiveButton("立即更新", click)
				.setNegativeButton("以后再说", click)
				.show();
	}
}
