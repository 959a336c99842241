/*
 * Drives one scheduled line for a driver: it lists the stops with their ticket counts, starts or
 * ends the trip from a slide bar, opens ticket checking and the line's group chat, shows a
 * dismissible line notice, and sends photo-based delay or accident notices. The order passed in
 * the "info" extra feeds setCurrentLineData, and each network request made through UrlHttpManager
 * comes back in onSuccess or onFailure, matched by its token. One Handler runs two 30-second
 * loops, a ticket-list refresh and a network/GPS status check; onResume starts them and onPause
 * stops them. GPS upload events from EventBus and network changes from StatusListenerManager
 * update the same error banner through setErrorTitleLayout. The notice flow runs in order: menu
 * item, camera, reverse geocode of the last known location, DriverAccidentNotifyActivity, then the
 * chat room.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.TimeUtil;
import com.zalrelin.GApp;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.BasePage;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.data.TicketInfoDB;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.BusinessEventInfo;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.entity.NoticeMsgInfo;
import com.zalrelin.entity.SiteInfo;
import com.zalrelin.event.GPSUpdateEvent;
import com.zalrelin.methods.LineHelper;
import com.zalrelin.methods.MsgListenerManager;
import com.zalrelin.methods.MyLocationManager;
import com.zalrelin.methods.NoticeMsgManager;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.methods.chat.ChatManager;
import com.zalrelin.methods.chat.ConversationHelper;
import com.zalrelin.methods.statistics.BusinessEventHelper;
import com.zalrelin.methods.statistics.OnEventClickListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ChatRoomInfoParser;
import com.zalrelin.network.parser.LineTicketListParser;
import com.zalrelin.network.parser.PassengerListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.receiver.NetStateReceiver;
import com.zalrelin.services.GPSService;
import com.zalrelin.ui.adapter.SiteAdapter;
import com.zalrelin.ui.page.StartCarPage;
import com.zalrelin.ui.view.CustomDialog;
import com.zalrelin.ui.view.OptionDialog;
import com.zalrelin.ui.view.SlideAnimView;
import com.zalrelin.utils.NetworkUtil;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;
import com.yongchun.library.utils.FileUtils;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDetailActivity extends SecondaryActivity implements View.OnClickListener, StatusListenerManager.StatusListener, MsgListenerManager.MsgListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Overlay menu that the right-top icon toggles; its visibility is the only state that
     * moreLayoutIsShow checks, and onBackPressed closes it before leaving the screen.
     */
    private View dialogMoreLayout;
    private TextView tvCarBusy;//车辆拥堵
    private TextView tvAccidentNotify;//事故通知
    private TextView tvCallCustomer;//联系客服
    private View otherView;//点击其他

    private ImageView ivRightTop;
    private TextView tvError;
    private TextView tvStartTime;
    private TextView tvLineMap;//查看站点、
    private ListView siteListView;
    private SiteAdapter siteAdapter;
    private SlideAnimView startCarSlideView;
    private View startCarLayout;
    private View rlCheckTicket;//打开扫票界面
    private View rlChat;//打开聊天对话
    private TextView tvChatCount;//聊天未读数
    private View llNotice;
    private TextView tvNotice;
    private Dialog guideDialog;
    private NoticeMsgInfo noticeMsgInfo;

    /**
     * Registered in initData, which runs from onCreate, and unregistered in onDestroy, so the two
     * calls stay paired over the activity's lifetime.
     */
    private NetStateReceiver connectionReceiver = new NetStateReceiver();

    /**
     * These message codes share mHandler with HANDLER_REFRESH_TICKET_LIST (0) and
     * HANDLER_START_CAR_AUTO_BACK (1), so every what value must stay distinct; onEvent posts the
     * two GPS result codes.
     */
    public static final int HANDLER_SENT_GPS_SUCCESS = 2;//发送gps成功
    public static final int HANDLER_SENT_GPS_FAILED = 3;//发送gps失败
    public static final int HANDLER_CHECK_GPS_STATUS = 4;//检测gps状态并刷新界面

    private static final int HANDLER_START_CAR_AUTO_BACK = 1;//自动返回到起点

    /**
     * REQUEST_CODE_NOTIFY, RESULT_LINE_MAP and REQUEST_CODE_CAMERA are activity request codes read
     * in onActivityResult, while the *_TOKEN values are network tokens read in onSuccess and
     * onFailure. RESULT_LINE_MAP and REQUEST_START_CAR_TOKEN can both be 2 because they never meet
     * in the same callback.
     */
    private static final int REQUEST_CODE_NOTIFY = 1;//通知乘客
    private static final int RESULT_LINE_MAP = 2;//打开线路地图
    private static final int REQUEST_START_CAR_TOKEN = 2;
    private static final int REQUEST_END_CAR_TOKEN = 3;
    private static final int REQUEST_LINE_TICKET_TOKEN = 4;
    private static final int REQUEST_GET_TICKET_LIST = 5;
    private static final int REQUEST_CODE_CAMERA = 6;
    private static final int TOKEN_NOTICE = 7;


    /**
     * Local choice codes that onRegeocodeSearched maps onto DriverAccidentNotifyActivity's own
     * constants; selectNotify keeps the choice alive across the camera and geocode round trips.
     */
    private final int NOTIFY_CAR_BUSY = 1;//车辆拥挤
    private final int NOTIFY_ACCIDENT_NOTIFY = 2;//事故通知
    private int selectNotify = 0;//0:未选择 1:车辆拥挤 2:事故通知

    /**
     * The line being driven; carStatus 1 means not departed and 2 means departed, and a successful
     * start request changes it from 1 to 2. initData and the request methods use it without a null
     * check, so callers must supply the "info" extra.
     */
    private MyOrderInfo info;
    /**
     * When true, initData opens the chat room straight away and then clears the flag, so the chat
     * only opens on the first pass.
     */
    private boolean isPush;


    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so every case below may touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message m) {
            switch (m.what){
                // Self-rescheduling loop: removing any pending copy before the delayed send keeps
                // exactly one refresh queued, even though onCreate and every onResume each start
                // the loop again.
                case HANDLER_REFRESH_TICKET_LIST:
                    if(info != null){
                        requestLineTicketList();
                    }
                    mHandler.removeMessages(HANDLER_REFRESH_TICKET_LIST);
                    mHandler.sendEmptyMessageDelayed(HANDLER_REFRESH_TICKET_LIST,30*1000);
                    break;
                // Fired 8 seconds after the driver slides to the confirm page without confirming;
                // it returns the slide bar to its default page.
                case HANDLER_START_CAR_AUTO_BACK:
                    startCarSlideView.setToLastPage(true);
                    break;
                // Status 2 means reporting is normal; the success time starts the 30-second grace
                // window, and the next status check is pushed 30 seconds ahead.
                case HANDLER_SENT_GPS_SUCCESS:
                    setErrorTitleLayout(currentNetworkStatus, 2);
                    lastSentGpsSuccessTime = System.currentTimeMillis();

                    mHandler.removeMessages(HANDLER_CHECK_GPS_STATUS);
                    mHandler.sendEmptyMessageDelayed(HANDLER_CHECK_GPS_STATUS,30*1000);
                    break;
                case HANDLER_SENT_GPS_FAILED:
                    // A failure only shows status 5 once no upload has succeeded for 30 seconds.
                    // For example, after a success at t=0 a failure at t=10s leaves the banner
                    // alone, but a failure at t=40s shows "GPS无法上报".
                    if (System.currentTimeMillis() - lastSentGpsSuccessTime > 30 * 1000) {
                        setErrorTitleLayout(currentNetworkStatus, 5);
                    }
                    mHandler.removeMessages(HANDLER_CHECK_GPS_STATUS);
                    mHandler.sendEmptyMessageDelayed(HANDLER_CHECK_GPS_STATUS,30*1000);
                    break;
                // Rebuilds both statuses. Network becomes 1 or 2 first, and later calls reuse that
                // stored value through currentNetworkStatus. GPS then follows this tree: no GPS
                // device gives 6, GPS switched off gives 3, a line that needs no reporting gives
                // 1, and a line that needs reporting gives 2 when an upload succeeded within 30
                // seconds and 4 otherwise.
                case HANDLER_CHECK_GPS_STATUS:
                    boolean isConnect = NetworkUtil.isNetworkAvailable(ScheduleDetailActivity.this);
                    setErrorTitleLayout(isConnect ? 1 : 2, currentGpsStatus);
                    if(Utils.hasGPSDevice(ScheduleDetailActivity.this)){
                        if(Utils.isOPenGps(ScheduleDetailActivity.this)){
                            if(LineHelper.isNeedReportGPSLine(info)){
                                if (System.currentTimeMillis() - lastSentGpsSuccessTime < 30 * 1000) {
                                    setErrorTitleLayout(currentNetworkStatus, 2);
                                } else {
                                    setErrorTitleLayout(currentNetworkStatus, 4);
                                }
                            }else{
                                setErrorTitleLayout(currentNetworkStatus, 1);
                            }
                        }else{
                            setErrorTitleLayout(currentNetworkStatus, 3);
                        }
                    }else{
                        setErrorTitleLayout(currentNetworkStatus, 6);
                    }
                    mHandler.removeMessages(HANDLER_CHECK_GPS_STATUS);
                    mHandler.sendEmptyMessageDelayed(HANDLER_CHECK_GPS_STATUS,30*1000);
                    break;
            }
        }
    };

    /**
     * Static, so the values are shared by every instance and survive recreating the activity; the
     * initial 0 produces no banner text.
     */
    private static int currentNetworkStatus = 0;//1:连接 2:断开
    private static int currentGpsStatus = 0;//1:无需上报 2:上报正常 3:GPS未打开 4:GPS无法定位 5:GPS无法上报 6:无GPS模块
    /**
     * onResume resets this to the current time, so the 30-second grace period begins again every
     * time the screen comes back.
     */
    private static long lastSentGpsSuccessTime = 0;//上次GPS数据上传成功时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);
        // Keeps the screen on while this window is visible; the dim wake lock created below covers
        // the same period between onResume and onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ivRightTop = new ImageView(this);
        ivRightTop.setBackgroundResource(R.drawable.icon_nav_schedule);
        // This view is created in code and has no id, so onClick's default branch matches it by
        // identity instead of by id.
        ivRightTop.setOnClickListener(new OnEventClickListener("jjandj",this));
        setTitleView("行车助手", ivRightTop);
        initMoreLayout();
        // Both extras are read before initView and initData because setCurrentLineData, the
        // requests and the push handling all depend on them.
        info = (MyOrderInfo) getIntent().getSerializableExtra("info");
        isPush = getIntent().getBooleanExtra("isPush",false);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here, acquired in every onResume and released in onPause when held, so each
        // acquire has a matching release.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass()
                .getCanonicalName());
        initSoundPool();
        // initView must run before initData, because setCurrentLineData uses the slide view and
        // the site adapter; initSoundPool must run before any page change can call playSound.
        initView();
        initData();
        checkRightTopGuide();
        // Paired with the removeListener and unregister calls in onDestroy.
        MsgListenerManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
    }

    private void checkRightTopGuide() {
        // The flag is cleared before the dialog is shown, so the guide appears once for each
        // stored preference set, even if the dialog is never dismissed.
        if(PrefManager.getPrefBoolean("pref_key_first_schedule_guide",true)){
            PrefManager.setPrefBoolean("pref_key_first_schedule_guide",false);
            guideDialog = CustomDialog.showScheduleGuideDialog(this,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideDialog.dismiss();
                }
            });
            guideDialog.show();
        }
    }

    private void initMoreLayout() {
        dialogMoreLayout = findViewById(R.id.dialogMoreLayout);
        tvCarBusy = (TextView) findViewById(R.id.tvCarBusy);
        tvAccidentNotify = (TextView) findViewById(R.id.tvAccidentNotify);
        tvCallCustomer = (TextView) findViewById(R.id.tvCallCustomer);
        otherView = findViewById(R.id.otherView);

        tvCarBusy.setOnClickListener(new OnEventClickListener("dctzdj",this));
        tvAccidentNotify.setOnClickListener(new OnEventClickListener("sgtzdj",this));
        tvCallCustomer.setOnClickListener(new OnEventClickListener("kfdhdj",this));
        otherView.setOnClickListener(this);
    }

    private void moreLayoutShow(){
        if(!moreLayoutIsShow()){
            dialogMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    private void moreLayoutHide(){
        if(moreLayoutIsShow()) {
            dialogMoreLayout.setVisibility(View.GONE);
        }
    }

    private boolean moreLayoutIsShow(){
        return dialogMoreLayout.getVisibility() == View.VISIBLE;
    }

    private void initView(){
        tvError = (TextView) findViewById(R.id.tvError);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvLineMap = (TextView) findViewById(R.id.tvLineMap);
        siteListView = (ListView) findViewById(R.id.siteListView);
        startCarLayout = findViewById(R.id.startCarLayout);
        startCarSlideView = (SlideAnimView) findViewById(R.id.startCarSlideView);
        rlCheckTicket = findViewById(R.id.rlCheckTicket);
        rlChat = findViewById(R.id.rlChat);
        tvChatCount = (TextView) findViewById(R.id.tvChatCount);
        siteAdapter = new SiteAdapter(this);
        siteListView.setAdapter(siteAdapter);
        setSlideViewEvent();
        tvLineMap.setOnClickListener(new OnEventClickListener("xldtdj",this));
        tvError.setOnClickListener(this);
        rlCheckTicket.setOnClickListener(this);
        rlChat.setOnClickListener(new OnEventClickListener("ltsdj",this));
        llNotice = findViewById(R.id.llNotice);
        tvNotice = (TextView) findViewById(R.id.tvNotice);
        findViewById(R.id.ivNoticeClose).setOnClickListener(this);
    }

    /**
     * The geocoder is created here, before any camera result can start a reverse-geocode query,
     * with this activity set to receive the results.
     */
    private void initData(){
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        setCurrentLineData(info);
        // The chat connection is started here if it is missing, because both the unread count and
        // the chat room depend on it.
        if(!ChatManager.getInstance().isConnect()){
            ChatManager.getInstance().connect();
        }
        requestTicketData();
        StatusListenerManager.getInstance().addListener(this);
        registerNetReceiver();
        refreshUnreadCount();
        if(isPush){
            openChatRoom(info.togLineId);
            isPush = false;
        }
        // The cached notice is shown at once; the fresh request then replaces the cache in the
        // TOKEN_NOTICE branch of onSuccess, which calls checkNotice again.
        checkNotice();
        requestLineNotice();
    }

    private void requestLineNotice() {
        // Line id and departure day (yyyy-MM-dd) identify the notice; the same pair builds the
        // cache key in getNotiecCacheKey.
        UrlHttpManager.getInstance().getLineNotice(this,info.togLineId + "",
                TimeUtil.dateFormatToString(info.startDate,"yyyy-MM-dd"),TOKEN_NOTICE);
    }

    private void checkNotice() {
        // The cache holds the raw response text, shaped as {"data":{"notice_list":[...]}}, and
        // only the first entry of the list is shown. An empty cache, a missing data object or an
        // empty list leaves the notice bar as it is, and malformed JSON is only logged.
        String cacheNotice = PrefManager.getPrefString(getNotiecCacheKey(info.togLineId,info.startDate),"");
        if(!TextUtils.isEmpty(cacheNotice)){
            try {
                JSONObject noticeJsonObject = new JSONObject(cacheNotice);
                JSONObject dataJsonObject = noticeJsonObject.optJSONObject("data");
                if(dataJsonObject != null){
                    JSONArray noticeListJsonArray = dataJsonObject.optJSONArray("notice_list");
                    if(noticeListJsonArray != null && noticeListJsonArray.length() > 0){
                        JSONObject object = noticeListJsonArray.optJSONObject(0);
                        NoticeMsgInfo noticeMsgInfo = new NoticeMsgInfo();
                        noticeMsgInfo.parse(object);
                        setNoticeMsgView(noticeMsgInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setNoticeMsgView(NoticeMsgInfo noticeMsgInfo) {
        if(noticeMsgInfo != null){
            // The notice is shown only while it is inside its show time and its id has not been
            // closed by the driver; it is stored either way so that the close button can record
            // its id.
            if(NoticeMsgManager.isInShowTime(noticeMsgInfo) && !NoticeMsgManager.isClosed(noticeMsgInfo.id)){
                showNoticeLayout(noticeMsgInfo.content);
            }else{
                closeNoticeLayout();
            }
        }else{
            closeNoticeLayout();
        }
        this.noticeMsgInfo = noticeMsgInfo;
    }

    private void closeNoticeLayout(){
        llNotice.setVisibility(View.GONE);
    }

    private void showNoticeLayout(String str){
        llNotice.setVisibility(View.VISIBLE);
        tvNotice.setText(str);
    }

    private void refreshUnreadCount() {
        // The unread count is read for the GROUP conversation whose id is the line id as a string;
        // the badge is hidden when the count is 0 or the chat client is not yet available.
        RongIMClient imClient = ChatManager.getInstance().getIMClient();
        if(imClient != null){
            int unReadCount = imClient.getUnreadCount(Conversation.ConversationType.GROUP,info.togLineId + "");
            tvChatCount.setText(unReadCount + "");
            if(unReadCount > 0){
                tvChatCount.setVisibility(View.VISIBLE);
            }else{
                tvChatCount.setVisibility(View.GONE);
            }
        }else{
            tvChatCount.setVisibility(View.GONE);
        }
    }



    /**
     * The null check reads the field this.info, not the parameter. The slide bar is reset to its
     * default page with scrolling enabled, and the stop list first shows the order's own siteList
     * until the server list arrives.
     */
    private synchronized void setCurrentLineData(MyOrderInfo info){
        setStartCarSlideViewStatus(info.carStatus);
        startCarSlideView.setCanScroll(true);
        startCarSlideView.setToLastPage(false);
        tvStartTime.setText(TimeUtil.dateFormatToString(info.startDate,"HH:mm"));
        refreshBuyNumber(info.siteList);
        if(this.info != null){
            requestLineTicketList();
        }
        // Starts the 30-second ticket refresh loop; handling this message also requests the list
        // at once.
        mHandler.sendEmptyMessage(HANDLER_REFRESH_TICKET_LIST);
    }

    private void refreshBuyNumber(List<SiteInfo> buyList){
        siteAdapter.refreshList(buyList);
    }

    /**
     * 设置发车滑动条初始状态
     * @param carStatus 1:未发车 2:已发车
     */
    private void setStartCarSlideViewStatus(int carStatus){
        // Status 1 shows the start-trip pages and status 2 shows the end-trip pages; both set the
        // bar to 75dp, and any other status leaves the pages and the height unchanged.
        StartCarPage startCarConfirmPage = (StartCarPage)startCarSlideView.getConfirmPage();
        StartCarPage startCarDefaultPage = (StartCarPage)startCarSlideView.getDefaultPage();
        LinearLayout.LayoutParams lp;
        if(carStatus == 1){
            lp = (LinearLayout.LayoutParams) startCarLayout.getLayoutParams();
            if(lp != null){
                lp.height = Utils.dipToPx(this,75);
                startCarLayout.setLayoutParams(lp);
            }
            startCarConfirmPage.setViewStatus(StartCarPage.FLAG_START_CAR_CONFIRM);
            startCarDefaultPage.setViewStatus(StartCarPage.FLAG_START_CAR_DEFAULT);
        }else if(carStatus == 2){
            lp = (LinearLayout.LayoutParams) startCarLayout.getLayoutParams();
            if(lp != null){
                lp.height = Utils.dipToPx(this,75);
                startCarLayout.setLayoutParams(lp);
            }
            startCarConfirmPage.setViewStatus(StartCarPage.FLAG_END_CAR_CONFIRM);
            startCarDefaultPage.setViewStatus(StartCarPage.FLAG_END_CAR_DEFAULT);
        }
    }

    private void setSlideViewEvent(){
        ArrayList<BasePage> startCarPageList = new ArrayList<BasePage>();
        // Page 0 is the confirm page and page 1 is the default page; the setToLastPage calls
        // elsewhere return the bar to page 1.
        startCarPageList.add(new StartCarPage(this, StartCarPage.FLAG_START_CAR_CONFIRM));
        startCarPageList.add(new StartCarPage(this, StartCarPage.FLAG_START_CAR_DEFAULT));
        startCarSlideView.setCanScroll(true);
        startCarSlideView.setData(startCarPageList);
        startCarSlideView.setOnViewListener(new SlideAnimView.OnViewListener() {
            @Override
            public void onPageSelected(int index) {
                // Reaching the confirm page plays sound 3 (start) or 4 (end), then schedules the
                // 8-second automatic return; the removeMessages call restarts that timer when the
                // driver slides there again.
                if(index == 0){

                    if(info.carStatus == 1){
                        playSound(3,0);
                    }else if(info.carStatus == 2){
                        playSound(4,0);
                    }
                    mHandler.removeMessages(HANDLER_START_CAR_AUTO_BACK);
                    mHandler.sendEmptyMessageDelayed(HANDLER_START_CAR_AUTO_BACK, AUTO_SLIDE_BACK_TIME);
                }
            }
            @Override
            public void confirmClick() {
                // Confirming sends the start or end request; scrolling stays off until onSuccess
                // or onFailure turns it back on.
                if(info == null){
                    ToastUtil.showShort("线路对象为空,请下拉界面刷新数据");
                    return;
                }
                if(info.carStatus == 1){
                    startCarSlideView.setCanScroll(false);
                    startCarSlideView.getConfirmPage().setViewStatus(StartCarPage.FLAG_START_CAR_SENDING);
                    requestStartCar();
                }else if(info.carStatus == 2){
                    // When the order has no trip id, it falls back to the one stored under
                    // getTripIdKey. If that is empty too, nothing is sent and only the pending
                    // automatic return moves the bar back.
                    if(TextUtils.isEmpty(info.tripId)){
                        info.tripId = UserPrefManager.getPrefString(getTripIdKey(),"");
                    }
                    String locationTripId = info.tripId;
                    if(!StringUtil.isEmptyString(locationTripId)){
                        //注意，只有在发车或收车请求完后才会刷新线路状态，所以在请求时要暂停滑动条，以免重复发车
                        startCarSlideView.setCanScroll(false);
                        startCarSlideView.getConfirmPage().setViewStatus(StartCarPage.FLAG_END_CAR_SENDING);
                        requestEndCar(locationTripId);
                    }
                }
            }
        });
    }


    private String getTripIdKey() {
        return "pref_key_trip_id|" + info.startTimeStr + "|" + info.togLineId;
    }

    /**
     * 开始行程
     */
    private void requestStartCar(){
        // The "fcdj" business event is saved as soon as the request is sent, whatever the server
        // later answers.
        if(info != null){
            UrlHttpManager.getInstance().startLine(this, info.togLineId + "",REQUEST_START_CAR_TOKEN);
            BusinessEventInfo eventInfo = new BusinessEventInfo("fcdj", BusinessEventInfo.TRIGGER_EVENT);
            BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
        }else{
            ToastUtil.showShort("线路对象为空，发车失败");
        }
    }

    /**
     * 结束行程
     * @param locationTripId 行程Id
     */
    private void requestEndCar(String locationTripId){
        // An empty trip id sends nothing and records no "scdj" event.
        if(!StringUtil.isEmptyString(locationTripId)){
            UrlHttpManager.getInstance().endLine(this, locationTripId,REQUEST_END_CAR_TOKEN);
            BusinessEventInfo eventInfo = new BusinessEventInfo("scdj", BusinessEventInfo.TRIGGER_EVENT);
            BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
        }
    }

    private void requestLineTicketList(){
        // The line id is passed twice, once as a string and once as a long; onSuccess compares the
        // response's extra Long with info.togLineId to drop lists that belong to another line.
        UrlHttpManager.getInstance().getLineTicketList(this, info.togLineId + "",TimeUtil.dateFormatToString(info.startDate,"yyyy-MM-dd"),info.togLineId,REQUEST_LINE_TICKET_TOKEN);
    }

    private void requestTicketData(){
        UrlHttpManager.getInstance().getLineMember(this, info.togLineId + "",
                TimeUtil.dateFormatToString(info.startDate,"yyyy-MM-dd"), REQUEST_GET_TICKET_LIST);
    }

    @Override
    public void onRetryClick() {

    }

    /**
     * Restarts the two loops that onPause stopped, and gives GPS a fresh 30-second grace period
     * before status 4 can appear. The wake lock is acquired outside the try block, so this happens
     * even when no driver is logged in.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (GApp.instance().getDriverInfo() != null) {
                mHandler.sendEmptyMessage(HANDLER_REFRESH_TICKET_LIST);
                lastSentGpsSuccessTime = System.currentTimeMillis();
                mHandler.sendEmptyMessage(HANDLER_CHECK_GPS_STATUS);
                refreshUnreadCount();
            } else {
                showNoDataLayout();
                ToastUtil.showShort("未登录，请重新登录");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        wakeLock.acquire();
    }

    @Override
    public void onPause() {
        // Stops both 30-second loops so that no request or status check runs while the screen is
        // in the background.
        mHandler.removeMessages(HANDLER_REFRESH_TICKET_LIST);
        mHandler.removeMessages(HANDLER_CHECK_GPS_STATUS);
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        super.onPause();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token){
            case REQUEST_START_CAR_TOKEN://开始行程
                // On success the order becomes departed, the bar switches to the end-trip pages,
                // GPS polling starts, and other listeners are told to refresh the schedule list.
                if(resultData.isSuccess()){
                    info.carStatus = 2;//发车完毕，状态设置为已发车
                    setStartCarSlideViewStatus(info.carStatus);
                    startCarSlideView.setCanScroll(true);
                    startCarSlideView.setToLastPage(true);
                    GPSService.startServicePolling(this);//发车完毕，开启GPS上传服务
                    StatusListenerManager.getInstance().notifyListener(Global.STATUS_REFRESH_SCHEDULE_LIST,null);

                }else{
                    // A failure reported by the server shows its message together with the code,
                    // when a message exists, and then puts the start confirm page back so the
                    // driver can try again.
                    if(!StringUtil.isEmptyString(resultData.getMsg())){
                        OptionDialog.showOneButtonDialog(this,"提示[错误码:" + resultData.code + "]",resultData.getMsg(),"我知道了");
                    }
                    startCarSlideView.setCanScroll(true);
                    startCarSlideView.setToLastPage(true);
                    StartCarPage startCarConfirmPage = (StartCarPage)startCarSlideView.getConfirmPage();
                    if(startCarConfirmPage != null){
                        startCarConfirmPage.setViewStatus(StartCarPage.FLAG_START_CAR_CONFIRM);
                    }
                    StatusListenerManager.getInstance().notifyListener(Global.STATUS_REFRESH_MENU,null);
                }
                break;
            case REQUEST_END_CAR_TOKEN://结束行程
                // After a successful end request the report screen is opened for this line and
                // day, and this activity finishes.
                if(resultData.isSuccess()){
                    StatusListenerManager.getInstance().notifyListener(Global.STATUS_REFRESH_SCHEDULE_LIST, null);
                    //收车成功后跳转到发车报告
                    ReportDetailActivity.startThisActivity(ScheduleDetailActivity.this, info,info.togLineId + "", TimeUtil.dateFormatToString(info.startDate, "yyyy-MM-dd"));
                    finish();
                }else{
                    if(!StringUtil.isEmptyString(resultData.getMsg())){
                        OptionDialog.showOneButtonDialog(this,"提示[错误码:" + resultData.code + "]",resultData.getMsg(),"我知道了");
                    }
                    startCarSlideView.setCanScroll(true);
                    startCarSlideView.setToLastPage(true);
                    StartCarPage startCarConfirmPage = (StartCarPage)startCarSlideView.getConfirmPage();
                    if(startCarConfirmPage != null){
                        startCarConfirmPage.setViewStatus(StartCarPage.FLAG_END_CAR_CONFIRM);
                    }
                }
                break;
            case REQUEST_LINE_TICKET_TOKEN:
                // Any response for this token hides the error banner, whether or not it succeeded;
                // the next GPS status check, at most 30 seconds later, restores the banner.
                hideErrorTitleLayout();
                LineTicketListParser tp = (LineTicketListParser) resultData.inflater();
                if(resultData.isSuccess() && resultData.getExtraObj() != null && resultData.getExtraObj() instanceof Long){
                    long lineId = (Long) resultData.getExtraObj();
                    if (tp != null && info != null && info.togLineId == lineId) {
                        refreshBuyNumber(tp.siteList);
                        info.siteList = tp.siteList;
                    }
                }
                break;
            case REQUEST_GET_TICKET_LIST://拉取该趟车上的乘客票据并缓存
                if(resultData.isSuccess()){
                    PassengerListParser p = (PassengerListParser) resultData.inflater();
                    // The passenger tickets for this trip are cached in TicketInfoDB.
                    TicketInfoDB.saveSameLineTicketList(p.ticketList);
                }
                break;
            case TOKEN_NOTICE:
                if(resultData.isSuccess()){
                    // The raw response text is stored under the per-line, per-day key, and
                    // checkNotice parses it again from there.
                    PrefManager.setPrefString(getNotiecCacheKey(info.togLineId,info.startDate),resultData.getDataStr());
                    checkNotice();
                }
                break;
        }
    }

    private String getNotiecCacheKey(long togLineId, Date startDate) {
        return "pref_key_cache_line_notice" + togLineId + "|" + TimeUtil.dateFormatToString(startDate, "yyyy-MM-dd");
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        switch (token){
            case REQUEST_START_CAR_TOKEN:
                // A response code of 0 is reported as a network error and any other code as a
                // start failure; either way the bar goes back to the start confirm page with
                // scrolling enabled.
                if(responseCode == 0){
                    OptionDialog.showOneButtonDialog(this,"提示[错误码:" + responseCode + "]","网络错误，请检查网络\n" + errorDesc,"我知道了");
                }else{
                    OptionDialog.showOneButtonDialog(this,"提示[错误码:" + responseCode + "]","发车失败，请稍候重试\n" + errorDesc,"我知道了");
                }
                startCarSlideView.setCanScroll(true);
                startCarSlideView.setToLastPage(true);
                StartCarPage startCarConfirmPage = (StartCarPage)startCarSlideView.getConfirmPage();
                if(startCarConfirmPage != null){
                    startCarConfirmPage.setViewStatus(StartCarPage.FLAG_START_CAR_CONFIRM);
                }
                break;
            case REQUEST_END_CAR_TOKEN:
                // Same split as above for ending the trip, restoring the end confirm page.
                if(responseCode == 0){
                    OptionDialog.showOneButtonDialog(this,"提示[错误码:" + responseCode + "]","网络错误，请检查网络\n" + errorDesc,"我知道了");
                }else{
                    OptionDialog.showOneButtonDialog(this,"提示[错误码:" + responseCode + "]","收车失败，请稍候重试\n" + errorDesc,"我知道了");
                }
                startCarSlideView.setCanScroll(true);
                startCarSlideView.setToLastPage(true);
                StartCarPage endCarConfirmPage = (StartCarPage)startCarSlideView.getConfirmPage();
                if(endCarConfirmPage != null){
                    endCarConfirmPage.setViewStatus(StartCarPage.FLAG_END_CAR_CONFIRM);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvLineMap://线路地图
                try {
                    // Any exception while opening the map screen is swallowed, so the click simply
                    // does nothing.
                    LineMapActivity.startThisActivity(ScheduleDetailActivity.this, info, RESULT_LINE_MAP);
                } catch (Exception e) {

                }
                break;
            case R.id.tvCallCustomer:
                // ACTION_CALL dials straight away instead of opening the dialer, which needs the
                // CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
                startActivity(intent);
                break;
            case R.id.rlCheckTicket://检票
                if(info != null){
                    ETicketActivity.startThisActivity(this,info);
                    BusinessEventInfo eventInfo = new BusinessEventInfo("cpdj", BusinessEventInfo.TRIGGER_EVENT);
                    BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                }
                break;
            case R.id.rlChat:
                if(info != null){
                    openChatRoom(info.togLineId);
                }
                break;
            case R.id.tvCarBusy:
                // The menu is closed and the choice recorded first; the dialog's button then opens
                // the camera through dialogClickListenr.
                moreLayoutHide();
                selectNotify = NOTIFY_CAR_BUSY;
                OptionDialog.showOneButtonDialog(this,"提示","请通过拍现场照片\n向乘客通知您的车辆状况","马上拍照",dialogClickListenr);
                break;
            case R.id.tvAccidentNotify:
                moreLayoutHide();
                selectNotify = NOTIFY_ACCIDENT_NOTIFY;
                OptionDialog.showOneButtonDialog(this,"提示","请通过拍现场照片\n向乘客通知您的车辆状况","马上拍照",dialogClickListenr);
                break;
            case R.id.otherView:
                moreLayoutHide();
                break;
            case R.id.ivNoticeClose:
                if(noticeMsgInfo != null){
                    // Recording the id as closed keeps setNoticeMsgView hiding this notice on
                    // later checks, including after the cache is refreshed.
                    NoticeMsgManager.setClose(noticeMsgInfo.id);
                }
                closeNoticeLayout();
                break;
            default:
                // The right-top icon has no id, so it is matched here by reference and toggles the
                // menu.
                if(v == ivRightTop){
                    if(moreLayoutIsShow()){
                        moreLayoutHide();
                    }else{
                        moreLayoutShow();
                    }
                }
                break;
        }
    }

    private DialogInterface.OnClickListener dialogClickListenr  = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera opens only if some app can handle the intent; otherwise the dialog just
            // closes. The output path is saved in cameraPath, and onSaveInstanceState keeps it in
            // case the activity is recreated while the camera is open.
            if (intent.resolveActivity(getPackageManager()) != null) {
                File file = FileUtils.createCameraFile(ScheduleDetailActivity.this);
                cameraPath = file.getAbsolutePath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
            dialog.dismiss();
        }
    };
    /**
     * 打开聊天对话页
     * @param lineId 线路Id
     */
    private void openChatRoom(long lineId){
        // Line id 0 is rejected. A cached conversation opens directly; otherwise the conversation
        // is fetched behind a progress dialog, which either callback dismisses.
        if(lineId == 0){
            ToastUtil.showShort("线路信息异常，ID为0");
            return;
        }
        if(ConversationHelper.isHasCache(lineId)){
            ChatRoomActivity.startThisActivity(this,lineId);
        }else{
            showProgressDialog("获取会话中，请稍候...");
            ConversationHelper.getConversationDataOnLine(lineId, new ConversationHelper.OnConversationListener() {
                @Override
                public void onSuccess(ChatRoomInfoParser p) {
                    try {
                        ChatRoomActivity.startThisActivity(ScheduleDetailActivity.this,lineId);
                        dismissDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int responseCode, String errorDesc) {
                    dismissDialog();
                    ToastUtil.showShort(errorDesc + "，错误码[" + responseCode + "]");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the listener, receiver and EventBus registrations made in onCreate and initData,
        // then frees the loaded sounds.
        StatusListenerManager.getInstance().removeListener(this);
        MsgListenerManager.getInstance().removeListener(this);
        unregisterNetReceiver();
        EventBus.getDefault().unregister(this);
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    private void initSoundPool() {
        mAudioManager = (AudioManager) this.getSystemService(this.AUDIO_SERVICE);
        // maxStreams is 1, so only one sound plays at a time. Keys 1 to 6 map to the loaded sound
        // ids, and this class itself only plays 3 and 4.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundMap = new HashMap<Integer, Integer>();
        try {
            soundMap.put(1, mSoundPool.load(this, R.raw.alarm_confirm, 1));
            soundMap.put(2, mSoundPool.load(this, R.raw.send_success, 1));
            soundMap.put(3, mSoundPool.load(this, R.raw.start_car_confirm, 1));
            soundMap.put(4, mSoundPool.load(this, R.raw.end_car_confirm, 1));
            soundMap.put(5, mSoundPool.load(this, R.raw.check_ticket_success, 1));
            soundMap.put(6, mSoundPool.load(this, R.raw.check_ticket_failed, 1));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void playSound(int sound, int number) {
        // Sets the music stream to its maximum volume as a side effect. number is the loop count,
        // so 0 plays once. A key missing from soundMap makes get return null, and unboxing it
        // throws.
        int audioMaxVolum = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 最大音量
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioMaxVolum, 0);
        float audioRatio = audioMaxVolum;// 音量大小
        mSoundPool.play(soundMap.get(sound), audioRatio, audioRatio, 1, number, 1f);
    }

    private void setErrorTitleLayout(int network, int gps) {
        // Both statuses are stored before any text is built, so later callers can pass the stored
        // value for the half they are not changing. Only network codes 2 and 3 and GPS codes 3 to
        // 6 produce text; for example network 2 with GPS 3 shows "网络异常/GPS未打开", while network 1
        // with GPS 2 hides the banner.
        currentNetworkStatus = network;
        currentGpsStatus = gps;
        String networkStr = null;
        String gpsStr = null;
        switch (network) {
            case 2:
                networkStr = "网络异常";
                break;
            case 3:
                networkStr = "网络不可用";
                break;
        }
        switch (gps) {
            case 3:
                gpsStr = "GPS未打开";
                break;
            case 4:
                gpsStr = "GPS无法定位";
                break;
            case 5:
                gpsStr = "GPS无法上报";
                break;
            case 6:
                gpsStr = "无GPS模块";
                break;
        }
        if (networkStr == null && gpsStr == null) {
            tvError.setVisibility(View.GONE);
        } else {
            tvError.setVisibility(View.VISIBLE);
            if (networkStr == null && gpsStr != null) {
                tvError.setText(gpsStr);
            } else if (networkStr != null && gpsStr == null) {
                tvError.setText(networkStr);
            } else {
                tvError.setText(networkStr + "/" + gpsStr);
            }
        }
    }

    private void hideErrorTitleLayout(){
        tvError.setVisibility(View.GONE);
    }

    private void registerNetReceiver() {
        // Listens for connectivity changes; unregisterNetReceiver in onDestroy must be reached, or
        // the registration stays with the activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, intentFilter);
    }

    private void unregisterNetReceiver() {
        unregisterReceiver(connectionReceiver);
    }

    @Override
    public void changed(int tag, Object obj) {
        // Only the network-change tag with a Boolean payload matters here; it updates the network
        // half and keeps the current GPS status.
        if ((tag == Global.STATUS_NET_STATUS_CHANGED) && obj instanceof Boolean) {
            if ((Boolean) obj) {
                setErrorTitleLayout(1, currentGpsStatus);
            } else {
                setErrorTitleLayout(2, currentGpsStatus);
            }
        }
    }

    public void onEvent(GPSUpdateEvent gpsUpdateEvent) {
        // The result is posted to mHandler so that the banner and timing logic run on the main
        // thread, and in the same queue as the status checks.
        if (gpsUpdateEvent.isSuccess) {
            Message newMsg = Message.obtain();
            newMsg.what = HANDLER_SENT_GPS_SUCCESS;
            mHandler.sendMessage(newMsg);
        } else {
            Message newMsg = Message.obtain();
            newMsg.what = HANDLER_SENT_GPS_FAILED;
            mHandler.sendMessage(newMsg);
        }
    }



    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The line-map result is read whatever the result code is; null data or a payload of the
        // wrong type is caught and only logged.
        if(requestCode == RESULT_LINE_MAP){
            try{
                List<SiteInfo> newSiteList = (List<SiteInfo>) data.getSerializableExtra("siteList");
                if(newSiteList != null){
                    refreshBuyNumber(newSiteList);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_CODE_CAMERA){
                // The photo is handed to the media scanner, then a reverse geocode starts; the
                // progress dialog shown here is dismissed in onRegeocodeSearched.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraPath))));
                // 按最近一次定位的坐标反查200米范围内的地址（高德坐标系）
                LatLng gcjPoint = MyLocationManager.getInstance().getLastKnowLatLng();
                LatLonPoint latLonPoint = new LatLonPoint(gcjPoint.latitude, gcjPoint.longitude);
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                        GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);
                showProgressDialog("获取当前地址中,请稍等~");
            }else if(requestCode == REQUEST_CODE_NOTIFY){
                // After the notice is sent, the chat room opens 500 ms later.
                if(info != null){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openChatRoom(info.togLineId);
                        }
                    },500);
                }
            }
        }
    }

    /**
     * The order must be Serializable, because it travels in the "info" extra that onCreate reads
     * back.
     */
    public static void startThisActivity(Activity mContext, MyOrderInfo info, boolean isPush) {
        Intent intent = new Intent(mContext, ScheduleDetailActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("isPush", isPush);
        mContext.startActivity(intent);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Path of the photo being taken; the camera callback sets it, instance state saves and
     * restores it, and the scan, geocode and notice steps read it.
     */
    private String cameraPath;
    private GeocodeSearch geocoderSearch;
    @Override
    public void receiveMsg(io.rong.imlib.model.Message msg) {
        // New chat messages only refresh the unread badge, and the refresh is posted to mHandler
        // so it runs on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshUnreadCount();
            }
        });
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        //解析result获取地址描述信息
        String addressName = "";
        // The code treats rCode 0 as success and prefers the street name, falling back to the
        // formatted address. On failure the address stays empty and the message is still built
        // around it; if selectNotify is 0, the content is empty and the type is 0.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null ) {
                RegeocodeAddress address = result.getRegeocodeAddress();
                StreetNumber streetNumber = address.getStreetNumber();
                addressName = streetNumber.getStreet();
                if(TextUtils.isEmpty(addressName)){
                    addressName = address.getFormatAddress();
                }
            }
        }
        String content = "";
        int notifyType = 0;
        if(selectNotify == NOTIFY_CAR_BUSY){
            notifyType = DriverAccidentNotifyActivity.NOTIFY_CAR_BUSY;
            content = "各位乘客，我是" + info.carNumber + "的司机，现在车辆拥堵在" + addressName + "路上，正在努力前行中···";
        }else if(selectNotify == NOTIFY_ACCIDENT_NOTIFY){
            notifyType = DriverAccidentNotifyActivity.NOTIFY_ACCIDENT_NOTIFY;
            content = "各位乘客，我是" + info.carNumber + "的司机，现在车辆在" + addressName + "路上发生了一点事故，正在处理中···";
        }
        dismissDialog();
        // The notice screen always opens with the photo path, even when the lookup failed; it is
        // started with REQUEST_CODE_NOTIFY, so a RESULT_OK from it opens the chat room.
        DriverAccidentNotifyActivity.startThisActivityForResult(this,info,cameraPath,content,notifyType,REQUEST_CODE_NOTIFY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath",cameraPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraPath = savedInstanceState.getString("cameraPath");
    }

    @Override
    public void onBackPressed() {
        // An open overlay menu takes the back press and closes; only a second press leaves the
        // screen.
        if(moreLayoutIsShow()){
            moreLayoutHide();
        }else{
            super.onBackPressed();
        }
    }

    private static final int HANDLER_REFRESH_TICKET_LIST = 0;

    /**
     * Delay in milliseconds, 8 seconds, before the slide bar returns from the confirm page to the
     * default page.
     */
    private static final int AUTO_SLIDE_BACK_TIME = 8 * 1000;

    private AudioManager mAudioManager;

    private SoundPool mSoundPool;

    /**
     * Maps sound keys 1 to 6 to the sound ids returned by SoundPool.load, filled in initSoundPool.
     */
    private HashMap<Integer, Integer> soundMap;

    private PowerManager.WakeLock wakeLock = null;
}
