/*
 * Background service that reports the driver's GPS positions over a socket while a line needs it.
 * Each start is debounced and takes a wake lock. A plain start reports errors hourly and runs
 * checkValidLine, which either picks the nearest reportable line and starts polling, foreground
 * mode, the socket and location, or tears all of that down. Fixes reach onLocationChanged, which
 * filters jumps, throttles and sends them, then tells a bound client through the Messenger it
 * registered. The static lineInfo and lastUploadTime are shared across these paths, and a handler
 * message restarts the service when starts stop arriving.
 */
package com.zalrelin.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.koushikdutta.async.callback.CompletedCallback;
import com.zalrelin.R;
import com.zalrelin.data.DriverInfoDB;
import com.zalrelin.data.LineTripGPSDB;
import com.zalrelin.data.pref.PrefManager;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.ChatMember;
import com.zalrelin.entity.ErrorInfo;
import com.zalrelin.entity.MyLocation;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.methods.ErrorEventHelper;
import com.zalrelin.methods.LineHelper;
import com.zalrelin.methods.MyLocationManager;
import com.zalrelin.network.parser.MyOrderListParser;
import com.zalrelin.network.socket.SocketManager;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.ui.activity.ScheduleDetailActivity;
import com.zalrelin.utils.CacheFileUtil;
import com.zalrelin.utils.LogUtil;
import com.zalrelin.utils.PollingUtils;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedList;

