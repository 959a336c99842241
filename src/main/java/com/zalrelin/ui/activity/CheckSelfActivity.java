/*
 * Runs three self-checks (server reachability over a socket, a GPS location fix and the background
 * GPS service) and shows a status, an advice text and a spinner for each. initData resets the
 * screen and starts all three checks. Each check adds its key to checkingSet, and the matching
 * set*Info method removes it, so the re-check button is enabled only after every started check has
 * reported. Socket results reach the views through the handler's messages 1 and 2. The GPS check
 * also looks for a current line; when there is none, it posts CheckSelfEvent(true) and schedules
 * message 3, which posts CheckSelfEvent(false) five minutes later.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.event.CheckSelfEvent;
import com.zalrelin.methods.LineHelper;
import com.zalrelin.methods.MyLocationManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.network.socket.ISocketResponse;
import com.zalrelin.network.socket.SocketClient;
import com.zalrelin.services.GPSService;
import com.zalrelin.utils.NetworkUtil;
import com.zalrelin.utils.ServiceUtils;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

/**
 * 自检页面
 */
public class CheckSelfActivity extends SecondaryActivity implements View.OnClickListener {
    /**
     * 三个自检项
     */
    private static final String KEY_NETWORK_CHECK = "network";
    /**
     * Keys kept in checkingSet, one per check row on the screen.
     */
    private static final String KEY_LOCATION_CHECK = "location";
    private static final String KEY_SERVICE_CHECK = "service";


    /**
     * 检测等待全部结束的最长时间
     */
    private static final int CHECK_TAKE_TIME = 1000 * 60 * 5;

    /**
     * 记录正在检测中的项目
     */
    private HashSet<String> checkingSet = new HashSet<String>();

    /**
     * 是否有排班
     */
    private boolean hasLine;

    /**
     * 当前注册的定位监听
     */
    private MyLocationManager.MyLocationListener locationListener;

    /**
     * Each row has a status text, a spinner shown while its check runs, and an advice text;
     * setInfoInit resets all three rows and the matching set*Info method fills one.
     */
    private TextView tvNetworkStatus;
    private ProgressBar pbNetwork;
    private TextView tvNetworkAdvice;

    private TextView tvLocationStatus;
    private ProgressBar pbLocation;
    private TextView tvLocationAdvice;

    private TextView tvServiceStatus;
    private ProgressBar pbService;
    private TextView tvServiceAdvice;

