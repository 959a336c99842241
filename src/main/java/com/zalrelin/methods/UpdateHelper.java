/*
 * Checks for new app versions and shows an upgrade dialog. checkUpdate and checkByMore store the
 * context and request version info through UrlHttpManager under different tokens. onSuccess
 * dispatches by token: the first path caches forced-update responses, and the second reports "no
 * new version" or network problems by toast. checkUpdateLocal reads that cache at startup, shows a
 * forced dialog when the cached version is still newer, and otherwise calls
 * UpdateListener.canInitData. The singleton keeps the last context and listener passed in, and
 * later callbacks and dialogs use them.
 */
package com.zalrelin.methods;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.galnero.common.data.PrefManager;
import com.zalrelin.entity.VersionInfo;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.CheckNewVersionParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.services.DownloadService;
import com.zalrelin.utils.CacheFileUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;

import java.io.File;

/**
 * 更新相关逻辑
 * <p>
 */
public class UpdateHelper implements UrlHttpListener<String> {
    /**
     * Tokens passed to checkNewVersion and echoed back in onSuccess to pick the handling branch.
     */
    private static final int REQUEST_CHECK_NEW_VERSION = 1;// 获取新版本
    private static final int REQUEST_CHECK_NEW_VERSION_BY_MORE = 2;//检查更多里面的更新
    /**
     * Overwritten by each public entry method; dialogs and version lookups use whichever context
     * was set last.
     */
    private Context context;
    private static volatile UpdateHelper instance = null;
    private AlertDialog updateDialog;
    private UpdateListener updateListener;

    private UpdateHelper() {
    }

    /**
     * Double-checked locking on a volatile field, so only one instance is created across threads.
     */
    public static UpdateHelper getInstance() {
        if (instance == null) {
            synchronized (UpdateHelper.class) {
                if (instance == null) {
                    instance = new UpdateHelper();
                }
            }
        }
        return instance;
    }

    public void checkUpdateLocal(Context context, UpdateListener listener) {
        this.updateListener = listener;
        this.context = context;
        getLocalCacheForceUpdate();
    }

    public void checkUpdate(Context context) {
        this.context = context;
        requestUpdateData();
    }

    public void checkByMore(Context context) {
        this.context = context;
        checkUpdateByMore();
    }

    public interface UpdateListener {
        /**
         * Called when startup may proceed, meaning no forced update dialog was shown.
         */
        void canInitData();//直接进去初始化
    }

