/*
 * Driver home screen: it shows a server-time clock, the driver's phone and app version, and
 * whether the driver has scheduled lines, plus rows that open other screens. A Handler runs two
 * self-rescheduling loops: a one-second clock tick and a three-minute line-list request. onCreate
 * fetches common data, reads the day's cached line list, and then starts the refresh loop. Each
 * line-list response updates listSize, re-caches the raw data and switches between the has-line
 * and no-line layouts. onPause stops both loops and onResume restarts them.
 */
package com.zalrelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.base.BaseActivity;
import com.zalrelin.data.pref.PrefManager;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.entity.MyLineInfo;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.UrlHttpUtils;
import com.zalrelin.network.parser.CommonParser;
import com.zalrelin.network.parser.MyLineListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.utils.CacheFileUtil;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.TimeUtil;
import com.zalrelin.utils.Utils;

import java.util.ArrayList;
import java.util.Date;


/**
 * Acts as the click listener for the title and menu rows and as the HTTP callback for both
 * requests; onSuccess and onFailure switch on the int token passed with each request to tell the
 * responses apart.
 */
public class MainActivity2 extends BaseActivity implements View.OnClickListener, UrlHttpListener<String> {

    //************************** 标题相关 *****************************************************
    private TextView tvTitleTime;//右上角时间
    private TextView tvTitlePhone;//标题手机号
    private TextView tvTitleVer;//标题版本号
    private TextView tvTopRight;//反馈

    //******************* 没有任务相关 *****************************************************
    private View noLineLayout;
    private Button btNoLine;//刷新
    private TextView tvNoLineText;//提示文案

    //******************** 有任务相关 *******************************************************
    private View hasLineLayout;
    private TextView tvHasLineTitle;//最近行程
    private TextView tvHasLineDesc;
    private Button btHasLine;//去导航

    //item相关
    private View rlItem1;//我的排班
    private TextView tvItem1Label;//排班消息提示

    private View rlItem2;//我的钱包
    private TextView tvItem2Label;

    private View rlItem3;

    private View rlItem4;//设置
    private TextView tvItem3Label;

