/*
 * Holds process-wide values: the screen size filled in by the application at startup, storage
 * paths, preference and cache key names, and integer status codes. Path constants are computed
 * once during class initialisation. The static block at the end then creates the paths under the
 * external storage root as directories, while the ticket paths live in the app's internal files
 * directory. Class initialisation therefore needs ApplicationContext.context to be set already.
 * Directory creation fails without throwing when external storage is not writable.
 */
package com.zalrelin;

import android.os.Environment;

import com.zalrelin.tinker.util.ApplicationContext;

import java.io.File;

/**
 * 全局常量类
 */
public class Global {
	/**
	 * Set by GApp.onCreate with width as the shorter display side; both are zero until then.
	 */
	public static int screenWidth, screenHeight;
	
	//////////////////各种路径与地址//////////////////////////
	public static String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.dadadriver";
	/**
	 * Computed from APP_DIR once at class load, so later changes to the non-final APP_DIR do not
	 * move this or the other derived paths.
	 */
	public static String LOG_DIR = APP_DIR + "/log";
	public static final String CHAT_PATH = APP_DIR + "/chat";
	public static final String APK_PATCH_PATH = APP_DIR + "/apkPatch";
	
	/**
	 * Reads ApplicationContext.context while this class initialises: GApp.onCreate, or the patch
	 * loader's ApplicationLike.onBaseContextAttached, sets it before anything reads Global.
	 */
	public static final String TICKET_DIR = ApplicationContext.context.getFilesDir() + "/ddb_eTicket";
	/**
	 * Derived from TICKET_DIR once at class load.
	 */
	public static final String TICKET_ZIP_PATH = TICKET_DIR + "/eticket.zip";
	/**
	 * Absolute html folder with a trailing slash, so file names can be appended directly.
	 */
	public static final String TICKET_HTML_FOLDER = new File(TICKET_DIR, "html").getAbsolutePath() + "/";// 解压后html文件地址
	/**
	 * Builds the same path as TICKET_HTML_FOLDER plus index.html, but spelled out from the files
	 * directory instead of derived from TICKET_DIR.
	 */
	public static final String NAVITE_HTML_INDEX_FILE = ApplicationContext.context.getFilesDir() + "/ddb_eTicket/html/index.html";
	public static final String WEB_VIEW_NAVITE_HTML_INDEX_FILE = "file://" + NAVITE_HTML_INDEX_FILE;
	
	////////////////////////////////////////////////////////////////
	  /*********************当前参数 *********************************/
	  public static final String PREFERENCES_FILE_SYSTEM = "system";
	  /**
	   * 当前的城市CODE
	   */
	  public static final String PREF_KEY_CURRENT_CITY_CODE = "pref.key.current.city.code";
	  /**
	   * token
	   */
	  public static final String PREF_KEY_LOGIN_TOKEN = "pref_key_login_token";
	  
	  /**
	   * Several key names, such as these chat config keys, are non-final and can be reassigned at
	   * runtime; data stored under an earlier key text is not found under a new one.
	   */
	  public static String PREF_KEY_CHAT_CONFIG_CAMERA = "pref_key_chat_config_camera";
	  
	  public static String PREF_KEY_CHAT_CONFIG_PICTURE = "pref_key_chat_config_picture";
	  
	  public static String PREF_KEY_CHAT_CONFIG_POSITION = "pref_key_chat_config_position";
	  
	  public static String PREF_KEY_NOTICE = "pref_key_notice";
	  
	  public static String PREF_KEY_FIRST_USE_CHAT_MORE = "pref_key_first_use_chat_more";
	  
	  /**
	   * 最后一次开始记录gps时的时间
	   */
	  public static final String PREF_KEY_LAST_SAVE_GPS_START_DATE = "pref_key_last_save_gps_start_date";
	  
	  
	  /**
	   * 最后一次用于司机定位的上报的GPS信息，应用重启后可以用
	   */
	  public static final String PREF_KEY_LAST_KNOW_LAT= "pref.last.know.lat";
	  public static final String PREF_KEY_LAST_KNOW_LNG= "pref.last.know.lng";
	  public static final String PREF_KEY_LAST_KNOW_TIME= "pref.last.know.time";
	  /**
	   * 手机号码
	   */
	  public static final String PREF_KEY_MOBILE = "pref_key_mobile";
	  
	  /**
	   * GApp stores the driver id under this key through PrefManager, with 0 meaning that no
	   * driver is saved.
	   */
	  public static final String PREF_KEY_DRIVER_ID = "pref_key_driverId";
	  