    /**
     * 读取本地缓存最新版本号，如果有则判断是否需要更新
     * 同时需要将安装版本存本地
     */
    private void getLocalCacheForceUpdate() {
        // The stored code defaults to 0, so on a first run with any positive version code the
        // cached response is cleared.
        int lastVerCode = PrefManager.getPrefInt("pref_key_current_ver_code", 0);
        int currentVercode = Utils.getAppVersionCode(context);
        if (currentVercode > lastVerCode) {//表示已升级新版本
            PrefManager.setPrefInt("pref_key_current_ver_code", currentVercode);
            // A response cached before the upgrade is removed here, before the cache is read
            // below.
            CacheFileUtil.deleteCache("pref_key_new_version_cache_key");//删除该新版本缓存
        }
        CacheFileUtil.getCache("pref_key_new_version_cache_key", new CacheFileUtil.CacheListener() {
            @Override
            public void onGetCache(String jsonStr) {
                // Stays true unless a forced dialog is shown; an empty cache, a null versionInfo,
                // a version that is not newer, update != 1, or a non-forced update all fall
                // through to canInitData.
                boolean isNeedInit = true;
                if (!TextUtils.isEmpty(jsonStr)) {
                    CheckNewVersionParser parser = new CheckNewVersionParser();
                    parser.parser(jsonStr);
                    VersionInfo versionInfo = parser.versionInfo;
                    if (versionInfo != null) {
                        if (isNeedUpdateByVersion(versionInfo)) {
                            if (versionInfo.update == 1) {
                                if (versionInfo.isForce) {
                                    showUpdateDialog(versionInfo);
                                    isNeedInit = false;
                                }
                            }
                        }
                    }
                }
                if (isNeedInit && updateListener != null) {//没有强制更新，直接进去初始化
                    updateListener.canInitData();
                }
            }
        });
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_CHECK_NEW_VERSION:
                CheckNewVersionParser parser = (CheckNewVersionParser) resultData.inflater();
                VersionInfo versionInfo = parser.versionInfo;
                if (versionInfo != null) {
                    if (isNeedUpdateByVersion(versionInfo)) {
                        if (versionInfo.update == 1) {
                            showUpdateDialog(versionInfo);
                            // Only forced updates are cached, so getLocalCacheForceUpdate can
                            // block startup next time; a normal update clears the cache instead.
                            if (versionInfo.isForce) {
                                //缓存最新版本号
                                CacheFileUtil.saveCache("pref_key_new_version_cache_key", resultData.getDataStr());
                            } else {
                                //普通更新不缓存，直接删除，避免做初次判断。
                                CacheFileUtil.deleteCache("pref_key_new_version_cache_key");
                            }
                            return;
                        }
                    }
                }
                break;
            case REQUEST_CHECK_NEW_VERSION_BY_MORE:
                // A non-success result toasts a network message. Otherwise the version is compared
                // the same way as in isNeedUpdateByVersion, and only update == 1 with a higher
                // version shows the dialog.
                if (resultData.isSuccess()) {
                    CheckNewVersionParser versionParser = (CheckNewVersionParser) resultData.inflater();
                    VersionInfo info = versionParser.versionInfo;
                    String currentVersionName = com.galnero.common.utils.Utils.getVersionName(context);
                    String updateVersionName = info.version;
                    currentVersionName = currentVersionName.replace(".", "");
                    updateVersionName = updateVersionName.replace(".", "");
                    // An empty version string after removing dots is treated as no update.
                    if (TextUtils.isEmpty(updateVersionName)) {
                        ToastUtil.showShort("没有新版本");
                        return;
                    }
                    int currentVersion = Integer.valueOf(currentVersionName);
                    int updateVersion = 0;
                    try {
                        updateVersion = Integer.valueOf(updateVersionName);
                    } catch (Exception e) {
                    }
                    if (info != null && currentVersion < updateVersion) {
                        if (info.update == 1) {
                            showUpdateDialog(info);
                        } else {
                            ToastUtil.showShort("没有新版本");
                        }
                    } else {
                        ToastUtil.showShort("没有新版本");
                    }
                } else {
                    ToastUtil.showShort("请检查你的网络");
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
    }

    /**
     * Removes the dots from both version names and compares them as integers, e.g. current "1.2.3"
     * gives 123 and server "1.3.0" gives 130, so 123 < 130 returns true. A server version that
     * fails to parse becomes 0, which returns false.
     */
    private boolean isNeedUpdateByVersion(VersionInfo versionInfo) {
        String currentVersionName = com.galnero.common.utils.Utils.getVersionName(context);
        String updateVersionName = versionInfo.version;
        currentVersionName = currentVersionName.replace(".", "");
        updateVersionName = updateVersionName.replace(".", "");
        int currentVersion = Integer.valueOf(currentVersionName);
        int updateVersion = 0;
        try {
            updateVersion = Integer.valueOf(updateVersionName);
        } catch (Exception e) {
        }
        if (currentVersion < updateVersion) {
            return true;
        }
        return false;
    }

    /**
     * 显示更新弹窗
     */
    private void showUpdateDialog(final VersionInfo versionInfo) {
        // Skips when a download is already running or this helper's dialog is still showing, so
        // repeated checks do not stack dialogs; it also skips unless update == 1.
        if (DownloadService.isServiceRunning()
                || (updateDialog != null && updateDialog.isShowing()))
            return;
        if (versionInfo == null || versionInfo.update != 1)
            return;
        try {
            // Any exception from building or showing the dialog is printed and swallowed.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("有新版本")
                    .setMessage(versionInfo.updateMsg)
                    .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            // Installs a previously downloaded APK if the file for this URL exists
                            // and passes Utils.isApkAvailable; otherwise it downloads the APK.
                            String filePath = DownloadService.getLocalPathByUrl(versionInfo.url);
                            File file = new File(filePath);
                            boolean isFileExists = file.exists();
                            boolean isFileLegal = Utils.isApkAvailable(filePath);
                            if (isFileExists && isFileLegal) {
                                Utils.installApk(context, filePath);
                            } else {
                                // SDK 11 and lower open the URL with an ACTION_VIEW intent; newer
                                // versions start DownloadService with the url and version extras.
                                if (Build.VERSION.SDK_INT <= 11) {
                                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.url));
                                    context.startActivity(it);
                                } else {
                                    Intent intent = new Intent(context, DownloadService.class);
                                    intent.putExtra("url", versionInfo.url);
                                    intent.putExtra("version", versionInfo.version);
                                    context.startService(intent);
                                    ToastUtil.showShort("后台下载中");
                                }
                            }

                            dialog.dismiss();
                        }
                    });
            // Forced updates get no cancel button and cannot be dismissed by back press or outside
            // touch, which leaves only the upgrade button.
            if (!versionInfo.isForce) {
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            updateDialog = builder.create();
            updateDialog.setCancelable(!versionInfo.isForce);
            updateDialog.setCanceledOnTouchOutside(!versionInfo.isForce);
            updateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更多 点击检查更新
    private void checkUpdateByMore() {
        // The response arrives in onSuccess under REQUEST_CHECK_NEW_VERSION_BY_MORE; onFailure
        // does nothing for either token.
        UrlHttpManager.getInstance().checkNewVersion(this, REQUEST_CHECK_NEW_VERSION_BY_MORE);
    }

    //检查更新
    private void requestUpdateData() {
        UrlHttpManager.getInstance().checkNewVersion(this, REQUEST_CHECK_NEW_VERSION);
    }
}
