/*
 * Main screen for a logged-in driver. It hosts two fragments in a ViewPager with matching top
 * tabs, shows a notice banner restored from preferences, and shows a title clock that ticks every
 * second. It also routes intents from push messages either to a chat event or to a notice dialog
 * or jump. Startup runs checkAppUpdate, which reads any cached forced-update response and calls
 * initData unless a forced update dialog is shown; initData starts push binding, the driver,
 * common-data and patch requests, the location check, chat and GPS polling. Every network reply
 * comes back through onSuccess or onFailure and is told apart by its REQUEST_ token. onResume
 * rechecks the version at most every thirty minutes, starts the clock and takes a screen-dim wake
 * lock, which onPause releases; onDestroy stops GPS and chat and ends the process.
 */
package com.zalrelin.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.LogUtil;
import com.galnero.common.utils.TimeUtil;
import com.zalrelin.GApp;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.BaseActivity;
import com.zalrelin.base.BaseFragment;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.ApkPatchParser;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.entity.NoticeMsgInfo;
import com.zalrelin.entity.VersionInfo;
import com.zalrelin.event.PushLineChatEvent;
import com.zalrelin.methods.ApkPatchHelper;
import com.zalrelin.methods.ErrorEventHelper;
import com.zalrelin.methods.NoticeMsgManager;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.methods.TicketHelper;
import com.zalrelin.methods.chat.ChatManager;
import com.zalrelin.methods.statistics.BusinessEventHelper;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.UrlHttpUtils;
import com.zalrelin.network.parser.CheckNewVersionParser;
import com.zalrelin.network.parser.CommonParser;
import com.zalrelin.network.parser.DriverDetailParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.services.DownloadService;
import com.zalrelin.services.GPSService;
import com.zalrelin.ui.fragment.MainLeftWorkBusFragment;
import com.zalrelin.ui.fragment.MainRightCarRentalFragment;
import com.zalrelin.ui.view.CustomDialog;
import com.zalrelin.ui.view.OptionDialog;
import com.zalrelin.utils.CacheFileUtil;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;
import com.zalrelin.methods.statistics.OnEventClickListener;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, UrlHttpListener<String>, StatusListenerManager.StatusListener {
	
	/**
	 * Extra keys read by handlerIntent: type 0 posts a chat event for the pushed line, and type 1
	 * parses the INTENT_KEY_DATA string as a notice JSON.
	 */
	public static final String INTENT_KEY_DATA = "intent_key_data";
	public static final String INTENT_KEY_TYPE = "type";
	public static final int INTENT_KEY_TYPE_LINE_MSG = 0;
	public static final int INTENT_KEY_TYPE_NORMAL_NOTICE = 1;
	/**
	 * Request codes for startActivityForResult, checked in onActivityResult; they are separate
	 * from the network tokens below even where the values match.
	 */
	private static final int ACTIVITY_RESULT_SETTING_LOCATION = 1;
	private static final int ACTIVITY_RESULT_LOGIN = 2;
	
	/**
	 * Kept so that showUpdateDialog can skip building a second dialog while one is still showing.
	 */
	private AlertDialog updateDialog = null;
	
	private Dialog locNoticeDialog;
	/**
	 * Time of the last back-press toast; a second back press within 2000 ms of it exits.
	 */
	private long exitTime = 0;
	
	private MainFragmentPagerAdapter mAdapter = null;
	/**
	 * Filled from the launching intent by handlerIntent; findView passes both to the left
	 * fragment, so handlerIntent must run before findView in onCreate.
	 */
	private boolean isPush;
	private long pushLineId;
	/**
	 * Tokens passed with each UrlHttpManager request so that onSuccess and onFailure can pick the
	 * branch for that reply.
	 */
	private static final int REQUEST_GET_DRIVER_DETAIL = 2;
	private static final int REQUEST_COMMON_DATA = 3;
	private static final int REQUEST_CHECK_NEW_VERSION = 4;
	private static final int REQUEST_GET_APK_PATCH = 5;
	private final static int HANDLER_TIME_TICKING = 3;// 更新时间
	/**
	 * Wall time of the last version check; it starts at 0, so the first onResume always checks.
	 */
	private long lastUpdateTime;
	private PowerManager.WakeLock wakeLock = null;

	private TextView tvRightTab;
	private TextView tvLeftTab;
	private View flRightTab;
	private View flLeftTab;
	private ViewPager viewPager;
	private TextView tvCarRentalOrderNumber;
	private View llFirstCarRental;
	private View llNotice;
	private TextView tvNotice;
	private NoticeMsgInfo noticeMsgInfo;
	
	/**
	 * Index 0 holds the work-bus fragment and index 1 the car-rental fragment; the adapter,
	 * refreshFragmentData and onKeyDown all rely on this order.
	 */
	private ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	private TextView tvLeftMenu;
	private TextView tvTitle;
	private TextView tvTitleTime;
	private TextView tvTitlePhone;
	private TextView tvTitleVer;
	private TextView tvRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		// Runs before findView because the left fragment is created with isPush and pushLineId.
		handlerIntent(getIntent());
		findView();
		// Runs after findView because initData, which this may reach, calls refreshTopTabState on
		// the tab views.
		checkAppUpdate();
		// The wake lock is only created here; onResume acquires it and onPause releases it.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass()
				.getCanonicalName());
		checkNotice();
		// Registers for status changes; changed() refreshes both fragments when a login status
		// arrives.
		StatusListenerManager.getInstance().addListener(this);
	}

	private void checkNotice() {
		// Restores the last notice JSON saved by the common-data reply, so the banner can appear
		// before the network answers; an empty string means no notice, and malformed JSON is only
		// logged.
		String cacheNotice = PrefManager.getPrefString(Global.PREF_KEY_NOTICE, "");
		if(!TextUtils.isEmpty(cacheNotice)){
			NoticeMsgInfo noticeMsgInfo = new NoticeMsgInfo();
			try {
				noticeMsgInfo.parse(new JSONObject(cacheNotice));
				setNoticeMsgView(noticeMsgInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void findView() {
		tvLeftTab = (TextView) findViewById(R.id.tvLeftTab);
		flLeftTab = findViewById(R.id.flLeftTab);
		tvRightTab = (TextView) findViewById(R.id.tvRightTab);
		flRightTab = findViewById(R.id.flRightTab);
		llFirstCarRental = findViewById(R.id.llFirstCarRental);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		// The left fragment gets the push flags so it can open the pushed line.
		fragmentList.add(MainLeftWorkBusFragment.newInstance(isPush, pushLineId));
		MainRightCarRentalFragment mainRightCarRentalFragment = MainRightCarRentalFragment.newInstance();
		mainRightCarRentalFragment.setBottomLayoutEnable(false);
		fragmentList.add(mainRightCarRentalFragment);

		mAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		// Keeps currentPosition and the tab highlight in step with swipes between the two pages.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				refreshTopTabState();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		tvLeftMenu = (TextView) findViewById(R.id.tvLeftMenu);
		// Title
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitleTime = (TextView) findViewById(R.id.tvTitleTime);
		tvTitlePhone = (TextView) findViewById(R.id.tvTitlePhone);
		tvTitleVer = (TextView) findViewById(R.id.tvTitleVer);
		tvRefresh = (TextView) findViewById(R.id.tvRefresh);
		tvCarRentalOrderNumber = (TextView) findViewById(R.id.tvCarRentalOrderNumber);
		llNotice = findViewById(R.id.llNotice);
		tvNotice = (TextView)findViewById(R.id.tvNotice);
		findViewById(R.id.ivNoticeClose).setOnClickListener(this);

		tvLeftMenu.setOnClickListener(this);
		tvRefresh.setOnClickListener(this);
		flLeftTab.setOnClickListener(new OnEventClickListener("jrpbdj", MainActivity.this));
		flRightTab.setOnClickListener(new OnEventClickListener("bcdj", MainActivity.this));
		llFirstCarRental.setOnClickListener(this);
		// The version label also serves as a hidden toggle for loading test patches; see the
		// tvTitleVer case in onClick.
		tvTitleVer.setOnClickListener(this);
	}

	private void initData(){
		// Marks tab 0 as selected, because currentPosition starts at 0.
		refreshTopTabState();

		PushManager.getInstance().initialize(this.getApplicationContext());
		if(GApp.instance().getDriverInfo() != null){
			// Binds the push alias to the driver id; this is skipped while no driver info is
			// loaded.
			PushManager.getInstance().bindAlias(this, GApp.instance().getDriverInfo().driverId + "");
		}
		requestDriverInfo();
		requestCommonData();
		// 检查补丁信息
		requestApkPatch();
		// The location check runs 500 ms after this point, on the main-thread handler.
		mHanlder.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkLocation();
			}
		}, 500);

		ETicketActivity.initTicketZip(this);
		// 链接chat
		ChatManager.getInstance().connect();
		// 启动 gps模块
		GPSService.startServicePolling(this);
		
		// The error and statistics reports run on a separate thread, away from the UI thread.
		new Thread(){
			@Override
			public void run() {
				// 上传错误数据
				ErrorEventHelper.getInstance().reportData();
				// 上传统计数据，目前只是运营统计
				BusinessEventHelper.getInstance().reportData();
			};
		}.start();
	}
	
	private void setNoticeMsgView(NoticeMsgInfo noticeMsgInfo) {
		// 有广告消息通知
		if (noticeMsgInfo != null) {
			// The banner shows only when the notice is inside its show window and the user has not
			// closed that id. The info is stored either way, so the close button can record its
			// id; a null notice hides the banner.
			if (NoticeMsgManager.isInShowTime(noticeMsgInfo) && !NoticeMsgManager.isClosed(noticeMsgInfo.id)) {
				showNoticeLayout(noticeMsgInfo.content);
			}else {
				closeNoticeLayout();
			}
		} else {
			closeNoticeLayout();
		}
		
		this.noticeMsgInfo = noticeMsgInfo;
	}

	private void closeNoticeLayout() {
		llNotice.setVisibility(View.GONE);
	}

	private void showNoticeLayout(String str) {
		llNotice.setVisibility(View.VISIBLE);
		tvNotice.setText(str);
	}

	/**
	 * 0 means the left page, and any other value the right page.
	 */
	private int currentPosition = 0;

	private void refreshTopTabState() {
		if(currentPosition == 0){
			flLeftTab.setSelected(true);
			tvLeftTab.setSelected(true);
			flRightTab.setSelected(false);
			tvRightTab.setSelected(false);
		}else{
			flLeftTab.setSelected(false);
			tvLeftTab.setSelected(false);
			flRightTab.setSelected(true);
			tvRightTab.setSelected(true);
		}
	}

	public void requestDriverInfo() {
		UrlHttpManager.getInstance().getDriverDetail(this, REQUEST_GET_DRIVER_DETAIL);
	}

	private void requestCommonData(){
		UrlHttpManager.getInstance().getCommonData(this, REQUEST_COMMON_DATA);
	}
	
	private void requestApkPatch() {
		UrlHttpManager.getInstance().getCheckPatch(this, REQUEST_GET_APK_PATCH);
	}

	private void requestUpdateData() {
		UrlHttpManager.getInstance().checkNewVersion(this, REQUEST_CHECK_NEW_VERSION);
	}

	private void checkAppUpdate() {
		LogUtil.show("new BaseSlidingFragmentActivity.onCreate()");
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		// The update agent's result and dialog-button listeners are registered but do nothing.
		UmengUpdateAgent
				.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int arg0,
							UpdateResponse updateinfo) {

					}
				});

		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int arg0) {
				switch (arg0) {
				default:
					break;
				}

			}
		});
		
		// The stored code is 0 on first run, so any install clears the cache once. For example,
		// with 41 stored and 42 installed, 42 is saved and the cached forced-update response is
		// dropped, so a notice about an older version no longer blocks startup.
		int lastVerCode = PrefManager.getPrefInt("pref_key_current_ver_code", 0);
		int currentVercode = Utils.getAppVersionCode(MainActivity.this);
		if(currentVercode>lastVerCode){
			// 版本升级了，删除之前的缓存记录
			PrefManager.setPrefInt("pref_key_current_ver_code", currentVercode);
			CacheFileUtil.deleteCache("pref_key_new_version_cache_key");
		}
		
		// 判断是否需要启动强制更新对话框
		CacheFileUtil.getCache("pref_key_new_version_cache_key", new CacheFileUtil.CacheListener() {
			@Override
			public void onGetCache(String jsonStr) {
				// The cached response is saved only for forced updates. A cached response with
				// update == 1 and isForce shows the dialog and skips initData, so nothing else
				// starts; any other case runs initData.
				boolean isNeedInit = true;
				if(!TextUtils.isEmpty(jsonStr)){
					// 解析dialog配置，判断是否需要显示
					CheckNewVersionParser parser = new CheckNewVersionParser();
					parser.parser(jsonStr);
					VersionInfo versionInfo = parser.versionInfo;
					if(versionInfo!= null && versionInfo.update == 1 && versionInfo.isForce){
						// 强制更新的情况下不初始化数据
						isNeedInit = false;
						showUpdateDialog(versionInfo);
					}
				}
				
				if(isNeedInit){
					initData();
				}
			}
		});
	}
	
	/**
	 *  检查是否开启GPS
	 */
	private void checkLocation() {
		// Acts only on devices with GPS hardware. If GPS is off, a dialog offers the location
		// settings screen, whose return is handled in onActivityResult through
		// ACTIVITY_RESULT_SETTING_LOCATION.
		if (Utils.hasGPSDevice(this)) {
			if (!Utils.isOPenGps(this)) {
				locNoticeDialog = OptionDialog
						.showSingleDialog(
								MainActivity.this,
								"提示",
								"打开系统设置中的“定位服务”来允许“嗒嗒司机”确定您的位置",
								"去设置", "取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										try {
											Intent intent = new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											startActivityForResult(intent,
													ACTIVITY_RESULT_SETTING_LOCATION);
										} catch (Exception e) {
											e.printStackTrace();
											ToastUtil
													.showShort("请进入系统设置页面开启定位服务");
										}
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				// Touching outside cannot close the dialog, and cancelling it with back also
				// finishes the activity.
				locNoticeDialog.setCanceledOnTouchOutside(false);
				locNoticeDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								MainActivity.this.finish();
							}
						});
			} else {
				// GPS is on, so a dialog left over from an earlier check is closed.
				if (locNoticeDialog != null && locNoticeDialog.isShowing())
					locNoticeDialog.dismiss();
			}
		}
	}
	
	
	
	/**
	 * 更新界面显示
	 * @param versionInfo
	 */
	private void showUpdateDialog(final VersionInfo versionInfo) {
		// 没有在下载，没有dialog显示，没有updateDialog时才弹出更新提示
		if ((!DownloadService.isServiceRunning())
			&& ((updateDialog == null) || ((updateDialog != null) && (!updateDialog
					.isShowing())))
			&& (versionInfo != null && versionInfo.update == 1)) {
			// Reached only when no download service is running, no update dialog is showing, and
			// versionInfo has update == 1, so repeated version checks never stack dialogs.
			try {
				
				updateDialog = new AlertDialog.Builder(this)
						.setTitle("有新版本")
						.setMessage(versionInfo.updateMsg)
						.setPositiveButton("升级", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Dialog弹出逻辑，如果本地没有文件，则弹出，如果本地有文件，且文件可以安装则可以安装不弹出
								String filePath = DownloadService.getLocalPathByUrl(versionInfo.url);
								File file = new File(filePath);
								boolean exists = file.exists();
								boolean available = Utils.isApkAvailable(filePath);

								if ((exists) && (available)) {
									Utils.installApk(MainActivity.this, filePath);
								} else {
									// On API level 11 or lower the url opens in a viewer; on newer
									// levels DownloadService fetches it in the background, with
									// the url and version as extras.
									if (Build.VERSION.SDK_INT <= 11) {
										Intent it = new Intent(Intent.ACTION_VIEW);
										it.setData(Uri.parse(versionInfo.url));
										startActivity(it);
									} else {
										// 开启服务后台升级
										Intent intent = new Intent(MainActivity.this, DownloadService.class);
										intent.putExtra("url", versionInfo.url);
										intent.putExtra("version", versionInfo.version);
										startService(intent);
										ToastUtil.showShort("后台下载中");
									}
								}
								
								// With a forced update, either button finishes the activity;
								// otherwise the dialog simply closes.
								if(versionInfo.isForce){
									//强制更新，退出主页
									MainActivity.this.finish();
								}else{
									//非强制更新情况下
									dialog.dismiss();
								}
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										if(versionInfo.isForce){
											//强制更新，退出主页
											MainActivity.this.finish();
										}
									}
								}).create();

				// 强制升级
				updateDialog.setCancelable(!versionInfo.isForce);
				// A forced dialog cannot be dismissed with back or an outside touch, so only its
				// buttons close it.
				updateDialog.setCanceledOnTouchOutside(!versionInfo.isForce);

				updateDialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		// Each case handles the reply to one request issued in initData or onResume, chosen by the
		// token sent with it.
		switch (token) {
		case REQUEST_GET_DRIVER_DETAIL:
			if (resultData.isSuccess()) {
				DriverDetailParser ddp = (DriverDetailParser) resultData.inflater();
				DriverInfo driverInfo = ddp.driverInfo;
				// A successful reply with no driver info opens the screen for entering the
				// driver's own details, unless the preference says those details were already
				// saved.
				if(driverInfo == null && !UserPrefManager.getPrefBoolean(Global.PREF_KEY_DRIVER_SAVE_SELF_DATA, false)){
					// 进入录入自己信息的界面
					startActivity(new Intent(this, DriverAuthBaseInfoActivity.class));
				}
			}
			break;
		case REQUEST_CHECK_NEW_VERSION:// 更新程序
			CheckNewVersionParser parser = (CheckNewVersionParser) resultData.inflater();
			// The parser may be null, in which case nothing happens.
			VersionInfo versionInfo = parser == null ? null : parser.versionInfo;
			if (versionInfo != null) {
				// After the dialog, a forced response is saved raw so that checkAppUpdate blocks
				// startup on the next launch; a non-forced response deletes that cache.
				showUpdateDialog(versionInfo);

				// 强制更新的情况下将该消息保存下来，之后再应用启动时候判定是否要弹dialog（考虑到版本有更新的情况）
				if(versionInfo.isForce){
					CacheFileUtil.saveCache("pref_key_new_version_cache_key", resultData.getDataStr());
				}else{
					CacheFileUtil.deleteCache("pref_key_new_version_cache_key");
				}
			}
			break;
		case REQUEST_COMMON_DATA:
			final CommonParser p = (CommonParser)resultData.inflater();
			// Without a parser, none of the settings below are written.
			if(p == null){
				break;
			}
			// Stores server-provided URLs and the GPS upload type in preferences for other screens
			// to read, and caches the raw reply.
			PrefManager.setPrefString("pref_key_wallet_url", p.walletUrl);
			PrefManager.setPrefString("pref_key_ent_url", p.entUrl);
			PrefManager.setPrefString("pref_key_chart_url", p.driverChartUrl);
			PrefManager.setPrefInt("pref_key_gps_upload_type", p.gpsType);
			CacheFileUtil.saveCache("cache.key.common.data", resultData.getDataStr());
			// 如果记录的ticket的地址和当前收到的地址相同的话，不用在重新下载这个zip（这里做简单的一个条件判断，之后再做其他处理）
			String lastUrl = PrefManager.getPrefString("pref_key_ticket_zip_url", null);
			// The ticket zip is downloaded only when its URL differs from the last one stored, and
			// it is null on first run. The URL is stored only after a successful download and
			// unzip, so a failed download is tried again on the next reply.
			if(lastUrl == null || !lastUrl.equals(p.ticketUrl)){
				ETicketActivity.downloadTicketZip(p.ticketUrl, new RequestCallBack<File>(){

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						PrefManager.setPrefString("pref_key_ticket_zip_url", p.ticketUrl);
						ETicketActivity.unzipDowloadedTicketZip();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
					
				});
			}
			// 设置poi搜索的类型
			PrefManager.setPrefString("pref_key_poi_search_types", p.poiSearchTypes);
			if(p.chatExtraFunctionConfig != null){
				// Each chat extra feature is enabled only when the server value equals
				// CONFIG_ENABLE.
				PrefManager.setPrefBoolean(Global.PREF_KEY_CHAT_CONFIG_CAMERA, p.chatExtraFunctionConfig.camera == CommonParser.CONFIG_ENABLE);
				PrefManager.setPrefBoolean(Global.PREF_KEY_CHAT_CONFIG_PICTURE, p.chatExtraFunctionConfig.picture == CommonParser.CONFIG_ENABLE);
				PrefManager.setPrefBoolean(Global.PREF_KEY_CHAT_CONFIG_POSITION, p.chatExtraFunctionConfig.position == CommonParser.CONFIG_ENABLE);
			}
			// Saves the notice JSON, or an empty string when there is none, for checkNotice on the
			// next launch, then updates the banner now.
			PrefManager.setPrefString(Global.PREF_KEY_NOTICE, p.noticeMsgInfo == null ? "" : p.noticeMsgInfo.json);
			setNoticeMsgView(p.noticeMsgInfo);
			break;
		case REQUEST_GET_APK_PATCH:
			// 评估是否需要下载
			ApkPatchParser patchParser = (ApkPatchParser)resultData.inflater();
			// When a patch is needed, both name and url must be present before download; otherwise
			// only a toast appears.
			if(patchParser.isNeedUpdate){	// 如果需要下载先清除并下载
				if(!TextUtils.isEmpty(patchParser.name) && !TextUtils.isEmpty(patchParser.url)){
					ApkPatchHelper.getInstance().download(patchParser.name, patchParser.url);
				}else{
					ToastUtil.showShort("补丁更新信息有误");
				}
			}else{	// 如果不需要更新则删除记录各类的更新、下载数据
				// When no patch is needed, downloaded patch files and installed patches are
				// removed; any exception is logged.
				try {
					ApkPatchHelper.getInstance().removeDownloadPatchFile(patchParser.name, patchParser.url);
					ApkPatchHelper.getInstance().removeAllPatch();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Counts taps on the version label for the hidden test-patch toggle.
	 */
	int hideTestClickCount;
	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
		switch (token) {
		case REQUEST_GET_DRIVER_DETAIL:
			ToastUtil.showShort("[" + responseCode + "]司机信息刷新失败");
			break;
		case REQUEST_CHECK_NEW_VERSION:
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tvLeftMenu:
			startActivity(new Intent(this, MenuActivity.class));
			break;
		case R.id.tvTitleVer:
			// Taps 1 to 11 raise the count to 11, and the 12th tap flips the test-patch flag and
			// resets the count. Turning the flag off also removes all patches.
			if(hideTestClickCount > 10){
				boolean isAddTestPatch = PrefManager.getPrefBoolean("pref_key_add_test_patch", false);
				if(isAddTestPatch){
					ToastUtil.showShort("关闭加载测试补丁功能");
					PrefManager.setPrefBoolean("pref_key_add_test_patch", false);
					// 清理所有咱的补丁
					ApkPatchHelper.removeAllPatch();
				}else{
					ToastUtil.showShort("开启加载测试补丁功能");
					PrefManager.setPrefBoolean("pref_key_add_test_patch", true);
				}
				hideTestClickCount = 0;
			}else{
				hideTestClickCount++;
			}
			break; 
		case R.id.tvRefresh:
			refreshFragmentData();
			break;
		case R.id.flLeftTab:
			viewPager.setCurrentItem(0);
			break;
		case R.id.flRightTab:
			viewPager.setCurrentItem(1);
			break;
		case R.id.llFirstCarRental:
			// Tapping the first-rental guide overlay hides it.
			if(llFirstCarRental.getVisibility() == View.VISIBLE){
				llFirstCarRental.setVisibility(View.GONE);
			}
			break;
		case R.id.retryBtn:
			refreshFragmentData();
			break;
		case R.id.ivNoticeClose:
			// Records the notice id as closed, so setNoticeMsgView keeps that notice hidden on
			// later updates.
			if(noticeMsgInfo != null){
				NoticeMsgManager.setClose(noticeMsgInfo.id);
			}
			closeNoticeLayout();
			break;
		}
	}

	private void refreshFragmentData() {
		// 刷新全部数据，目前只有两个页面
		BaseFragment leftFragment = fragmentList.get(0);
		if(leftFragment != null && (leftFragment instanceof MainLeftWorkBusFragment)){
			((MainLeftWorkBusFragment)leftFragment).refreshData();
		}
		
		BaseFragment rightFragment = fragmentList.get(1);
		if(rightFragment != null && (rightFragment instanceof MainRightCarRentalFragment)){
			((MainRightCarRentalFragment)rightFragment).refreshData();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 每超过半小时刷新一次版本
		long currentTime = System.currentTimeMillis();
		// 30 * 60 * 1000 = 1,800,000 ms, so resumes within half an hour of the last check skip the
		// version request.
		if(currentTime - lastUpdateTime > 30 * 60 * 1000){
			lastUpdateTime = currentTime;
			requestUpdateData();
		}

		// When logged in, shows the version and phone and starts the clock loop; otherwise opens
		// login for a result, which onActivityResult handles.
		if (GApp.instance().getDriverInfo() != null) {
			setTitleStr();
			mHanlder.sendEmptyMessage(HANDLER_TIME_TICKING);
		} else {
			// 未登录，弹出登录页面
			startActivityForResult(new Intent(this, LoginActivity.class), ACTIVITY_RESULT_LOGIN);
			ToastUtil.showShort("未登录，请重新登录");
		}
		
		// Acquired on every resume; onPause releases it only if it is held.
		wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the one-second loop while paused; the next onResume starts it again.
		mHanlder.removeMessages(HANDLER_TIME_TICKING);

		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setTitleStr() {
		try {
			tvTitleVer.setText("V" + Utils.getBaseAppVersionName(this));
			tvTitlePhone.setText(GApp.instance().getDriverInfo().mobile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshMainTitleStr() {
		// Shows the server time, not the device time, as HH:mm:ss in parentheses.
		tvTitleTime.setText("("
				+ TimeUtil.dateFormatToString(
						new Date(TimeUtil.getServerTime()), "HH:mm:ss") + ")");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from location settings, the dialog is closed if GPS is now on.
		if(requestCode == ACTIVITY_RESULT_SETTING_LOCATION){
			if (Utils.isOPenGps(this) && locNoticeDialog != null) {
				locNoticeDialog.dismiss();
			}
		}else if(requestCode == ACTIVITY_RESULT_LOGIN){
			// On return from login, a loaded driver triggers a fresh detail request; otherwise the
			// activity finishes.
			if(GApp.instance().getDriverInfo() != null){
				// 登录返回成功，刷新数据
				requestDriverInfo();
			}else{
				finish();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断首次租车引导，如果显示着就先关闭，不退出
			if(llFirstCarRental.getVisibility() == View.VISIBLE){
				llFirstCarRental.setVisibility(View.GONE);
				return false;
			}
			// 判断是否有行程正在运行，如果有的话，只提示不退出
			BaseFragment leftFragment = fragmentList.get(0);
			if(leftFragment != null && (leftFragment instanceof MainLeftWorkBusFragment) &&
					(((MainLeftWorkBusFragment) leftFragment).isAdded()) && ((MainLeftWorkBusFragment) leftFragment).isLineTripRunning()){
					// While a trip is running, back never exits; the warning repeats at most once
					// every 2000 ms.
					if ((System.currentTimeMillis() - exitTime) > 2000) {
						Toast.makeText(this, "有行程正在进行中，退出可能会导致GPS中断", 0).show();
						exitTime = System.currentTimeMillis();
					}
					return result;
			}
			// 如果没有行程，再按退出
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", 0).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				result = true;
			}
		} else {
			// Every other key goes to the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		// Stops GPS polling and the GPS service, uploads tickets and disconnects chat before
		// super.onDestroy, then System.exit(0) ends the whole process.
		LogUtil.show("GPSService", "MainOnDestroy");
		// 停循环
		GPSService.stopServicePolling(this);
		// 停服务
		stopService(new Intent(MainActivity.this,GPSService.class));
		// 上传ticket
		TicketHelper.getInstance().uploadTickets();
		// 断chat连接
		ChatManager.getInstance().disconnect();
		super.onDestroy();
		System.exit(0);
	}

	/**
	 * Each HANDLER_TIME_TICKING message refreshes the clock and posts the next one 1000 ms later,
	 * so a single sendEmptyMessage starts the loop and removeMessages stops it. The handler also
	 * runs the delayed location check.
	 */
	private Handler mHanlder = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_TIME_TICKING:
				refreshMainTitleStr();
				mHanlder.sendEmptyMessageDelayed(HANDLER_TIME_TICKING, 1000);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because handlerIntent reads the push flags through getIntent();
		// without it, the old extras would be read.
		setIntent(intent);
		handlerIntent(getIntent());
	}

	private void handlerIntent(Intent intent) {
		if(intent != null){
			// isPush and lineId come from getIntent(), while the type comes from the passed
			// intent; a missing type gives -1 and nothing is dispatched.
			LogUtil.show("onReceivePushMessage --> main = " + getIntent().getBooleanExtra("isPush", false) + ", lineId = " + getIntent().getLongExtra("lineId", 0));
			isPush = getIntent().getBooleanExtra("isPush", false);
			pushLineId = getIntent().getLongExtra("lineId", 0);
			
			int type = intent.getIntExtra(INTENT_KEY_TYPE, -1);
			switch (type) {
			case INTENT_KEY_TYPE_LINE_MSG:
				handlerChatNotice(isPush, pushLineId);
				break;
			case INTENT_KEY_TYPE_NORMAL_NOTICE:
				String data = intent.getStringExtra(INTENT_KEY_DATA);
				handlerNormalNotice(data);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Read-only access to the push flags taken from the latest intent.
	 */
	public boolean isPush() {
		return isPush;
	}

	public long getPushLineId() {
		return pushLineId;
	}

	private void handlerChatNotice(boolean isPush, long pushLineId) {
		// Posts to the default EventBus, so any registered subscriber receives the pushed line id.
		EventBus.getDefault().post(new PushLineChatEvent(isPush, pushLineId));
	}

	private void handlerNormalNotice(String dataJsonStr) {
		// Expects a JSON object with a "custom" object inside, and returns silently without it.
		// With show_alert 1, a dialog asks first, and its confirm button jumps and then dismisses;
		// otherwise the jump happens at once. For example, show_alert 0 with msg_type 2 opens the
		// url directly.
		if(!StringUtil.isEmptyString(dataJsonStr)){
			try {
				final JSONObject json = new JSONObject(dataJsonStr);
				JSONObject customJson = json.optJSONObject("custom");
				if(customJson == null){
					return;
				}
				String title = customJson.optString("title");
				String content = customJson.optString("msg");
				String cancelBtn = customJson.optString("button1_name");
				String sureBtn = customJson.optString("button2_name");
				boolean isShowAlert = customJson.optInt("show_alert", 0) == 1;
				if(isShowAlert){
					CustomDialog.showDialog(this, title, content, sureBtn, cancelBtn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							jumpToActivity(json);
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					return;
				}
				
				jumpToActivity(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void jumpToActivity(JSONObject json){
		// optInt gives 0 when msg_type is missing. Types 2 and 13 both open WebViewActivity with
		// the url passed through UrlHttpUtils.addCommond; an empty url or any other type does
		// nothing.
		int msgType = json.optInt("msg_type");
		JSONObject customJson = json.optJSONObject("custom");
		if(customJson != null){
			switch (msgType) {
			// 跳转到H5，附带公共参数
			case 2:
				String url = customJson.optString("url");
				String title = customJson.optString("title");
				if(!StringUtil.isEmptyString(url)){
					try{
						WebViewActivity.startThisActivity(this, title, UrlHttpUtils.addCommond(url));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				break;
			// 跳转到H5，附带公共参数
			case 13:
				String url2 = customJson.optString("url");
				String title2 = customJson.optString("title");
				if(!StringUtil.isEmptyString(url2)){
					try{
						WebViewActivity.startThisActivity(this, title2, UrlHttpUtils.addCommond(url2));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Serves fragmentList by position, so the pager shows exactly the two fragments added in
	 * findView.
	 */
	private class MainFragmentPagerAdapter extends FragmentPagerAdapter {
		public MainFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}
	public void setCarRentalOrderNumber(int number) {
		// The badge is hidden for zero or negative counts, but its text is still set.
		tvCarRentalOrderNumber.setVisibility(number <= 0 ? View.GONE : View.VISIBLE);
		tvCarRentalOrderNumber.setText(String.valueOf(number));
	}

	public void showFirstCarRentalGuide(int size) {
		// The guide appears only on the first call with size > 0, because the flag is cleared
		// right after. For example, a first call with 3 shows it and stores false, and later calls
		// hide it.
		if(size > 0){
			boolean isFirstUseCarRental = PrefManager.getPrefBoolean("pref_key_first_car_rental_guide", true);
			llFirstCarRental.setVisibility(isFirstUseCarRental ? View.VISIBLE : View.GONE);
			PrefManager.setPrefBoolean("pref_key_first_car_rental_guide", false);
		}
	}

	@Override
	public void changed(int tag, Object obj) {
		// Only STATUS_LOGIN is handled, by refreshing both fragments; other tags are ignored.
		if(tag == Global.STATUS_LOGIN){
			refreshFragmentData();
		}
	}
}