	  /**
	   * 上次成功开始服务的时间
	   */
	  public static final String PREF_KEY_LAST_START_SERVICE_TIME = "pref_key_last_start_service_time";
	  
	  /**
	   * 当前生成的行程id
	   */
	  public static final String PREF_KEY_TRIP_ID = "pref_key_trip_id";
	  
	  public static final String PREF_KEY_UPLOAD_ERROR_DATA_TIME = "pref.key.upload.error.data.time";
	  
	  public static final String PREF_KEY_CURRENT_VER_CODE = "pref_key_current_ver_code";

	  /**
	   * 调到当前司机的行程列表缓存
	   */
	  public static final String CACHE_KEY_COMMON_DATA = "cache.key.common.data";
	  
	  public static final String CACHE_KEY_LINE_PATH = "cache_key_line_path";
	  
	  public static final String PREF_KEY_DRIVER_INFO_CARD = "pref_key_driver_info_card";
	  public static final String PREF_KEY_DRIVER_INFO_NAME = "pref_key_driver_info_name";
	  public static final String PREF_KEY_DRIVER_INFO_PERMIT = "pref_key_driver_info_permit";
	  public static final String PREF_KEY_DRIVER_INFO_CERTIFICATE = "pref_key_driver_info_certificate";
	  public static final String PREF_KEY_DRIVER_INFO_PERMITDATE = "pref_key_driver_info_permitdate";
	  public static final String PREF_KEY_DRIVER_INFO_PERMITTYPE = "pref_key_driver_info_permittype";
	  public static final String PREF_KEY_DRIVER_INFO_PERMITSTARTDATE = "pref_key_driver_info_permitstartdate";
	  public static final String PREF_KEY_DRIVER_INFO_PERMITENDDATE = "pref_key_driver_info_permitenddate";
	  public static final String PREF_KEY_DRIVER_INFO_CERTIFICATEDATE = "pref_key_driver_info_certificatedate";
	  public static final String PREF_KEY_DRIVER_INFO_CERTIFICATESTARTDATE = "pref_key_driver_info_certificatestartdate";
	  public static final String PREF_KEY_DRIVER_INFO_CERTIFICATEENDDATE = "pref_key_driver_info_certificateenddate";
	  public static final String PREF_KEY_IS_INIT_TICKET_ZIP = "pref_key_is_init_ticket_zip";
	  public static final String PREF_KEY_TICKET_ZIP_URL = "pref_key_ticket_zip_url";
	  public static final String PREF_KEY_CHART_URL = "pref_key_chart_url";
	  public static final String PREF_KEY_QUICK_PAY_URL = "pref_key_quick_pay_url";
	  public static final String PREF_KEY_ENT_URL = "pref_key_ent_url";
	  public static final String PREF_KEY_WALLET_URL = "pref_key_wallet_url";
	  /**
	   * 当前开启的城市列表，从initdata那边请略下来的
	   */
	  public static final String PREF_KEY_HOT_CITY_LIST = "pref.key.hot.city.list";
	  
	  public static final String PREF_KEY_POI_SEARCH_TYPES = "pref_key_poi_search_types";
	  
	  public static final int STATUS_REFRESH_DATA = 1;
	  
	  public static final int STATUS_LOGIN = 1;
	  
	  public static final int STATUS_CLEAR_TASK = 2;
	  
	  public static final int STATUS_NET_STATUS_CHANGED = 3;
	  
	  public static final int STATUS_REFRESH_SCHEDULE_LIST = 5;
	  
	  public static final int STATUS_SELECT_PIC = 6;
	  
	  public static final int STATUS_UPLOAD_DRIVER_INFO = 7;
	  
	  public static final int STATUS_CHAT_CONNECTION_CHANGED = 8;
	  
	  public static final int STATUS_GPS_SENT_SUCCESS = 9;
	  
	  public static final int STATUS_UPLOAD_HEAD_PIC = 10;
	  
	  public static final int STATUS_UPLOAD_PAPERWORK = 10;
	  
	  public static final int STATUS_SELECT_DRIVER_INFO_PERSON_DOC_PIC = 10;
	  
	  public static final int STATUS_REFRESH_MENU = 11;
	  
	  public static final int STATUS_END_CAR = 11;
	  
	  public static final String CACHE_KEY_CHECK_PASSENGER = "cache.key.check";
	  
	  public static final String CACHE_KEY_CONVERSATION_KEY = "cache_key_conversation_key";
	  
