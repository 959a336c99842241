/*
 * Shows the logged-in driver's lines for today in a pull-to-refresh list, switching between
 * loading, content, empty and error views. On setup the list is first filled from a per-driver
 * file cache. A Handler message then requests today's lines from the network and reposts itself
 * every three minutes while a driver is logged in; pausing or hiding the fragment removes the
 * pending message, and resuming or showing it starts the loop again. A successful response is
 * sorted, shown and written back to the cache, and each line's quick-pay URL and trip id are
 * stored in preferences. A push flag and line id, set through newInstance or a PushLineChatEvent,
 * make the next successful load open that line's schedule detail once.
 */
package com.zalrelin.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.common.data.PrefManager;
import com.zalrelin.GApp;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.BaseFragment;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.event.PushLineChatEvent;
import com.zalrelin.methods.LineHelper;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.DayLineListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.activity.LoginActivity;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.ui.activity.ReportDetailActivity;
import com.zalrelin.ui.activity.ScheduleDetailActivity;
import com.zalrelin.ui.adapter.TodayScheduleAdapter;
import com.zalrelin.ui.view.PullDownRefreshLayout;
import com.zalrelin.utils.CacheFileUtil;
import com.zalrelin.utils.MyOrderInfoStatusCompator;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.TimeUtil;
import com.zalrelin.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 对应于主页面里面的左边Tab里面的Fragment
 */
public class MainLeftWorkBusFragment extends BaseFragment implements PullDownRefreshLayout.OnPullDownListener, View.OnClickListener, AdapterView.OnItemClickListener, UrlHttpListener<String>, StatusListenerManager.StatusListener {
    /**
     * Token passed with the day-line request and checked in onSuccess and onFailure to route the
     * response.
     */
    private static final int REQUEST_CURRENT_LINE_TOKEN = 1;
    /**
     * Request code for the login screen started by initData, matched again in onActivityResult.
     */
    private static final int ACTIVITY_RESULT_LOGIN = 2;
    /**
     * Message code that drives the periodic refresh loop in mHandler.
     */
    private static final int HANDLER_REFRESH_VALID_LINE_LIST = 4;


    /**
     * Static, so a value set by newInstance or onEvent is shared by every instance. It is reset to
     * false after the next successful load.
     */
    private static boolean isPush = false;
    /**
     * Line id to open after a push. 0 means there is no target, which onSuccess checks before
     * searching.
     */
    private static long pushLineId = 0;
    private View rootView;

    private TextView errorTextView,tvMainNoDataTextViewCall;
    private View errorLayout, loadingLayout ,noDataLayout;
    private AnimationDrawable loadingAnim;
    private ListView listView;
    private View retryBtn;
    private PullDownRefreshLayout pullDownLayout;
    private TodayScheduleAdapter mAdapter;

    /**
     * Built without a Looper argument, so messages run on the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REFRESH_VALID_LINE_LIST:
                    // The request is made and rescheduled only while a driver is logged in, so
                    // after logout the loop stops at the next tick.
                    if(GApp.instance().getDriverInfo() != null){
                        requestCurrentLine();
                        // Removing before re-sending leaves at most one delayed tick pending, even
                        // when resume, retry or an event has already sent an immediate one.
                        mHandler.removeMessages(HANDLER_REFRESH_VALID_LINE_LIST);
                        // 每3分钟刷新一次
                        mHandler.sendEmptyMessageDelayed(HANDLER_REFRESH_VALID_LINE_LIST, 180000L);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 用来提供创建对象的实例
     */
    public static MainLeftWorkBusFragment newInstance(boolean isPush2Chat, long pushLineId2) {
        MainLeftWorkBusFragment instance = new MainLeftWorkBusFragment();
        // Writes the static fields rather than fragment arguments, so the values apply to
        // whichever instance loads next.
        isPush = isPush2Chat ;
        pushLineId = pushLineId2 ;
        return instance;
    }


