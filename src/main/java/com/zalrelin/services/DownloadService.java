/*
 * Downloads a new app version and hands it to the system installer, showing progress in an ongoing
 * notification. onStartCommand starts a download only when the static isRunning flag is clear, and
 * onDestroy clears it; other code can read the flag through isServiceRunning. The download
 * callback stops the service on success or failure. Only on success does it store the finished
 * file path under pref.new.ver.app.finish.local.path and start installation through
 * Utils.installApk.
 */
package com.zalrelin.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.LogUtil;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;

import java.io.File;

/**
 * 文件 DownloadService.java
 * 描述：  下载app服务
 */
public class DownloadService extends Service {

    /**
     * 描述：文件下载过程中的Notification Id
     */
    public static final int DOWNLOADING_ID = R.string.app_name;

    /**
     * 描述：文件下载完成，安装app的Notification Id
     */
    public static final int INSTALL_APP_ID = R.string.chat_record_prepare;

    /**
     * Obtained in onCreate; used for every progress update and to cancel the progress notification
     * in onDestroy.
     */
    private NotificationManager nm;
    /**
     * Static, so it does not depend on a single service object. It is set before a download starts
     * and cleared only in onDestroy.
     */
    private static boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no URL, so the service stops that start at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A start request that arrives while a download is running is ignored, and its url and
        // version extras are dropped, not queued.
        if (!isServiceRunning()) {//如果现在没有下载任务，则启动下载
            isRunning = true;
            String url = intent.getStringExtra("url");
            String version = intent.getStringExtra("version");
            updateNewVersionApp(url, version);
        }
        // The base Service return value lets the system restart the service after it is killed,
        // and such a restart delivers the null intent handled above.
        return super.onStartCommand(intent, flags, startId);

    }

    public static boolean isServiceRunning() {
        return isRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the progress notification however the service ends, whether by success, failure
        // or an outside stop.
        nm.cancel(DOWNLOADING_ID);
        isRunning = false;
    }

    /**
     * 采用xutils的方式在通知栏显示下载进度，并下载安装新版本的app
     *
     * @param url
     * @param version 新版本号
     */
    private void updateNewVersionApp(final String url, final String version) {
        // getLocalPathByUrl returns null when the URL contains no slash.
        final String appPath = getLocalPathByUrl(url);
        LogUtil.show("DownloadService:" + "url=" + url + " " + appPath);

        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the progress notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // The indeterminate bar animates until the first onLoading report makes it determinate.
        final Notification.Builder notifyBuilder =
                new Notification.Builder(this).setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setTicker("正在下载新版本...")
                        .setOngoing(true)
                        .setProgress(100, 0, true)
                        .setContentTitle("正在下载“嗒嗒司机" + version + "”...");
        nm.notify(DOWNLOADING_ID, notifyBuilder.getNotification());
        // The stored path is cleared before downloading, so a path from an earlier download is not
        // read as finished while this one runs or after it fails.
        PrefManager.setPrefString("pref.new.ver.app.finish.local.path", "");
        HttpUtils apkHttpUtils = new HttpUtils();
        apkHttpUtils.download(url, appPath, true, true, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                LogUtil.show("DownloadService:" + "onSuccess");
                // stopSelf leads to onDestroy, which clears isRunning and cancels the
                // DOWNLOADING_ID notification.
                stopSelf();
                ToastUtil.showShort("新版本下载成功");
                nm.notify(DOWNLOADING_ID, notifyBuilder.getNotification());
                // The only place the finished path is stored.
                PrefManager.setPrefString("pref.new.ver.app.finish.local.path", appPath);

                // 让系统安装Apk文件
                Utils.installApk(DownloadService.this, appPath);
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
                // Gives a whole percentage. For example, current 2,500,000 of total 10,000,000
                // gives 250,000,000 / 10,000,000 = 25. The multiplication is done as a long before
                // the value is converted to float.
                int progress = (int) ((float) (current * 100) / total);
                LogUtil.show("DownloadService-download-onProgressUp-" + progress + " total=" + total);
                // Switching to a determinate bar replaces the initial indeterminate one.
                notifyBuilder.setProgress(100, progress, false);
                notifyBuilder.setContentTitle("下载“嗒嗒司机" + version + "” -- " + progress + "%");

                nm.notify(DOWNLOADING_ID, notifyBuilder.getNotification());
            }

            @Override
            public void onFailure(HttpException e, String arg1) {
                LogUtil.show("DownloadService:" + e.getMessage() + " str:" + arg1);
                // No retry is made and the stored path stays cleared; a later start request begins
                // a fresh download once onDestroy has reset isRunning.
                stopSelf();
            }
        });
    }

    /**
     * 描述：获取新版本的app文件下载在本机SD卡中的路径
     *
     * @param url
     * @return
     */
    public static String getLocalPathByUrl(String url) {
        // For example, "a/b/app.apk" maps to Global.APP_DIR + "/app.apk". A URL ending in a slash
        // gives an empty file name, and one with no slash gives null.
        int i = url.lastIndexOf("/");
        String path = null;
        if (i == -1) {
            path = null;
        } else {
            String apkName = url.substring(i + 1);
            path = Global.APP_DIR + "/" + apkName;
        }
        return path;
    }
}
