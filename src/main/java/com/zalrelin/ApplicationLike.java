/*
 * Application delegate loaded through Tinker's DefaultApplicationLike. When the base context
 * attaches, it installs MultiDex, publishes the Application into ApplicationContext and installs
 * the Tinker patch loader. onCreate then fills process-wide statics (the user agent string and the
 * screen size in Global) and initialises preferences, chat, RongIM, the patch helper and iFlytek
 * speech. getSharedSettings lazily caches one multi-process SharedPreferences for callers anywhere
 * in the process.
 */
package com.zalrelin;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.iflytek.cloud.SpeechUtility;
import com.lidroid.xutils.util.OtherUtils;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.CrashHandler;
import com.galnero.common.utils.Utils;
import com.zalrelin.methods.ApkPatchHelper;
import com.zalrelin.methods.chat.ChatManager;
import com.zalrelin.tinker.log.MyLogImp;
import com.zalrelin.tinker.util.ApplicationContext;
import com.zalrelin.tinker.util.TinkerManager;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import io.rong.imlib.RongIMClient;

public class ApplicationLike extends DefaultApplicationLike {
    private static final String TAG = "Tinker.ApplicationLike";

    /**
     * Set once in onCreate and null until then; built from the library's default user agent plus
     * the app version name.
     */
    public static String UserAgent;
    public ApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        //you must install multiDex whatever tinker is installed!
        MultiDex.install(base);
        // Both static fields point at the same Application object.
        ApplicationContext.application = getApplication();
        ApplicationContext.context = getApplication();
        // TinkerManager receives this instance before installTinker(this) below, and crash
        // protection, retry and the log implementation are all set before installing starts.
        TinkerManager.setTinkerApplicationLike(this);
        //这个是防止在加载补丁重启的时候崩溃
        TinkerManager.initFastCrashProtect();
        TinkerManager.setUpgradeRetryEnable(true);
        TinkerInstaller.setLogIml(new MyLogImp());
        //开始加载补丁
        TinkerManager.installTinker(this);
        Tinker.with(getApplication());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UserAgent = OtherUtils.getUserAgent(getApplication()) + " DaDaBusDriver/" + Utils.getVersionName(getApplication());
        new CrashHandler(getApplication(), Global.LOG_DIR);
        final DisplayMetrics metrics = new DisplayMetrics();
        Application application = getApplication();
        final WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Stores the shorter side as width and the longer as height whatever the current rotation,
        // e.g. 1920x1080 in landscape gives screenWidth 1080 and screenHeight 1920; a square
        // display takes the else branch with the same result.
        if (metrics.widthPixels < metrics.heightPixels) {
            Global.screenWidth = metrics.widthPixels;
            Global.screenHeight = metrics.heightPixels;
        } else {
            Global.screenWidth = metrics.heightPixels;
            Global.screenHeight = metrics.widthPixels;
        }

        PrefManager.init(application);

        // 初始化聊天管理
        ChatManager.getInstance().init(application);

        //初始化融云SDK。
        RongIMClient.init(application);

        //热修复
        ApkPatchHelper.getInstance().patchInit(application);

        // 初始化语音服务
        SpeechUtility.createUtility(application, "appid=" + application.getString(R.string.app_id));
    }

    private static SharedPreferences settings;

    /**
     * Lazy and unsynchronised: the first call loads the multi-process "system" preferences, and
     * later calls return the cached instance.
     */
    public static SharedPreferences getSharedSettings() {
        if (settings == null)
            settings = com.tencent.open.utils.Global
                    .getSharedPreferences("system", Context.MODE_MULTI_PROCESS);
        return settings;

    }

    /**
     * Forwards to the wrapped Application, since this delegate is not itself an Application.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }
}