    @Override
    protected View initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_main_left_work_bus, null);
        // Both registrations are undone in onDestroy. changed() and onEvent only run while they
        // are in place.
        StatusListenerManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);

        findView();
        // Must follow findView, because initData switches layouts and uses the adapter straight
        // away.
        initData();

        return rootView;
    }


    private void findView() {

        pullDownLayout = (PullDownRefreshLayout) rootView.findViewById(R.id.pullDownLayout);
        listView = (ListView) rootView.findViewById(R.id.listView);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        noDataLayout = rootView.findViewById(R.id.noMainDataLayout);

        errorTextView = (TextView) rootView.findViewById(R.id.errorTextView);
        retryBtn = rootView.findViewById(R.id.retryBtn);
        tvMainNoDataTextViewCall = (TextView)rootView.findViewById(R.id.tvMainNoDataTextViewCall);
        // Underlining the paint makes the call text look like a link.
        tvMainNoDataTextViewCall.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvMainNoDataTextViewCall.getPaint().setAntiAlias(true);//抗锯齿
        tvMainNoDataTextViewCall.setFocusable(true);

        ImageView loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        // The cast needs the layout's loading image to hold an AnimationDrawable.
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();

        // The adapter starts with a null list, which is why onItemClick and isLineTripRunning
        // check the list for null.
        mAdapter = new TodayScheduleAdapter(getContext(), null);
        listView.setAdapter(mAdapter);

        pullDownLayout.setPullDownRefresh(true);
        pullDownLayout.setOnPullDownListener(this);
        retryBtn.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        tvMainNoDataTextViewCall.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // With no driver, the login screen opens, and onActivityResult restarts loading if a
        // driver exists on return.
        if (GApp.instance().getDriverInfo() == null) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, ACTIVITY_RESULT_LOGIN);
            showNoDataLayout();
            ToastUtil.showShort("未登录，请重新登录");
            return;
        }

        showLoadingLayout();
        // The cached list is shown before the network answers. An empty cache leaves the loading
        // view in place until the response arrives.
        CacheFileUtil.getCache(getCacheCurrentLineKey(), new CacheFileUtil.CacheListener() {
            @Override
            public void onGetCache(String cacheStr) {
                if (!TextUtils.isEmpty(cacheStr)) {
                    showContentLayout();
                    DayLineListParser parser = new DayLineListParser();
                    parser.parser(cacheStr);
                    setData(parser.orderList);
                }
            }
        });
        mHandler.removeCallbacksAndMessages(HANDLER_REFRESH_VALID_LINE_LIST);
        // The first tick requests at once and schedules the next one 180000 ms (three minutes)
        // later.
        mHandler.sendEmptyMessage(HANDLER_REFRESH_VALID_LINE_LIST);
    }


    /**
     * 请求当天线路
     */
    private void requestCurrentLine() {
        // The start and end dates are the same "yyyy-MM-dd" string for the current day, so only
        // today's lines are asked for.
        String currentDateStr = TimeUtil.dateFormatToString(new Date(), "yyyy-MM-dd");
        UrlHttpManager.getInstance().getDayLineList(this, currentDateStr,currentDateStr, REQUEST_CURRENT_LINE_TOKEN);
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is hidden or shown does not get its own onPause or onResume, so
        // visibility changes are forwarded to them to stop and restart polling.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (GApp.instance().getDriverInfo() != null) {
            // Clears anything pending before the immediate tick, so resuming does not run two
            // loops.
            mHandler.removeCallbacksAndMessages(HANDLER_REFRESH_VALID_LINE_LIST);
            mHandler.sendEmptyMessage(HANDLER_REFRESH_VALID_LINE_LIST);
        }else{
            showErrorLayout("未登录，请重新登录");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only stops future ticks. A request already sent still calls onSuccess or onFailure.
        mHandler.removeMessages(HANDLER_REFRESH_VALID_LINE_LIST);
    }

    private void setData(List<MyOrderInfo> orderList) {
        if (orderList != null && orderList.size() > 0) {
            // Sorts the parser's list in place with MyOrderInfoStatusCompator. The push search in
            // onSuccess and isLineTripRunning both read this sorted order from the adapter.
            Collections.sort(orderList, new MyOrderInfoStatusCompator());
            mAdapter.refreshList(orderList);
        }else{
            // A null or empty result replaces the adapter contents with an empty list, so stale
            // rows are not kept behind the empty view.
            mAdapter.refreshList(new ArrayList<MyOrderInfo>());
            showNoDataLayout();
        }
    }

    private String getCacheCurrentLineKey() {
        DriverInfo driverInfo = GApp.instance().getDriverInfo();
        // With no driver, the key is built from an empty id.
        String driverId = "";
        if (driverInfo != null) {
            driverId = driverInfo.driverId + "";
        }
        return LineHelper.getCacheCurrentLineKey(driverId);
    }


    @Override
    public void pullDownRefresh() {
        requestCurrentLine();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retryBtn:
                refreshData();
                break;
            case R.id.tvMainNoDataTextViewCall:
                // ACTION_DIAL only opens the dialer with the number filled in. NEW_TASK lets the
                // dialer start in its own task.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        List<MyOrderInfo> list = mAdapter.getList();
        if (list != null && list.size() > 0) {
            // Header rows count toward the adapter position, so their number is subtracted to
            // index the list. With no headers the position maps directly.
            MyOrderInfo item = list.get(position - listView.getHeaderViewsCount());
            // carStatus 1 or 2 opens schedule detail, and 3 opens the report for that line id and
            // start date. Any other status does nothing.
            if (item.carStatus == 1 || item.carStatus == 2) {
                ScheduleDetailActivity.startThisActivity(getActivity(), item,isPush);
            } else if (item.carStatus == 3) {
                ReportDetailActivity.startThisActivity(getActivity(), item, item.togLineId + "", TimeUtil.dateFormatToString(item.startDate, "yyyy-MM-dd"));
            }
        }
    }

    public void showNoDataLayout() {
        // Pull refresh is turned off here. The empty view then changes only through polling, retry
        // or another caller.
        pullDownLayout.setPullDownRefresh(false);
        noDataLayout.setVisibility(View.VISIBLE);
        loadingAnim.stop();
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }


    public void showErrorLayout(String errorStr) {
        pullDownLayout.setPullDownRefresh(false);
        pullDownLayout.setContentLayout(errorLayout);
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // A null or empty message falls back to the default error string resource.
        errorStr = StringUtil.isEmptyString(errorStr) ? getResources().getString(R.string.default_error_str) : errorStr;
        errorTextView.setText(errorStr);
        loadingAnim.stop();
    }

    public void showContentLayout() {
        pullDownLayout.setPullDownRefresh(true);
        pullDownLayout.setContentLayout(listView);
        listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    public void showLoadingLayout() {
        pullDownLayout.setPullDownRefresh(false);
        loadingLayout.setVisibility(View.VISIBLE);
        // Starting the animation is posted to the view's queue, so it runs after the visibility
        // change has been applied.
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingAnim.start();
            }
        });
        errorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_RESULT_LOGIN) {
            if (GApp.instance().getDriverInfo() != null) {
                showLoadingLayout();
                // Sent without removing first. The handler's own removeMessages still keeps a
                // single delayed tick.
                mHandler.sendEmptyMessage(HANDLER_REFRESH_VALID_LINE_LIST);
                // When MainActivity hosts the fragment, it is also told to reload driver info
                // after login.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).requestDriverInfo();
                }
            } else {
                showErrorLayout("未登录，请重新登录");
            }
        }
    }


    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        if (getActivity() != null || isAdded()) {
            // Ends the pull spinner on every response, whether the request came from a pull, a
            // poll or a status change.
            pullDownLayout.onStopPullDownRefresh();
            switch (token) {
                case REQUEST_CURRENT_LINE_TOKEN:
                    if (resultData.isSuccess()) {
                        // The content view is shown before setData, which may switch to the empty
                        // view when the list is empty.
                        showContentLayout();
                        DayLineListParser parser = (DayLineListParser) resultData.inflater();
                        setData(parser.orderList);
                        if (parser.orderList != null && parser.orderList.size() > 0) {
                            for (int index = 0; index < parser.orderList.size(); index++) {
                                MyOrderInfo infoTemp = parser.orderList.get(index);
                                // Stores values for every returned line. Keys join a prefix, the
                                // start time and the line id with "|", e.g. "pref_key_trip_id|" +
                                // startTimeStr + "|" + togLineId.
                                saveQuickPayUrlToPref(infoTemp.startTimeStr, infoTemp.togLineId, infoTemp.quickPayUrl);
                                saveTripIdToPref(infoTemp.startTimeStr, infoTemp.togLineId, infoTemp.tripId);
                            }
                        }
                        // Scans the sorted adapter list for pushLineId. Every match whose
                        // carStatus is not 3 opens detail. The flag is cleared even when nothing
                        // matches, so a push affects only the first successful response.
                        if(isPush) {
                            List<MyOrderInfo> dataList = mAdapter.getList();
                            if(pushLineId != 0 && dataList!=null) {
                                for (int i = 0; i < dataList.size(); i++) {
                                    if (dataList.get(i).togLineId == pushLineId) {
                                        MyOrderInfo myOrderInfo = dataList.get(i);
                                        if(myOrderInfo.carStatus != 3) {   //行程结束的不跳转
                                            ScheduleDetailActivity.startThisActivity(getActivity(), myOrderInfo, isPush);
                                        }
                                    }
                                }
                            }
                            isPush = false;
                        }
                        // The raw data string is cached so initData can parse it again with
                        // DayLineListParser on the next start.
                        CacheFileUtil.saveCache(getCacheCurrentLineKey(), resultData.getDataStr());
                    } else {
                        // For result code 2105, the list is emptied and an empty cache is saved.
                        // The next initData then shows nothing from the cache.
                        if(resultData.code ==2105){
                            setData(null);
                            CacheFileUtil.saveCache(getCacheCurrentLineKey(), "");
                            ToastUtil.showShort(resultData.getMsg());
                        }else{
                            // Other errors replace the view only when no rows are shown, so
                            // existing rows stay visible after a failed refresh.
                            if(mAdapter.getCount() <= 0) {
                                String errorMsg = resultData.getMsg();
                                if (StringUtil.isEmptyString(errorMsg)) {
                                    errorMsg = "";
                                }
                                showErrorLayout("[错误码:" + resultData.code + "]" + errorMsg);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        pullDownLayout.onStopPullDownRefresh();
        switch (token) {
            case REQUEST_CURRENT_LINE_TOKEN:
                // Same rule as for error results: the error view appears only when the list is
                // empty.
                if(mAdapter.getCount() <= 0) {
                    showErrorLayout("[错误码:" + responseCode + "]" + "网络异常");
                }
                break;

            default:
                break;
        }
    }

    private void saveQuickPayUrlToPref(String startTimeStr, long togLineId, String quickPayUrl) {
        // With startTimeStr "08:00" and togLineId 12, the key is
        // "pref_key_quick_pay_url|08:00|12".
        final String prefKey = "pref_key_quick_pay_url|" + startTimeStr + "|" + togLineId;
        PrefManager.setPrefString(prefKey, quickPayUrl);
    }

    private void saveTripIdToPref(String startTimeStr, long togLineId, String tripId) {
        final String prefKey = "pref_key_trip_id|" + startTimeStr + "|" + togLineId;
        // The trip id goes to UserPrefManager, while the quick-pay URL goes to PrefManager.
        UserPrefManager.setPrefString(prefKey, tripId);
    }

    /**
     * 获取是否有线路在行程中
     *
     * @return true,有，false,没有
     */
    public boolean isLineTripRunning() {
        // Returns true at the first line whose carStatus is 2. It returns false when the adapter
        // or its list is missing or empty.
        boolean flag = false;
        if (mAdapter != null) {
            List<MyOrderInfo> lineList = mAdapter.getList();
            if (lineList != null) {
                for (MyOrderInfo orderInfo : lineList) {
                    if (orderInfo.carStatus == 2) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 刷新数据
     */
    public void refreshData(){
        // Shows the loading view, then triggers an immediate tick, which also schedules the next
        // one.
        showLoadingLayout();
        mHandler.sendEmptyMessage(HANDLER_REFRESH_VALID_LINE_LIST);
    }


    @Override
    public void onDestroy() {
        // Both registrations from initView are removed before super, so no status change or event
        // reaches a destroyed fragment.
        StatusListenerManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void changed(int tag, Object obj) {
        // Other tags are ignored. This request bypasses the handler, so the three-minute schedule
        // is not changed.
        if (tag == Global.STATUS_REFRESH_SCHEDULE_LIST) {
            requestCurrentLine();
        }
    }


    /**
     * greenrobot EventBus calls onEvent methods for each posted PushLineChatEvent while the
     * fragment is registered.
     */
    public void onEvent(PushLineChatEvent event){
        // Overwrites the shared push target, then restarts loading so the search in onSuccess uses
        // it.
        isPush = event.isPush;
        pushLineId = event.pushLineId;
        showLoadingLayout();
        mHandler.removeCallbacksAndMessages(HANDLER_REFRESH_VALID_LINE_LIST);
        mHandler.sendEmptyMessage(HANDLER_REFRESH_VALID_LINE_LIST);
    }
}