    private Button btnReCheck;
    private TextView tvCallCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_self);
        // Views must be bound before initData, because some checks report synchronously and write
        // to these views at once.
        initView();
        initData();
    }

    private void initView() {
        tvNetworkStatus = (TextView) findViewById(R.id.tvNetworkStatus);
        pbNetwork = (ProgressBar) findViewById(R.id.pbNetwork);
        tvNetworkAdvice = (TextView) findViewById(R.id.tvNetworkAdvice);

        tvLocationStatus = (TextView) findViewById(R.id.tvLocationStatus);
        pbLocation = (ProgressBar) findViewById(R.id.pbLocation);
        tvLocationAdvice = (TextView) findViewById(R.id.tvLocationAdvice);

        tvServiceStatus = (TextView) findViewById(R.id.tvServiceStatus);
        pbService = (ProgressBar) findViewById(R.id.pbService);
        tvServiceAdvice = (TextView) findViewById(R.id.tvServiceAdvice);

        btnReCheck = (Button) findViewById(R.id.btnReCheck);

        //设置下划线
        tvCallCustomer = (TextView) findViewById(R.id.tvCallCustomer);
        // setFlags replaces the paint's whole flag set, so anti-aliasing is switched back on in
        // the next line.
        tvCallCustomer.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvCallCustomer.getPaint().setAntiAlias(true);

        btnReCheck.setOnClickListener(this);
        tvCallCustomer.setOnClickListener(this);
    }

    private void initData() {
        // Resetting first shows every spinner and disables re-check; a check that finishes
        // synchronously, such as the service check, then updates its row before initData returns.
        setInfoInit();
        checkNetwork();
        checkGPS();
        checkService();
    }

    private void setInfoInit() {
        tvNetworkStatus.setText("");
        pbNetwork.setVisibility(View.VISIBLE);
        tvNetworkAdvice.setText("");

        tvLocationStatus.setText("");
        pbLocation.setVisibility(View.VISIBLE);
        tvLocationAdvice.setText("");

        tvServiceStatus.setText("");
        pbService.setVisibility(View.VISIBLE);
        tvServiceAdvice.setText("");

        btnReCheck.setEnabled(false);
    }

    /**
     * 检测网络
     */
    private void checkNetwork() {
        // The key is added before anything can report; while any key remains in the set, the
        // re-check button stays disabled.
        checkingSet.add(KEY_NETWORK_CHECK);

        if (NetworkUtil.isNetworkAvailable(this)) {
            //有网络
            final SocketClient socketClient = new SocketClient();
            // The first response or send failure closes the socket, so one check yields one
            // message. If neither callback fires, the network key stays in checkingSet and
            // re-check stays disabled.
            socketClient.open();
            socketClient.setRespListener(new ISocketResponse() {
                @Override
                public void onSocketResponse(String requestId, String response) {
                    // Results go through handler instead of touching views here, so the view
                    // update runs on the thread that created handler, which is the activity's main
                    // thread.
                    handler.sendEmptyMessage(1);
                    socketClient.close();
                }

                @Override
                public void onSendFailure() {
                    handler.sendEmptyMessage(2);
                    socketClient.close();
                }
            });
        } else {
            setNetworkInfo(false, "请打开网络");//不能访问网络
        }
    }

    /**
     * what 1 means the socket answered and 2 means the send failed; 3 is the delayed end of the
     * no-line period scheduled in checkGPS.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setNetworkInfo(true, "网络数据正常");
                    break;
                case 2:
                    setNetworkInfo(false, "Socket 连接异常");//不能正常访问服务器
                    break;
                case 3:
                    // The closing event is posted only if the latest checkGPS run found no line.
                    if (!hasLine) {
                        EventBus.getDefault().post(new CheckSelfEvent(false));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 检测GPS
     */
    private void checkGPS() {
        checkingSet.add(KEY_LOCATION_CHECK);
        boolean hasGPS = Utils.hasGPSDevice(GApp.instance());
        // Without GPS hardware a failure is reported, but the switch check below still runs and
        // its result replaces this advice.
        if (!hasGPS) {
            setGPSInfo(false, "没有GPS模块");
        }

        if (!Utils.isOPenGps(this)) {
            setGPSInfo(false, "GPS开关未打开，请到设置中打开GPS设置");
        } else {
            // The listener is kept in locationListener so onDestroy can unregister it if no fix
            // has arrived yet.
            MyLocationManager.getInstance().startLocation(locationListener = new MyLocationManager.MyLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // Unregistering on the first callback means each check uses exactly one
                    // location result.
                    MyLocationManager.getInstance().removeListener(this);
                    // Code 0 is a fix and shows latitude,longitude. Code 12 gets the permission
                    // advice. Any other code is shown with its number and error info.
                    if (location.getErrorCode() == 0) {
                        setGPSInfo(true, "GPS定位成功(" + location.getLatitude() + "," + location.getLongitude() + ")");
                    } else if (location.getErrorCode() == 12) {
                        setGPSInfo(false, "定位权限被系统或安全软件禁止,请在应用权限设置、或者安全软件中开启嗒嗒司机的定位权限");
                    } else {
                        setGPSInfo(false, "GPS定位失败(错误码:" + location.getErrorCode() + ";错误信息:" + location.getErrorInfo() + ")");
                    }
                }
            }, -1L);
        }

        //检查当前是否有排班信息
        MyOrderInfo validLine = checkValidLine();
        // hasLine is set on every run, so if a later run finds a line, a pending message 3 no
        // longer posts the closing event.
        hasLine = true;
        // checkValidLine returns null both when there is no driver info and when LineHelper finds
        // no line; both count as no line.
        if (validLine == null) {
            hasLine = false;
            EventBus.getDefault().post(new CheckSelfEvent(true));
            // Removing first keeps only one pending message 3. For example, re-checking two
            // minutes in restarts the 300000 ms (five-minute) wait from that moment.
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, CHECK_TAKE_TIME);
        } else {
            hasLine = true;
            ToastUtil.showShort("当前有排班");
        }

    }

    private synchronized MyOrderInfo checkValidLine() {
        if (GApp.instance().getDriverInfo() == null) {
            return null;
        } else {
            return LineHelper.getNeedReportGPSLine();
        }
    }

    /**
     * 检测后台服务
     */
    private void checkService() {
        checkingSet.add(KEY_SERVICE_CHECK);
        boolean isServiceRunning = ServiceUtils.isServiceRunning(this, GPSService.class.getName());
        // This check completes synchronously. A stopped service is started through
        // startServicePolling and is also reported as OK, so this row's status is always 正常.
        if (isServiceRunning) {
            setServiceInfo(true, "服务正在运行中");
        } else {
            GPSService.startServicePolling(this);
            setServiceInfo(true, "服务器已重启");
        }
    }

    /**
     * All three set*Info methods share this shape: hide the row's spinner, write 正常 or 异常 plus the
     * advice, drop the row's key, then refresh the button.
     */
    private void setNetworkInfo(boolean isOk, String msg) {
        pbNetwork.setVisibility(View.GONE);
        tvNetworkStatus.setText(isOk ? "正常" : "异常");
        tvNetworkAdvice.setText(msg);
        checkingSet.remove(KEY_NETWORK_CHECK);
        setReCheckBtnStatus();
    }

    private void setGPSInfo(boolean isOk, String msg) {
        pbLocation.setVisibility(View.GONE);
        tvLocationStatus.setText(isOk ? "正常" : "异常");
        tvLocationAdvice.setText(msg);
        checkingSet.remove(KEY_LOCATION_CHECK);
        setReCheckBtnStatus();
    }

    private void setServiceInfo(boolean isOk, String msg) {
        pbService.setVisibility(View.GONE);
        tvServiceStatus.setText(isOk ? "正常" : "异常");
        tvServiceAdvice.setText(msg);
        checkingSet.remove(KEY_SERVICE_CHECK);
        setReCheckBtnStatus();
    }

    private void setReCheckBtnStatus() {
        // For example, after the GPS and service checks report while the socket has not answered,
        // the network key remains and the button stays disabled.
        btnReCheck.setEnabled(checkingSet.isEmpty());
    }


    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

    }


    public static void startThisActivity(Activity activity) {
        Intent intent = new Intent(activity, CheckSelfActivity.class);
        activity.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReCheck://重新检测
                // Re-runs all three checks from a reset screen; the button can only be clicked
                // once checkingSet is empty.
                initData();
                break;
            case R.id.tvCallCustomer://联系客服
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android allows only when the app holds the call-phone permission.
                Intent intent = new Intent(
                        Intent.ACTION_CALL,
                        Uri.parse("tel:" + "400-000-0000"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling message 3 stops it from firing after the screen is gone; the closing event is
        // posted here instead when the last run found no line.
        handler.removeMessages(3);
        // This is null only when no run reached the location request, meaning the GPS switch was
        // off every time.
        if (locationListener != null) {
            MyLocationManager.getInstance().removeListener(locationListener);
        }
        //关闭自检
        if (!hasLine) {
            EventBus.getDefault().post(new CheckSelfEvent(false));
        }
        super.onDestroy();
    }
}
