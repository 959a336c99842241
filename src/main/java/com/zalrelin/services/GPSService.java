/*
 * Runs a foreground Android service that keeps the CPU awake, requests periodic AMap location
 * fixes through GPSHelper, sends each plausible fix over a socket and stores every successful fix
 * in LineTripGPSDB. Server replies to GPS reports switch the fix interval between 5 s and 3 min,
 * and CheckSelfEvent and LoginEvent from EventBus reset or restore it. ACTION_LOCATION intents
 * arrive through onStartCommand; onHandleIntent throttles them to one per 5 s, turns GPS on if
 * needed, restarts location and uploads stored error events at most hourly. onCreate runs first in
 * the service lifecycle and builds the monthly log paths and the socket client that the later
 * callbacks use.
 */
package com.zalrelin.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.LogUtil;
import com.galnero.common.utils.TimeUtil;
import com.zalrelin.GApp;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.data.LineTripGPSDB;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.entity.ErrorInfo;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.event.CheckSelfEvent;
import com.zalrelin.event.GPSUpdateEvent;
import com.zalrelin.event.LoginEvent;
import com.zalrelin.methods.ErrorEventHelper;
import com.zalrelin.methods.LineHelper;
import com.zalrelin.network.socket.ISocketResponse;
import com.zalrelin.network.socket.SocketClient;
import com.zalrelin.receiver.ServiceWakefulReceiver;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.utils.FileUtil;
import com.zalrelin.utils.PollingUtils;
import com.zalrelin.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class GPSService extends Service implements AMapLocationListener {
    /**
     * Filled in by onCreate and null until then. The folder name ends in the current yyyyMM, and
     * writers append a yyyy-MM-dd date to the four file prefixes below, giving one log file per
     * day inside one folder per month.
     */
    public static String LOOPER_PATH;
    public static String LooperLocation;
    public static String LooperLatLng;
    public static String LooperGPS;
    public static String LooperSocket;

    private static final String TAG = "GPSService";
    /**
     * action for Location
     **/
    public static final String ACTION_LOCATION = "com.zalrelin.services.GPSService.ACTION_LOCATION";
    public static final String ACTION_CHECK_LINE = "com.zalrelin.services.GPSService.ACTION_CHECK_LINE";
    private static final int LOCATION_POLLING_TIME = 5;//定位轮询间隔
    private static final int CHECK_LINE_POLLING_TIME = 10;//检测是否需要定位的轮询间隔
    private static final int GPS_LOOP_TIME = 5 * 1000;//5s
    private static final int STATUS_LOOP_TIME_NOT_WORK = 300 * 1000;//5min 下班状态下，5分钟轮询一次
    private static final int GPS_LOOP_TIME_NOT_WORK = 180 * 1000;//3min 下班状态下，固定 3min/次
    private PowerManager.WakeLock wakeLock;

    public static final int HANDLER_MESSAGER = 1;

    /**
     * Interval in milliseconds handed to GPSHelper; changed by socket replies, CheckSelfEvent and
     * LoginEvent.
     */
    private int gpsInterval = GPS_LOOP_TIME;//定位间隔

    /**
     * Sliding window of at most 12 recent fixes, used by isLatLngInRange to reject jumps.
     */
    private LinkedList<LatLng> cachePositionList = new LinkedList<LatLng>();

    SocketClient socketClient;

    /**
     * While true, socket replies are ignored, so a self-check keeps the 5 s interval; set only
     * from CheckSelfEvent.
     */
    private boolean isChecking = false;//是否处于自检状态


    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets the onEvent methods below receive CheckSelfEvent and LoginEvent;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        final Date date = new Date();
        LOOPER_PATH = Global.APP_DIR + "/looperLog" + TimeUtil.dateFormatToString(date, "yyyyMM");
        LooperLocation = LOOPER_PATH + "/looperLocation";
        LooperLatLng = LOOPER_PATH + "/looperLooperLatLng";
        LooperGPS = LOOPER_PATH + "/looperGPS";
        LooperSocket = LOOPER_PATH + "/looperSocket";
        // Creates the month folder and any missing parents before the first log write.
        new File(LOOPER_PATH).mkdirs();

        clearLastMonthLog();
        clearYesterdayGPS();
        //保持CPU运行
        acquireWakeLock();

        setServiceOnForeGround();

        startLocation(gpsInterval);

        //建立socket连接
        socketClient = new SocketClient();
        socketClient.open();
        // Replies carry a 16-character flow code whose characters 10 to 15 are the command; only
        // command 000002, the GPS report reply, is handled.
        socketClient.setRespListener(new ISocketResponse() {
            @Override
            public void onSocketResponse(String flowCode, String msg) {
                LogUtil.show(TAG, msg + "");

                //处理GPS上报下行
                if (!isChecking) {
                    // A flowCode that is not exactly 16 characters, or an empty msg, is dropped
                    // silently; msg is expected to start with a 16-character header, so the JSON
                    // body begins at index 16.
                    if (!TextUtils.isEmpty(flowCode) && flowCode.length() == 16 && !TextUtils.isEmpty(msg)) {
                        String cmdCode = flowCode.substring(10,16);
                        if(cmdCode.equals("000002")){//上报GPS

                            String jsonStr = msg.substring(16,msg.length());
                            LogUtil.show(TAG, jsonStr + "");
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                // optLong and optInt return 0 for missing keys, so a missing
                                // should_stop keeps the 5 s rate and a missing ret counts as
                                // success.
                                long driverId = jsonObject.optLong("driver_id");
                                String sMsg = jsonObject.optString("msg");
                                int ret = jsonObject.optInt("ret");
                                int shouldStop = jsonObject.optInt("should_stop");
                                DriverInfo driverInfo = GApp.instance().getDriverInfo();

                                // The interval changes only when the reply names the logged-in
                                // driver and ret is 0; startLocation is called again even when the
                                // interval stays the same.
                                if(driverInfo != null && driverId == driverInfo.driverId){
                                    if(ret == 0){
                                        if(shouldStop != 0){//司机不需要继续上班，降低上报频率
                                            gpsInterval = GPS_LOOP_TIME_NOT_WORK;
                                            startLocation(gpsInterval);
                                        }else{//继续保持上报gps
                                            gpsInterval = GPS_LOOP_TIME;
                                            startLocation(gpsInterval);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                // A parse failure leaves the interval unchanged but still falls
                                // through to posting a successful GPSUpdateEvent below.
                                e.printStackTrace();
                            }

                            //接收到消息，说明本次连接是好的
                            EventBus.getDefault().post(new GPSUpdateEvent(true));
                        }
                    }
                }


            }

            @Override
            public void onSendFailure() {
                // Send failures are posted even during a self-check, unlike successful replies,
                // which are skipped while isChecking is true.
                EventBus.getDefault().post(new GPSUpdateEvent(false));
            }
        });



    }

    //删除今日之前的GPS记录
    private void clearYesterdayGPS() {
        // Formatting to yyyy-MM-dd and parsing back drops the time of day, giving today's
        // midnight; that timestamp is the cutoff passed to deleteGPS.
        Date today = TimeUtil.getDate(TimeUtil.dateFormatToString(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd");
        LineTripGPSDB.deleteGPS(today.getTime());
    }

    private void clearLastMonthLog() {
        Calendar c = Calendar.getInstance();
        // Pinning the day to 1 before going back two months keeps the arithmetic on month
        // boundaries; run on any day of May, c lands on March 1 and the March folder is deleted,
        // so April's and May's logs remain.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -2);
        String yearMonth = TimeUtil.dateFormatToString(c.getTime(), "yyyyMM");
        File file = new File(Global.APP_DIR + "/looperLog" + yearMonth);
        if (file.exists()) {
            FileUtil.deleteFolderOrFile(file.getPath());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        onStart(intent, startId);

        // START_STICKY makes the system recreate the service after it is killed and may call
        // onStartCommand with a null intent, which onHandleIntent only logs.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.show(TAG, "onStart()");
        onHandleIntent(intent);

    }

    private void acquireWakeLock() {
        // 保持CPU运行
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off so location callbacks
            // and socket sends continue; it is acquired without a timeout and held until
            // releaseWakeLock in onDestroy.
            wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    getClass().getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            LogUtil.show(TAG, "onHandleIntent" + intent.getAction());

            // Uses server time, and the last run time is kept in preferences, so the 5 s throttle
            // also spans service restarts.
            final long currentTime = TimeUtil.getServerTime();
            final long lastStartTime = PrefManager.getPrefLong("pref_key_last_start_service_time", 0);
            // Example: intents at t and t+3000 ms, and the second does nothing except release its
            // wake lock; one at t+6000 runs the work again.
            if (currentTime - lastStartTime > 5000) {
                PrefManager.setPrefLong("pref_key_last_start_service_time", currentTime);
                if (intent != null && ACTION_LOCATION.equals(intent.getAction())) {
                    String date = TimeUtil.dateFormatToString(new Date(currentTime), "yyyy-MM-dd");
                    FileUtil.writeLooperLog(LooperLocation + date, "\nstartLocation " + TimeUtil.dateFormatToString(new Date(currentTime), "yyyy-MM-dd HH:mm:ss"));

                    // GPS is turned on only when the device has the hardware and it is currently
                    // off, and each attempt goes to the daily GPS log.
                    if (Utils.hasGPSDevice(this) && !Utils.isOPenGps(this)) {
                        Utils.openGPS(this);
                        FileUtil.writeLooperLog(LooperGPS + date, "\nopen GPS " + TimeUtil.dateFormatToString(new Date(currentTime), "yyyy-MM-dd HH:mm:ss"));
                    }

                    startLocation(gpsInterval);

                }


                //每小时 尝试 上传一次失败数据
                if (currentTime - PrefManager.getPrefLong("pref.key.upload.error.data.time", 0) > DateUtils.HOUR_IN_MILLIS) {
                    ErrorEventHelper.getInstance().reportData();

                    PrefManager.setPrefLong("pref.key.upload.error.data.time", currentTime);
                }
            }

            // Releases the wakeful hold ServiceWakefulReceiver took for this intent; it runs
            // whether or not the throttle let the work run, so throttled intents still release it.
            if (intent != null)
                ServiceWakefulReceiver.completeWakefulIntent(intent);

        } else {
            LogUtil.show(TAG, "onHandleIntent with Null Intent");


        }

    }


    /**
     * 查找需要上报GPS的路线
     *
     * @return
     */
    private synchronized MyOrderInfo checkValidLine() {
        // Returns null when no driver is logged in; otherwise LineHelper decides which order needs
        // GPS reporting.
        DriverInfo info = GApp.instance().getDriverInfo();
        if (info == null) {
            return null;
        } else {
            LogUtil.show(TAG, "checkValidLine");
            return LineHelper.getNeedReportGPSLine();
        }
    }


    /**
     * 开始定位
     */
    private void startLocation(int gpsInterval) {
        // Passes this service, which implements AMapLocationListener, together with the interval
        // in milliseconds.
        GPSHelper.getInstance().startLocation(this, gpsInterval);
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        GPSHelper.getInstance().stopLocation();
    }


    /**
     * 前台服务
     */
    private void setServiceOnForeGround() {
        // Foreground status with an ongoing notification makes the system less likely to kill the
        // service; tapping it opens MainActivity.
        Notification notification = new Notification(R.drawable.ic_launcher, getString(R.string.app_name), System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // setLatestEventInfo is gone from the SDK: a builder recovered from the notification sets the same texts and intent
        notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle("嗒嗒司机").setContentText("嗒嗒司机 好心情每一天").setContentIntent(pendingintent).build();
        startForeground(0x111, notification);
    }


    /**
     * Accepts a fix when the cache holds fewer than 5 points after adding it, or when more than
     * half the cache size lies within 2 km of it. The count uses the points before the new one is
     * added, while the size includes it: with 12 cached, the size is still 12 after adding and
     * trimming, so at least 7 old points must be within 2 km. The new point is cached even when
     * rejected, so a real move is accepted once enough later fixes cluster near it.
     */
    private boolean isLatLngInRange(LatLng latLng) {
        // 缓存点不足5个，或过半缓存点与新点距离小于2km，视为有效

        int count = 0;
        for (LatLng c : cachePositionList) {

            float[] results = new float[1];
            AMapLocation.distanceBetween(c.latitude, c.longitude, latLng.latitude, latLng.longitude, results);
            if (results != null && results.length > 0) {
                if (results[0] < 2000) {
                    ++count;
                }
            }
        }
        cachePositionList.addLast(latLng);
        if (cachePositionList.size() > 12) {
            cachePositionList.removeFirst();
        }

        return cachePositionList.size() < 5 || count > cachePositionList.size() / 2;
    }

    private void sendGPS(AMapLocation location){
        socketClient.send(socketClient.getReportGpsMsg(location));

    }

    /**
     * 监听 定位信息回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        final long currentTime = TimeUtil.getServerTime();
        String date = TimeUtil.dateFormatToString(new Date(currentTime), "yyyy-MM-dd");
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Stamps the fix with server time so stored and sent fixes share the server clock.
                amapLocation.setTime(currentTime);

                LogUtil.show(TAG, "location.getLatitude():" + amapLocation.getLatitude() + " location.getLongitude():" + amapLocation.getLongitude());
                FileUtil.writeLooperLog(LooperLatLng + date, "\nlocation.getLatitude():" + amapLocation.getLatitude() + " location.getLongitude():" + amapLocation.getLongitude() + " " + TimeUtil.dateFormatToString(new Date(TimeUtil.getServerTime()), "yyyy-MM-dd HH:mm:ss"));
                // Only in-range fixes are sent, but every successful fix is stored locally,
                // rejected jumps included.
                if (isLatLngInRange(latLng)){
                    sendGPS(amapLocation);
                }
                LineTripGPSDB.insertGPS(amapLocation);

            } else {

                LogUtil.show(TAG, "errorCode:" + amapLocation.getErrorCode() + "\nerrorDesc:" + amapLocation.getErrorInfo());
                FileUtil.writeLooperLog(LooperLatLng + date, "\nerrorCode:" + amapLocation.getErrorCode() + "\nerrorDesc:" + amapLocation.getErrorInfo() + " " + TimeUtil.dateFormatToString(new Date(TimeUtil.getServerTime()), "yyyy-MM-dd HH:mm:ss"));
                try {
                    String errorDesc = amapLocation.getErrorInfo();
                    if (errorDesc == null) {
                        errorDesc = "";
                    }
                    ArrayList<ErrorInfo> events = new ArrayList<>();
                    // Each failure is queued through ErrorEventHelper as code:description with
                    // type value 1; onHandleIntent uploads the queue at most hourly.
                    ErrorInfo errorEvent = new ErrorInfo(1, amapLocation.getErrorCode() + ":" + errorDesc);
                    events.add(errorEvent);
                    ErrorEventHelper.getInstance().saveEventInfo(events);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.show(TAG, "onDestroy()");
        EventBus.getDefault().unregister(this);
        // Cancels the polling alarm so ACTION_LOCATION intents stop arriving after the service
        // ends.
        PollingUtils.stopPollingBroadcast(this, ServiceWakefulReceiver.class, ACTION_LOCATION);

        GPSHelper.getInstance().destroy();
        socketClient.close();
        stopLocation();
        // The wake lock is released last, after location and socket teardown.
        releaseWakeLock();
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    /**
     * Schedules the repeating ACTION_LOCATION broadcast to ServiceWakefulReceiver, with
     * LOCATION_POLLING_TIME as the period value.
     */
    public static void startServicePolling(Context context) {
        LogUtil.show(TAG, "startServicePolling");
        PollingUtils.startPollingBroadcast(context, LOCATION_POLLING_TIME, ServiceWakefulReceiver.class, ACTION_LOCATION);
    }

    /**
     * Cancels the alarm before stopping the service so no later broadcast starts it again.
     */
    public static void stopServicePolling(Context context) {
        PollingUtils.stopPollingBroadcast(context, ServiceWakefulReceiver.class, ACTION_LOCATION);
        context.stopService(new Intent(context, GPSService.class));
    }

    /**
     * Interval saved when a self-check starts and restored when it ends.
     */
    int lastInterval = GPS_LOOP_TIME;
    /**
     * A second checking=true event before a checking=false one overwrites lastInterval with 5 s,
     * so the earlier interval is then not restored.
     */
    public void onEvent(CheckSelfEvent checkSelfEvent){
        isChecking = checkSelfEvent.isChecking;
        if(isChecking){//如果需要检查设备
            lastInterval = gpsInterval;
            gpsInterval = GPS_LOOP_TIME;
            startLocation(gpsInterval);
        }else{
            gpsInterval = lastInterval;
            startLocation(gpsInterval);
        }
    }

    /**
     * Login resets reporting to the 5 s rate, whatever the last server reply set.
     */
    public void onEvent(LoginEvent loginEvent){
        gpsInterval = GPS_LOOP_TIME;
        startLocation(gpsInterval);
    }
}