public class UploadDataService extends Service implements
		MyLocationManager.MyLocationListener {

	public static final String ACTION = "com.zalrelin.services.UploadDataService.ACTION";
	public static final String REQUEST_LOC_ACTION = "com.zalrelin.services.UploadDataService.REQUEST_LOC_ACTION";
	private PowerManager.WakeLock wakeLock = null;
	public static final int HANDLER_MESSAGER = 1;
	private static final int HANDLER_KEEP_WAKE_UP = 0;
	private Messenger sendMessenger = null;
	/**
	 * Interval handed to PollingUtils for the repeated REQUEST_LOC_ACTION starts.
	 */
	private static final int LOCATION_POLLING_TIME = 5;
	/**
	 * Counts the zeroed error reports sent; onLocationChanged caps it at 3 and stopReportGps
	 * resets it.
	 */
	private int sendEmptyLocationCount = 0;
	private SocketManager sm;
	private static MyOrderInfo lineInfo=null;
	/**
	 * Keep-alive period in ms. The handler checks every 60 s and restarts the service after three
	 * periods without an accepted start.
	 */
	private static final long HOLD_TIME = 60 * 1000;
	/**
	 * Server time of the last send attempt, or 0 when there has been none. It drives the 10 s
	 * check in startLocation and the 5 s and 30 s gates in onLocationChanged.
	 */
	private static long lastUploadTime = 0;
	/**
	 * Holds the last 20 fixes at most, used to judge whether a new fix is a jump.
	 */
	private LinkedList<LatLng> cachePositionList = new LinkedList<LatLng>();
	/**
	 * Location update interval in ms passed to MyLocationManager; ten of these intervals (10 s) is
	 * also the staleness limit in startLocation.
	 */
	private static final int GPS_LOOP_TIME = 1000;

	public void onEventMainThread(ChatMember info) {
		LogUtil.show("hahaha---onEventMainThread");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null)
			LogUtil.show("onStartCommand" + intent.getAction());
		else
			LogUtil.show("onStartCommand with Null Intent");

		long currenttime = TimeUtil.getServerTime();
		long lastTime = PrefManager.getPrefLong(
				"pref_key_last_start_service_time", 0);
		// Starts less than 1 s after the last accepted one are dropped, so two starts 400 ms apart
		// run the work once. The saved time is also what the keep-alive handler checks.
		if (currenttime - lastTime < 1000) {
			return super.onStartCommand(intent, START_REDELIVER_INTENT,
					startId);
		}
		PrefManager
				.setPrefLong("pref_key_last_start_service_time", currenttime);

		// Held until onDestroy so the CPU stays awake while locating and sending.
		acquireWakeLock();
		try {
			if (intent != null && REQUEST_LOC_ACTION.equals(intent.getAction())) {
				startLocation();
			} else {
				// Error data is reported at most once an hour (3,600,000 ms), measured with device
				// time rather than server time.
				if (System.currentTimeMillis()
						- PrefManager.getPrefLong(
								"pref.key.upload.error.data.time", 0) > 60 * 60 * 1000) {
					ErrorEventHelper.getInstance().reportData();
					PrefManager.setPrefLong("pref.key.upload.error.data.time",
							System.currentTimeMillis());
				}
				checkValidLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every accepted start re-arms the keep-alive check for 60 s later.
		handler.sendEmptyMessageDelayed(HANDLER_KEEP_WAKE_UP, HOLD_TIME);
		return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
	}

	private void checkValidLine() {
		// Without driver info nothing is started or stopped.
		if (DriverInfoDB.getDriverInfo() != null) {
			LogUtil.show("checkValidLine");
			String line = CacheFileUtil.getCacheSync(LineHelper
					.getCacheCurrentLineKey("" + DriverInfoDB.getDriverInfo().driverId));
			if (!StringUtil.isEmptyString(line)) {
				MyOrderListParser dayParser = new MyOrderListParser();
				dayParser.parser(line);
				MyOrderInfo nearestLine = null;
				if (MyOrderListParser.orderList != null
						&& MyOrderListParser.orderList.size() > 0) {
					// Among the lines that need GPS reporting, keeps the one whose start is
					// closest to server time, before or after. At 10:00, a line at 9:50 beats one
					// at 10:20. On a tie the earlier list entry stays, because the comparison is
					// strict.
					for (MyOrderInfo mLineInfo : MyOrderListParser.orderList) {
						if (LineHelper.isNeedReportGPSLine(mLineInfo)) {
							if (nearestLine == null)
								nearestLine = mLineInfo;
							else {
								long t = TimeUtil.getServerTime();
								if (Math.abs(nearestLine.startDate.getTime() - t) > Math
										.abs(mLineInfo.startDate.getTime() - t))
									nearestLine = mLineInfo;
							}

						}
					}
					// Static, so startLocation and onLocationChanged see the chosen line.
					lineInfo = nearestLine;
					if (lineInfo != null) {
						LogUtil.show("isNeedReportGPSLine-startReportGps");
						// These repeated REQUEST_LOC_ACTION starts re-enter startLocation, which
						// restarts location once sending has stalled.
						PollingUtils.startPollingService(this,
								LOCATION_POLLING_TIME, UploadDataService.class,
								REQUEST_LOC_ACTION);
						setServiceOnForeGround();
						if (sm == null)
							sm = SocketManager.getInstance();
						// The socket is opened only when not already running, so repeated checks
						// do not reopen it.
						if (!sm.isRunnable())
							sm.open();
						startLocation();
					} else {
						LogUtil.show("isNeedReportGPSLine-stopReportGps");
						// Every path without a reportable line, including an empty cache, tears
						// down polling, foreground state, the socket and location.
						stopReportGps();
						lineInfo = null;
					}
				} else {
					stopReportGps();
					lineInfo = null;
				}
			}else{
				stopReportGps();
				lineInfo = null;
			}
		}
	}

	private void stopReportGps() {
		PollingUtils.stopPollingService(this,
				UploadDataService.class, REQUEST_LOC_ACTION);
		stopForeground(true);
		SocketManager.getInstance().close();
		MyLocationManager.getInstance().stopLocation(this);
		// Resetting to 0 lets the next startLocation pass its 10 s check at once.
		lastUploadTime = 0;
		sendEmptyLocationCount = 0;
	}

	private void startLocation() {
		long currenttime = TimeUtil.getServerTime();
		long unupdatetime = currenttime-lastUploadTime;
		// Location is restarted only after more than 10 s without a send. With lastUploadTime 0
		// the gap is the whole server time, so the first call always starts.
		if (unupdatetime > GPS_LOOP_TIME * 10) {
			// The saved type picks SDK and accuracy: 1 is Gaode high, 2 Gaode low, 3 Tencent high
			// and 4 Tencent low. Any other value keeps Gaode with high accuracy.
			int gpsType = PrefManager.getPrefInt(
					"pref_key_gps_upload_type", 1);
			String locType = MyLocation.LOCATION_TYPE_GAODE;
			boolean highAccuracy = true;
			if (gpsType == 1) {
				locType = MyLocation.LOCATION_TYPE_GAODE;
				highAccuracy = true;
			}else if(gpsType == 2){
				locType = MyLocation.LOCATION_TYPE_GAODE;
				highAccuracy = false;
			}else if(gpsType == 3){
				locType = MyLocation.LOCATION_TYPE_TENCENT;
				highAccuracy = true;
			}else if(gpsType == 4){
				locType = MyLocation.LOCATION_TYPE_TENCENT;
				highAccuracy = false;
			}
			// True only when a line is set and the current time is later than 5 minutes before its
			// start.
			boolean inReportTime = lineInfo==null||currenttime <= lineInfo.startDate.getTime()-5*60*1000?false:true;
			// High accuracy is dropped after more than 60 s without a send, if there was an
			// earlier send or the report window is open. With lastUploadTime 0 and a line starting
			// in an hour, high accuracy stays.
			if(highAccuracy&&unupdatetime>60*1000&&(lastUploadTime!=0||inReportTime)){
				highAccuracy=false;
			}
			MyLocationManager.getInstance().startLocation(this,
					locType, highAccuracy, GPS_LOOP_TIME);
			
		}
	}

	/**
	 * The notification opens MainActivity; stopReportGps removes it with stopForeground(true).
	 */
	private void setServiceOnForeGround() {
		Notification notification = new Notification(R.drawable.ic_launcher,
				getString(R.string.app_name), System.currentTimeMillis());
		PendingIntent pendingintent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), 0);
		notification.setLatestEventInfo(this, "嗒嗒司机", "嗒嗒司机 好心情每一天",
				pendingintent);
		startForeground(0x111, notification);
	}

	private void acquireWakeLock() {
		// Only one wake lock per service instance; releaseWakeLock clears the field so that a
		// later start can take a new one.
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE,
					getClass().getCanonicalName());

			if (null != wakeLock) {
				wakeLock.acquire();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.show("new UploadDataThread().onDestroy()");
		PollingUtils.stopPollingService(this, UploadDataService.class,
				REQUEST_LOC_ACTION);
		MyLocationManager.getInstance().stopLocation(this);
		if (sm != null) {
			sm.close();

		}
		lineInfo = null;
		lastUploadTime = 0;
		handler.removeMessages(HANDLER_KEEP_WAKE_UP);
		releaseWakeLock();
	}

	private void releaseWakeLock() {
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients bind to get a Messenger for the handler, then register their reply Messenger
		// with HANDLER_MESSAGER.
		return new Messenger(handler).getBinder();
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_KEEP_WAKE_UP: {
				long currentTime = TimeUtil.getServerTime();
				long startTime = PrefManager.getPrefLong(
						"pref_key_last_start_service_time", 0);
				// More than 180 s since the last accepted start means polling starts have stopped
				// arriving, so a plain start re-runs checkValidLine. Otherwise the check is
				// re-posted for another 60 s.
				if (currentTime - startTime > HOLD_TIME * 3) {
					startService(new Intent(UploadDataService.this,
							UploadDataService.class));
				} else {
					handler.sendEmptyMessageDelayed(HANDLER_KEEP_WAKE_UP,
							HOLD_TIME);
				}
			}
				break;
			case HANDLER_MESSAGER:
				try {
					// This reply Messenger receives the GPS send results; a later registration
					// replaces the earlier one.
					sendMessenger = msg.replyTo;
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		};
	};

	@Override
	public void onLocationChanged(final MyLocation location) {
		// Only error code 0 counts as a valid fix; a null location is ignored.
		if (location != null && location.getErrorCode() == 0) {
			double geoLat = location.getLatitude();
			double geoLng = location.getLongitude();
			LogUtil.show("geoLat=" + geoLat + " geoLng=" + geoLng);
			LatLng newLL = new LatLng(geoLat, geoLng);
			int matchCount = 0;
			// Counts the earlier fixes within 3000 m of the new one, before the new fix is
			// appended.
			for (LatLng ll : cachePositionList) {
				float[] results = new float[1];
				AMapLocation.distanceBetween(ll.latitude, ll.longitude,
						newLL.latitude, newLL.longitude, results);
				if (results != null && results.length > 0) {
					if (results[0] < 3000)
						matchCount++;
				}
			}
			cachePositionList.addLast(newLL);
			if (cachePositionList.size() > 20)
				cachePositionList.removeFirst();
			long currenttime = TimeUtil.getServerTime();
			// A fix is sent while the cache is short (under 5), when more than half the cached
			// fixes lie within 3 km, or after 30 s without a send. With 10 cached and 6 near, 6 >
			// 5 passes. The size includes the new fix, but the count does not.
			if (cachePositionList.size() < 5 || matchCount > cachePositionList.size()
					/ 2 || currenttime - lastUploadTime > 30 * 1000) {

				// Sends are also spaced at least 5 s apart.
				if (currenttime - lastUploadTime > 5 * 1000) {
					if (sm != null && lineInfo != null) {
						final String startDate = TimeUtil.dateFormatToString(
								lineInfo.startDate, TimeUtil.SERVER_DATE_FORMAT);
						final String lineId = lineInfo.togLineId + "";
						sm.send(sm.getReportGpsMsg(lineId, startDate,
								location), new CompletedCallback() {

							@Override
							public void onCompleted(Exception ex) {
								if (ex == null) {
									String lastStartTime = UserPrefManager
											.getPrefString(
													"pref_key_last_save_gps_start_date",
													null);
									// The local GPS table holds one trip. When the start date
									// changes, the old rows are deleted (except on the very first
									// save) and the new date is recorded.
									if (!startDate.equals(lastStartTime)) {
										if (lastStartTime != null)
											LineTripGPSDB.deleteAllGPS();
										UserPrefManager
												.setPrefString(
														"pref_key_last_save_gps_start_date",
														startDate);
									}
									LineTripGPSDB.insertGPS(lineId,
											startDate,
											location);
									Message newMsg = new Message();
									newMsg.what = ScheduleDetailActivity.HANDLER_SENT_GPS_SUCCESS;
									sendMessageToBinder(newMsg);
								} else {
									Message newMsg = new Message();
									newMsg.what = ScheduleDetailActivity.HANDLER_SENT_GPS_FAILED;
									sendMessageToBinder(newMsg);
								}

							}
						});
					}

					// Set even when the socket or line is missing and nothing was sent, so the 5 s
					// and 30 s gates still apply.
					lastUploadTime = currenttime;
				}

			}
		} else if (location != null) {
			LogUtil.show("geoLat=error" + location.getErrorCode());
			// Up to three failed fixes per session are still reported, with the coordinates zeroed
			// on the location object itself.
			if (sm != null && lineInfo != null && sendEmptyLocationCount < 3) {
				location.setLatitude(0);
				location.setLongitude(0);
				sm.send(sm.getReportGpsMsg(lineInfo.togLineId + "",
						TimeUtil.dateFormatToString(lineInfo.startDate,
								TimeUtil.SERVER_DATE_FORMAT), location));
				sendEmptyLocationCount++;
			}
			try{
			// Every failed fix is also recorded through ErrorEventHelper, with a null description
			// turned into an empty string.
			String errorDesc= location.getErrorDesc();
			if(errorDesc==null)errorDesc="";
			LogUtil.show("log-"+errorDesc);
			ArrayList<ErrorInfo> list=new ArrayList<ErrorInfo>();
			list.add(new ErrorInfo(""+errorDesc, 5, ""));
			ErrorEventHelper.getInstance().saveEventInfo(list);
			}catch(Exception e){e.printStackTrace();}
		}
	}

	private void sendMessageToBinder(Message newMsg) {
		// Results are dropped until a client registers a reply Messenger; a RemoteException is
		// only printed.
		if (sendMessenger != null) {
			try {
				sendMessenger.send(newMsg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