	  public static final String PREF_KEY_NEW_VER_APP_FINISH_LOCAL_PATH = "pref.new.ver.app.finish.local.path";

	  /**
	   * 当前还没有参与聊天的列表
	   */
	  public static final String PREF_KEY_CHAT_NO_NOTICE_LIST = "pref.key.chat.no.notice.list";
	  /**
	   * 当前的GPS的城市CODE
	   */
	  public static final String PREF_KEY_GPS_CITY_CODE = "pref_key_gps_city_code";
	  /**
	   * 当前是否是多连接定位上传
	   */
	  public static final String PREF_KEY_GPS_UPLOAD_TYPE = "pref_key_gps_upload_type";
	  
	  public static final String PREF_KEY_CACHE_LINE_NOTICE = "pref_key_cache_line_notice";
	  
	  public static final String PREF_KEY_CACHE_CURRENT_TICKET_LIST_JSON = "pref_key_cache_current_ticket_list_json";
	  
	  public static final String PREF_KEY_ADD_TEST_PATCH = "pref_key_add_test_patch";
	  
	  public static final String PREF_KEY_PATCH_FILE_PATH = "pref_key_patch_file_path";
	  
	  public static String PREF_KEY_CHECK_SELF_DIALOG = "pref_key_check_self_dialog";
	  
	  public static String PREF_KEY_DRIVER_SAVE_SELF_DATA = "pref_key_driver_save_self_data";

	  /**
	   * Mutable flag that starts true in each new process; nothing in this class resets it.
	   */
	  public static boolean isFirstStart = true;
	  
	  /**
	   * Created as a directory by the static block below, together with the other external paths.
	   */
	  public static final String PHOTO_PATH = APP_DIR + "/photo";
	  
	  /**
	   * Fixed file name, so a later write to this path replaces the earlier temporary photo.
	   */
	  public static final String TEMP_PHOTO_PATH = PHOTO_PATH + File.separator + "temp.jpg";
	  
	  public static final String PREF_KEY_NEW_VERSION_CACHE_KEY = "pref_key_new_version_cache_key";
	  
	  public static final String PREF_KEY_CACHE_CURRENT_LINE= "pref.key.cache.current.line.0529";
	  
	  public static final String PREF_KEY_SERVER_TIME_DIFF = "pref_key_server_time_diff";
	  
	  public static String PREF_KEY_LOCAL_PATH_ID_CARD = "pref_key_url_id_card";
	  
	  public static String PREF_KEY_LOCAL_PATH_JOB_CARD = "pref_key_url_job_card";
	  
	  public static String PREF_KEY_LOCAL_PATH_DRIVER_CARD = "pref_key_url_driver_card";
	  
	  public static final String PREF_KEY_FIRST_SCHEDULE_GUIDE = "pref_key_first_schedule_guide";
	  
	  public static final String PREF_KEY_SHOW_MAIN_NOTICE_DIALOG = "pref_key_show_main_notice_dialog";
	  
	  public static final String PREF_KEY_SHOW_MAIN_NOTICE_DIALOG_LAST_DATE = "pref_key_show_main_notice_dialog_last_date";
	  
	  public static final String PREF_KEY_RONGCLOUD_TOKEN = "pref_key_rongcloud_token";
	  
	  public static final String PREF_KEY_RONGCLOUD_EXPIRE_TIME = "pref_key_rongcloud_expire_time";
	  
	  public static final String PREF_KEY_FIRST_CAR_RENTAL_GUIDE = "pref_key_first_car_rental_guide";
	  
	  /**
	   * 已读的系统消息id，用"|"连接
	   */
	  public static final String PREF_KEY_IS_READ_SYSTEM_MESSAGE = "pref_key_is_read_system_message";
	  
	  /**
	   * 最新一条系统消息的标识
	   */
	  public static final String PREF_KEY_LAST_SYSTEM_MESSAGE = "pref_key_last_system_message";
	  
	  /**
	   * 广告类型：班车页广告
	   */
	  public static final int ADVERTISE_TYPE_WORK_BUS = 1;
	  
	  static {
		  // Runs after every static field above because static initialisers execute in textual
		  // order, so all paths are already set. mkdirs also creates missing parents and leaves
		  // existing directories alone; a failure only returns false or logs the exception.
		  try {
				new File(APP_DIR).mkdirs();
				new File(LOG_DIR).mkdirs();
				new File(PHOTO_PATH).mkdirs();
				new File(CHAT_PATH).mkdirs();
				new File(APK_PATCH_PATH).mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
	  }
}
