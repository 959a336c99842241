/*
 * Application entry point that initialises process-wide services in onCreate and then holds the
 * logged-in driver's identity and login token. The constructor stores the instance in a static
 * field so that other code can reach it through instance(). onCreate first publishes the context
 * holder that Global reads during class initialisation. It then records the screen size in Global
 * before setting up the image loader, which reads those sizes. Driver info and the token are
 * cached in memory and loaded lazily from preference stores, and their setters write through to
 * those stores.
 */
package com.zalrelin;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.iflytek.cloud.SpeechUtility;
import com.lidroid.xutils.util.OtherUtils;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.CrashHandler;
import com.galnero.common.utils.Utils;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.methods.ApkPatchHelper;
import com.zalrelin.methods.chat.ChatManager;
import com.zalrelin.third.ImageLoaderUtil;
import com.zalrelin.tinker.util.ApplicationContext;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.rong.imlib.RongIMClient;

public class GApp extends Application implements Thread.UncaughtExceptionHandler{

	private static GApp app;

	/**
	 * Static cache that stays null until it is loaded from preferences or saved;
	 * saveDriverInfo(null) resets it to null.
	 */
	private static DriverInfo driverInfo = null;
	
	private SharedPreferences settings;
	
	public static String UserAgent;
    private String token = null;
    

	public GApp(){
		app=this;
	}

	@Override
	public void onCreate() {
		try {
			// Loads and initialises AsyncTask on the main thread before any background thread can
			// touch it first.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
		}
		super.onCreate();
		// Must come before the first use of Global (the LOG_DIR read below), because Global's
		// static initialisers read ApplicationContext.context.
		ApplicationContext.application = this;
		ApplicationContext.context = this;
		// Platform user agent followed by an app tag and the version name from Utils.
		UserAgent = OtherUtils.getUserAgent(this) + " DaDaBusDriver/" + Utils.getVersionName(this);
		new CrashHandler(this, Global.LOG_DIR);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// Stores the shorter side as width and the longer side as height whatever the current
		// orientation; for example, a 1920x1080 landscape display gives width 1080 and height
		// 1920.
		if (metrics.widthPixels < metrics.heightPixels) {
			Global.screenWidth = metrics.widthPixels;
			Global.screenHeight = metrics.heightPixels;
		} else {
			Global.screenWidth = metrics.heightPixels;
			Global.screenHeight = metrics.widthPixels;
		}
		// 初始化imageloader
		initImageLoader(GApp.this);
		// 初始化preference manager
		PrefManager.init(this);
		ChatManager.getInstance().init(this);
		RongIMClient.init(this);
		
		ApkPatchHelper.getInstance().patchInit(this);
		// 初始化语音服务
		SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
	}

	/**
	 * Returns the instance stored by the constructor.
	 */
	public static GApp instance() {
		if (app == null)
			app = new GApp();
		return app;
	}

	/**
	 * 获取司机信息
	 */
	public DriverInfo getDriverInfo() {
		// A stored id of 0 means no driver is saved, and null is returned. Otherwise the cache is
		// built once from two stores: the id from PrefManager and the mobile number from
		// UserPrefManager.
		if (driverInfo == null && PrefManager.getPrefLong(Global.PREF_KEY_DRIVER_ID, 0) != 0) {
			driverInfo = new DriverInfo();
			driverInfo.driverId = PrefManager.getPrefLong(Global.PREF_KEY_DRIVER_ID, 0);
			driverInfo.mobile = UserPrefManager.getPrefString(Global.PREF_KEY_MOBILE, "");
		}
		return driverInfo;
	}

	/**
	 * 保存司机信息
	 */
	public void saveDriverInfo(DriverInfo driverInfo) {
		GApp.driverInfo = driverInfo;
		// Saving null clears both stores to the values getDriverInfo treats as absent: id 0 and an
		// empty mobile number.
		if (driverInfo != null) {
			PrefManager.setPrefLong(Global.PREF_KEY_DRIVER_ID, driverInfo.driverId);
			UserPrefManager.getSharedPreferences();
			UserPrefManager.setPrefString(Global.PREF_KEY_MOBILE, driverInfo.mobile);
		} else {
			PrefManager.setPrefLong(Global.PREF_KEY_DRIVER_ID, 0);
			UserPrefManager.getSharedPreferences();
			UserPrefManager.setPrefString(Global.PREF_KEY_MOBILE, "");
		}
	}
	
	public SharedPreferences getSharedSettings() {
		// Opens the private system preference file lazily, once, and reuses it.
		if (settings == null)
			settings = getSharedPreferences(Global.PREFERENCES_FILE_SYSTEM, Context.MODE_PRIVATE);
		return settings;
	}
	
	@Override
	public void uncaughtException(Thread arg0, Throwable arg1) {
		
	}
	
	public String getToken() {
		// An empty cached token, including one set as empty, triggers a fresh read from
		// UserPrefManager on every call.
		if (TextUtils.isEmpty(token)) {
			token = UserPrefManager.getPrefString(Global.PREF_KEY_LOGIN_TOKEN, "");
		}
		return token;
	}
	public void setToken(String token) {
		// Updates the cache and the stored value together so that later reads agree.
		this.token = token;
		UserPrefManager.setPrefString(Global.PREF_KEY_LOGIN_TOKEN, token);
	}
	
	public void initImageLoader(Context context) {
		// Caps the decoded in-memory image size at 480x800, or at the screen size when it is
		// smaller; a 720x1280 screen gives 480x800, and a 320x480 screen gives 320x480. Relies on
		// onCreate having set Global's screen sizes first.
		int maxWidth = 480;
		if (Global.screenWidth < maxWidth) {
			maxWidth = Global.screenWidth;
		}
		int maxHeight = 800;
		if (Global.screenHeight < maxHeight) {
			maxHeight = Global.screenHeight;
		}

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).memoryCacheExtraOptions(maxWidth, maxHeight)
				.tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(ImageLoaderUtil.getDefaultDisplayImageOptions()).build();
		ImageLoader.getInstance().init(config);
	}
}