    /**
     * The loading view and its spinning icon are visible only between a press of btNoLine and the
     * next line-list response.
     */
    private View noLineLoadingLayout;
    private ImageView ivLoadingIcon;
    private final int HANDLER_TIME_TICKING = 1;
    private final int HANDLER_REFRESH_VALID_LINE_LIST = 2;//刷新有效期线路表
    /**
     * Both message kinds post themselves again after running, so one send starts a loop that lasts
     * until onPause removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
                case HANDLER_TIME_TICKING:
                    refreshMainTitleStr();//时间的更新
                    handler.sendEmptyMessageDelayed(HANDLER_TIME_TICKING, 1000);//每秒更新
                    break;
                case HANDLER_REFRESH_VALID_LINE_LIST:
                    requestCurrentLine();
                    // Removing pending copies before re-posting keeps a single refresh chain. At
                    // launch, initData and onResume each queue one message; the first one handled
                    // removes the other, so one request goes out and the next is due 180 seconds
                    // later.
                    handler.removeMessages(HANDLER_REFRESH_VALID_LINE_LIST);
                    handler.sendEmptyMessageDelayed(HANDLER_REFRESH_VALID_LINE_LIST, 180 * 1000);//每三分钟更新
                    break;
            }
        }
    };

    //动画
    private RotateAnimation ra;

    /**
     * These tokens only need to differ from each other; REQUEST_CODE_LOGIN is the
     * startActivityForResult code checked in onActivityResult.
     */
    private final int REQUEST_CURRENT_LINE_TOKEN = 3;
    private final int REQUEST_COMMON_DATA = 4;
    private final int REQUEST_CODE_LOGIN = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_two);
        // The animation and views must exist before initData, because its cache callback and the
        // responses it triggers write to those views.
        initAnim();
        findView();
        setTitleStr();
        initData();//有无缓存，请求
    }

    private void findView() {
        tvTitleTime = (TextView) findViewById(R.id.tvTitleTime);
        tvTitlePhone = (TextView) findViewById(R.id.tvTitlePhone);
        tvTitleVer = (TextView) findViewById(R.id.tvTitleVer);
        tvTopRight = (TextView) findViewById(R.id.tvTopRight);
        noLineLayout = findViewById(R.id.noLineLayout);
        btNoLine = (Button) findViewById(R.id.btNoLine);
        tvNoLineText = (TextView) findViewById(R.id.tvNoLineText);
        hasLineLayout = findViewById(R.id.hasLineLayout);
        tvHasLineTitle = (TextView) findViewById(R.id.tvHasLineTitle);
        tvHasLineDesc = (TextView) findViewById(R.id.tvHasLineDesc);
        btHasLine = (Button) findViewById(R.id.btHasLine);
        rlItem1 = findViewById(R.id.rlItem1);
        tvItem1Label = (TextView) findViewById(R.id.tvItem1Label);
        rlItem2 = findViewById(R.id.rlItem2);
        tvItem2Label = (TextView) findViewById(R.id.tvItem2Label);
        rlItem3 = findViewById(R.id.rlItem3);
        tvItem3Label = (TextView) findViewById(R.id.tvItem3Label);
        rlItem4 = findViewById(R.id.rlItem4);

        noLineLoadingLayout = findViewById(R.id.noLineLoadingLayout);
        ivLoadingIcon = (ImageView) findViewById(R.id.ivLoadingIcon);

        tvTopRight.setOnClickListener(this);
        btNoLine.setOnClickListener(this);
        btHasLine.setOnClickListener(this);
        rlItem1.setOnClickListener(this);
        rlItem2.setOnClickListener(this);
        rlItem3.setOnClickListener(this);
        rlItem4.setOnClickListener(this);
    }

    private void initData() {
        requestCommonData();//公共数据

        //有无任务的缓存
        CacheFileUtil.getCache(getCacheCurrentLineKey(), new CacheFileUtil.CacheListener() {
            @Override
            public void onGetCache(String cacheStr) {
                // An empty string, which the 2105 branch of onSuccess stores, is treated like no
                // cache. showItem1Label then gets listSize, which is still 0 at startup, so the
                // no-line layout shows.
                if (!TextUtils.isEmpty(cacheStr)) {
                    MyLineListParser lineParser = new MyLineListParser();
                    lineParser.parser(cacheStr);
                    if (lineParser.lineList != null && lineParser.lineList.size() > 0) {
                        // Cached lines are shown only when the first entry starts today. Otherwise
                        // listSize keeps its current value, and the showItem1Label call below still
                        // updates the layouts from it.
                        if (TimeUtil.isToday(lineParser.lineList.get(0).startTimeDate)) {
                            //最近的这个是今天
                            listSize = lineParser.lineList.size();
                            setRecentlyListData(lineParser.lineList);
                        }
                    }
                }
                showItem1Label(listSize);
            }
        });
        handler.sendEmptyMessage(HANDLER_REFRESH_VALID_LINE_LIST);//有效行程 3分钟刷新一次,也会立刻刷新
    }

    private void requestCurrentLine() {
        UrlHttpManager.getInstance().getCurrentLineList(this, REQUEST_CURRENT_LINE_TOKEN);
    }

    private void requestCommonData() {
        UrlHttpManager.getInstance().getCommonData(this, REQUEST_COMMON_DATA);
    }

    /**
     * The key joins a fixed prefix, the server date in serverDateFormat and the driver id. A new
     * day or another driver therefore reads a separate entry. Without driver info the id part is
     * empty.
     */
    public static String getCacheCurrentLineKey() {
        String driverIdStr = "";
        DriverInfo driverInfo = GApp.instance().getDriverInfo();
        if (driverInfo != null) {
            driverIdStr = driverInfo.driverId + "";
        }
        return "pref.key.cache.current.line.0529" + TimeUtil.dateFormatToString(new Date(TimeUtil.getServerTime()), TimeUtil.serverDateFormat) + driverIdStr;
    }

    private void setTitleStr() {
        try {
            // The version is set first. If getDriverInfo returns null, reading mobile throws, the
            // catch swallows it, and the phone text stays unset; onActivityResult calls this again
            // after login.
            tvTitleVer.setText("V" + Utils.getBaseAppVersionName(this));
            tvTitlePhone.setText(GApp.instance().getDriverInfo().mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1.时间显示
     */
    private void refreshMainTitleStr() {
        // Server time is used instead of the device clock, so the title matches the times the
        // server hands out.
        tvTitleTime.setText("(" + TimeUtil.dateFormatToString(new Date(TimeUtil.getServerTime()), "HH:mm:ss") + ")");
    }

    /**
     * 最近一条的行程信息
     */
    private void setRecentlyListData(ArrayList<MyLineInfo> list) {
        if (list != null && list.size() > 0) {
            if (list.size() == 1) {
                MyLineInfo info = list.get(0);
                tvHasLineTitle.setText("最近行程 " + TimeUtil.dateFormatToString(info.startTimeDate, "HH:mm"));
            } else {
                //取离现在最近的一条任务
                int index = -1;
                long currentTime = TimeUtil.getServerTime();
                for (int i = 0; i < list.size(); i++) {
                    MyLineInfo info = list.get(i);
                    if (info.startTimeDate != null) {
                        if (index >= 0) {
                            long lastTime = Math.abs(list.get(index).startTimeDate.getTime() - currentTime);
                            long newTime = Math.abs(info.startTimeDate.getTime() - currentTime);
                            if (newTime < lastTime) {
                                index = i;//如果新的值比较小
                            }
                        } else {
                            index = i;
                        }
                    }
                }
                if (index >= 0) {
                    MyLineInfo info = list.get(index);
                    tvHasLineTitle.setText("最近行程 " + TimeUtil.dateFormatToString(info.startTimeDate, "HH:mm"));
                }
            }

        }
    }

    /**
     * 初始化动画
     */
    private void initAnim() {
        // Spins around the icon's centre, one full turn per second, with no end. Only
        // clearAnimation in goneNoLineLoadingLayout stops it.
        ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1000);// 设置动画持续时间
        ra.setFillAfter(true);// 设置保持动画最后的状态
        ra.setInterpolator(new LinearInterpolator());
        ra.setRepeatCount(Animation.INFINITE);
    }

    //**************************************** 请求 ************************************************

    private int listSize = 0;//有线路时线路个数

    /**
     * 请求成功
     *
     * @param resultData
     * @param taskId
     * @param token
     */
    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            default:
                break;
            case REQUEST_COMMON_DATA:
                // If inflater gives null, nothing is stored and the preferences keep the values
                // from any earlier response.
                CommonParser commonParser = (CommonParser) resultData.inflater();
                if (commonParser == null) {
                    break;
                }
                // The wallet URL stored here is what a click on rlItem2 reads. Until a common-data
                // response arrives, that click does nothing.
                PrefManager.setPrefString("pref_key_wallet_url", commonParser.walletUrl);
                PrefManager.setPrefInt("pref_key_gps_upload_type", commonParser.gpsType);
                // Cached under one fixed key, unlike the line list, which is keyed per day and per
                // driver.
                CacheFileUtil.saveCache("cache.key.common.data", resultData.getDataStr());
                break;
            case REQUEST_CURRENT_LINE_TOKEN:
                // A successful response with an empty or missing list sets the count to 0. In both
                // cases the raw data is cached under today's key, so the next initData starts from
                // it.
                if (resultData.isSuccess()) {
                    MyLineListParser clParser = (MyLineListParser) resultData.inflater();
                    if (clParser != null) {
                        if (clParser.lineList != null && clParser.lineList.size() > 0) {
                            listSize = clParser.lineList.size();
                            setRecentlyListData(clParser.lineList);
                        } else {
                            listSize = 0;
                        }
                        CacheFileUtil.saveCache(getCacheCurrentLineKey(), resultData.getDataStr());
                    }
                } else if (resultData.code == 2105) {//暂无线路
                    listSize = 0;
                    CacheFileUtil.saveCache(getCacheCurrentLineKey(), "");//不保存code
                } else {//8001 8002 需要重新登录
                    // Codes 8001 and 8002 open the login screen for a result. Every non-success
                    // branch sets the count to 0, which shows the no-line layout.
                    if (resultData.code == 8001 || resultData.code == 8002) {
                        listSize = 0;
                        startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);//重新登录
                    } else {
                        listSize = 0;
                    }
                }
                // Runs for every outcome, even when the loading view was never shown. The no-line
                // text becomes the server message followed by the code in brackets, e.g.
                // "msg[2105]".
                goneNoLineLoadingLayout(resultData.getMsg() + "[" + resultData.code + "]");//隐藏没有线路请求时的动画界面
                showItem1Label(listSize);
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // A failed common-data request is ignored, so the wallet URL and GPS type keep their
        // stored values.
        switch (token) {
            case REQUEST_CURRENT_LINE_TOKEN:
                listSize = 0;
                showItem1Label(listSize);
                goneNoLineLoadingLayout(errorDesc + "[" + responseCode + "]");//隐藏没有线路请求时的动画界面
                break;
            default:
                break;
        }
    }

    //****************************************************************************************
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a clock tick and a second refresh message
        // are queued at launch; the removeMessages step in the handler collapses the two refreshes
        // into one.
        handler.sendEmptyMessage(HANDLER_TIME_TICKING);
        handler.sendEmptyMessage(HANDLER_REFRESH_VALID_LINE_LIST);//刷新有效期行程
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The clock and the three-minute line refresh stop while paused; onResume restarts both.
        handler.removeMessages(HANDLER_TIME_TICKING);
        handler.removeMessages(HANDLER_REFRESH_VALID_LINE_LIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // If login finishes without driver info, this screen closes. Otherwise the title
                // is refilled with the new driver's phone.
                if (GApp.instance().getDriverInfo() == null) {
                    finish();
                } else {
                    setTitleStr();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTopRight://反馈
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.btNoLine://刷新(没有行程)
                showNoLineLoadingLayout();
                requestCurrentLine();
                break;
            case R.id.btHasLine://去导航
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.rlItem1://我的行程
                startActivity(new Intent(this, MyOrderActivity.class));
                break;
            case R.id.rlItem2://我的钱包
                // A null or empty URL makes the click do nothing. Any exception while building the
                // URL or starting the web view is printed and dropped.
                String walletUrl = PrefManager.getPrefString("pref_key_wallet_url", null);
                if (!StringUtil.isEmptyString(walletUrl)) {
                    try {
                        WebViewActivity.startThisActivity(this, "司机钱包", UrlHttpUtils.addCommond(walletUrl));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.rlItem4://设置
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    /**
     * 是否有行程
     *
     * @param hasData
     */
    private void showLayoutByHasData(boolean hasData) {
        // The two layouts are always set to opposite visibilities, so exactly one of them is
        // shown.
        noLineLayout.setVisibility(hasData ? View.GONE : View.VISIBLE);
        hasLineLayout.setVisibility(hasData ? View.VISIBLE : View.GONE);
    }

    /**
     * 我的行程
     *
     * @param listSize
     */
    private void showItem1Label(int listSize) {
        // With zero lines the label is hidden, but its text is still reset to a zero count, so a
        // stale number never shows later.
        if (listSize > 0) {
            showLayoutByHasData(true);
            tvItem1Label.setVisibility(View.VISIBLE);//显示标识
            tvItem1Label.setText(listSize + "个排班");
        } else {
            showLayoutByHasData(false);
            tvItem1Label.setVisibility(View.GONE);//是否显示新消息
            tvItem1Label.setText("0个排班");//显示新消息个数
        }
    }

    /**
     * 第二项是否显示提示
     *
     * @param isShow
     */
    private void showItem2Label(boolean isShow) {
        tvItem2Label.setVisibility(isShow ? View.VISIBLE : View.GONE);//是否显示
    }

    /**
     * 第三项是否显示提示
     *
     * @param isShow
     */
    private void showItem3Label(boolean isShow) {
        tvItem3Label.setVisibility(isShow ? View.VISIBLE : View.GONE);//是否显示新消息
    }


    /**
     * 显示没有线路查询时的动画界面
     */
    private void showNoLineLoadingLayout() {
        // Hides the no-line view while the request runs. It comes back only through
        // showItem1Label after a response.
        ivLoadingIcon.startAnimation(ra);
        noLineLayout.setVisibility(View.GONE);
        noLineLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏没有线路请求时的动画界面
     */
    private void goneNoLineLoadingLayout(String title) {
        // Only hides the loading view and sets the text. Both callers then call showItem1Label,
        // which decides whether the no-line or has-line layout becomes visible.
        ivLoadingIcon.clearAnimation();
        noLineLoadingLayout.setVisibility(View.GONE);
        tvNoLineText.setText(title);
    }

}
