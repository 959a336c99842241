/*
 * Shows a paged list of schedule orders for one tab, fetched five rows at a time through
 * UrlHttpManager, and switches between loading, content, empty and error views. initData, the
 * retry button, pull-down refresh and a STATUS_REFRESH_SCHEDULE_LIST status event all restart at
 * page 1, while pull-up asks for the page held in pageIndex. onSuccess and onFailure share
 * pageIndex and the adapter's list to decide whether to replace the rows, append to them, or only
 * show a toast. Tapping a row opens a report detail or a schedule detail screen depending on the
 * order's carStatus and date. newInstance hands out one static fragment and sets a static tab
 * value.
 */
package com.zalrelin.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.common.utils.TimeUtil;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.BaseFragment;
import com.zalrelin.entity.BusinessEventInfo;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.methods.statistics.BusinessEventHelper;
import com.zalrelin.methods.statistics.OnEventClickListener;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.AllOrderListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.activity.CompletedWorkBusOrderActivity;
import com.zalrelin.ui.activity.ReportDetailActivity;
import com.zalrelin.ui.activity.ScheduleDetailActivity;
import com.zalrelin.ui.adapter.MyScheduleAdapter;
import com.zalrelin.ui.view.PullDownRefreshLayout;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ScheduleFragment extends BaseFragment implements UrlHttpListener<String>, PullToRefreshBase.OnRefreshListener2<ListView>, PullDownRefreshLayout.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener, StatusListenerManager.StatusListener {


    /**
     * Token sent with each list request and echoed back to onSuccess and onFailure, where it
     * selects the only handled branch.
     */
    private static final int REQUEST_CURRENT_LINE_TOKEN = 0x01;

    /**
     * Rows asked for per request; each successful non-empty page advances pageIndex by one.
     */
    private static final int PAGE_SIZE = 5;

    private PullToRefreshListView listView;

    private MyScheduleAdapter adapter;


    /**
     * Bar holding the completed-orders entry; it is visible with the list and with the empty view,
     * and hidden while loading or showing an error.
     */
    private View rlCompletedWorkBusOrderLayout;

    private TextView tvCompletedWorkBusOrder;


    private PullDownRefreshLayout pullDownLayout;


    private View errorLayout;

    private View loadingLayout;

    private View noDataLayout;

    private TextView errorTextView;

    private AnimationDrawable loadingAnim;

    //当前页码
    private int pageIndex = 1;


    //开始日期
    private String startDate = null;


    /**
     * newInstance returns this single shared object rather than a new fragment, so every caller
     * gets the same list and view state.
     */
    private static ScheduleFragment scheduleFragment = new ScheduleFragment();

    /**
     * Tab sent with every list request; because it is static, the latest newInstance call sets it
     * for the shared fragment, and it stays 2 if newInstance is never called.
     */
    private static int tab = 2;

    public static ScheduleFragment newInstance(int index) {
        tab = index;
        return scheduleFragment;
    }


    @Override

    protected View initView(LayoutInflater inflater) {
        // Views are bound and listeners wired before initData, because initData immediately
        // toggles the loading views and fires the request; the fragment then registers for status
        // broadcasts so changed can reload it.
        View rootView = inflater.inflate(R.layout.fragment_schedule, null);
        findView(rootView);
        initData();
        StatusListenerManager.getInstance().addListener(this);
        return rootView;
    }

    private void findView(View rootView) {
        listView =  rootView.findViewById(R.id.listView);

        // startDate is never assigned in this class, so the list takes the PULL_FROM_END branch
        // and pull-up loads further pages; a non-empty startDate would turn list pulling off.
        if (!StringUtil.isEmptyString(startDate)) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {

            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }


        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        // The adapter starts with no list; onSuccess fills it through refreshList.
        adapter = new MyScheduleAdapter(getActivity(), null, MyScheduleAdapter.TYPE_MY_SCHEDULE);
        listView.setAdapter(adapter);
        pullDownLayout = rootView.findViewById(R.id.pullDownLayout);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        noDataLayout = rootView.findViewById(R.id.noDataLayout);

        errorTextView = rootView.findViewById(R.id.errorTextView);

        rlCompletedWorkBusOrderLayout = rootView.findViewById(R.id.rlCompletedWorkBusOrderLayout);

        tvCompletedWorkBusOrder = rootView.findViewById(R.id.tvCompletedWorkBusOrder);


        ImageView loadingImageView = rootView.findViewById(R.id.loadingImageView);
        // The loading image's drawable must be an AnimationDrawable or this cast fails; the show
        // methods start and stop it.
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();

        pullDownLayout.setOnPullDownListener(this);
        pullDownLayout.setPullDownRefresh(true);


        rootView.findViewById(R.id.retryBtn).setOnClickListener(this);

        // The click goes through OnEventClickListener, which is given an event key and this
        // fragment; onClick below handles the tvCompletedWorkBusOrder id.
        tvCompletedWorkBusOrder.setOnClickListener(new OnEventClickListener("ywcpbdj", this));

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected void initData() {
        // Reset to the first page so the next success replaces the adapter list instead of
        // appending to it.
        pageIndex = 1;

        showLoadingLayout();
        requestScheduleList();
    }

    /**
     * 请求调度列表数据
     * 设置分页
     */
    private void requestScheduleList() {


        // Asks for page pageIndex of size PAGE_SIZE for the current tab; the reply arrives in
        // onSuccess or onFailure with REQUEST_CURRENT_LINE_TOKEN. Example: after two loaded pages
        // pageIndex is 3, so page 3 of size 5 is requested.
        UrlHttpManager.getInstance().getMyScheduleListByTab(this,
                tab, pageIndex,
                PAGE_SIZE, REQUEST_CURRENT_LINE_TOKEN);
    }


    public void showContentLayout() {
        // Pull-down is turned back on and aimed at the list now that the list is the visible view.
        pullDownLayout.setPullDownRefresh(true);
        pullDownLayout.setContentLayout(listView);
        listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        rlCompletedWorkBusOrderLayout.setVisibility(View.VISIBLE);
        loadingAnim.stop();
    }

    public void showLoadingLayout() {
        pullDownLayout.setPullDownRefresh(false);
        loadingLayout.setVisibility(View.VISIBLE);
        // The animation start is posted to the view's queue so it runs after the current layout
        // work rather than inside this call.
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingAnim.start();
            }
        });
        errorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        rlCompletedWorkBusOrderLayout.setVisibility(View.GONE);
    }

    public void showErrorLayout(String errorStr) {
        pullDownLayout.setPullDownRefresh(true);
        // The error view becomes the pull-down target, so the gesture applies to it while the list
        // is hidden.
        pullDownLayout.setContentLayout(errorLayout);
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        rlCompletedWorkBusOrderLayout.setVisibility(View.GONE);
        // A null or empty message falls back to the default_error_str resource.
        if (StringUtil.isEmptyString(errorStr)) {
            errorStr = getResources().getString(R.string.default_error_str);
        }
        errorTextView.setText(errorStr);
        loadingAnim.stop();
    }

    public void showNoDataLayout() {
        pullDownLayout.setPullDownRefresh(true);
        noDataLayout.setVisibility(View.VISIBLE);
        loadingAnim.stop();
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        rlCompletedWorkBusOrderLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onSuccess(ResultData result, int taskId, int requestToken) {
        // Replies that arrive after the fragment has left its activity are dropped, since the show
        // methods need resources and live views.
        if (getActivity() == null) {
            return;
        }
        switch (requestToken) {
            case REQUEST_CURRENT_LINE_TOKEN:
                if (result.isSuccess()) {
                    showContentLayout();
                    // A null parser leaves the content layout shown without touching the adapter.
                    AllOrderListParser p = (AllOrderListParser) result.inflater();
                    if (p != null) {
                        if (p.orderList != null && p.orderList.size() > 0) {
                            List<MyOrderInfo> currentList = adapter.getList();
                            // Page 1 replaces the adapter list and later pages are appended to it.
                            // Example: at pageIndex 2 with 5 rows shown, 5 new rows give 10 rows
                            // and pageIndex becomes 3.
                            if (pageIndex > 1) {
                                if (currentList == null) {
                                    currentList = new ArrayList<>();
                                }
                                currentList.addAll(p.orderList);
                            } else {
                                currentList = p.orderList;
                            }
                            adapter.refreshList(currentList);

                            //记录页码
                            pageIndex++;
                        } else {
                            // An empty first page shows the empty view; an empty later page keeps
                            // the loaded rows and only shows a no-more-data toast.
                            if (pageIndex == 1) {
                                showNoDataLayout();
                            } else {
                                ToastUtil.showShort("无更多数据~");
                            }

                        }

                    }


                } else {
                    // Code 2105 is handled exactly like an empty list: the empty view on page 1,
                    // otherwise the toast.
                    if (result.code == 2105) {
                        if (pageIndex == 1) {
                            showNoDataLayout();
                        } else {
                            ToastUtil.showShort("无更多数据~");
                        }
                    } else {
                        String errorMsg = result.getMsg();

                        if (StringUtil.isEmptyString(errorMsg)) {
                            errorMsg = "";
                        }

                        // Example: code 500 with an empty message shows "[错误码:500]" with nothing
                        // after it.
                        showErrorLayout("[错误码:" + result.code + "]" + errorMsg);
                    }


                }
                break;
        }


        // Both refresh indicators are stopped after every reply, whatever the outcome.
        pullDownLayout.onStopPullDownRefresh();
        listView.onRefreshComplete();

    }

    @Override
    public void onFailure(int statusCode, String error, int taskId, int requestToken) {
        if (getActivity() == null) {
            return;
        }

        switch (requestToken) {
            case REQUEST_CURRENT_LINE_TOKEN:
                // On page 1 nothing is loaded to keep, so the error view replaces the screen; on
                // later pages the list stays and only a toast reports the failure. A status code
                // of 0 is reported as a network error.
                if (pageIndex == 1) {
                    if (statusCode == 0) {
                        showErrorLayout("网络错误\n" + error);
                    } else {
                        showErrorLayout("[错误码:" + statusCode + "]获取线路时发生错误，请稍候重试\n" + error);
                    }
                } else {
                    if (statusCode == 0) {
                        ToastUtil.showShort("网络错误\n" + error);
                    } else {
                        ToastUtil.showShort("[错误码:" + statusCode + "]获取线路时发生错误，请稍候重试\n" + error);
                    }
                }

                pullDownLayout.onStopPullDownRefresh();
                listView.onRefreshComplete();

                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void pullDownRefresh() {
        // Restarts from page 1 without the loading view, so the current list stays visible until
        // the reply replaces it.
        pageIndex = 1;
        requestScheduleList();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // pageIndex already points past the last loaded page, so this fetches the next one without
        // resetting.
        requestScheduleList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        List<MyOrderInfo> dataList = adapter.getList();
        if (dataList != null) {
            // The list view's header rows are subtracted so that position maps to an adapter
            // index; for example, with one header, position 1 is item 0.
            MyOrderInfo info = dataList.get(position - listView.getRefreshableView().getHeaderViewsCount());


            // carStatus 3 opens the report detail with the line id and the start date formatted as
            // yyyy-MM-dd and records an event; any other status opens the schedule detail only
            // when startDate is today, and otherwise shows a toast that departure time has not
            // been reached.
            if (info.carStatus == 3) {
                //跳转到上报详情
                ReportDetailActivity.startThisActivity(getActivity(), info, info.togLineId + "", TimeUtil.dateFormatToString(info.startDate, "yyyy-MM-dd"));

                BusinessEventInfo eventInfo = new BusinessEventInfo("fsxqdj", BusinessEventInfo.TRIGGER_EVENT);
                BusinessEventHelper.getInstance().saveEventInfo(eventInfo);

            } else {
                //跳转到调度详情
                if (TimeUtil.isToday(info.startDate)) {
                    ScheduleDetailActivity.startThisActivity(getActivity(), info, false);

                } else {
                    ToastUtil.showShort("尚未到发车时间");

                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCompletedWorkBusOrder:

                CompletedWorkBusOrderActivity.startThisActivity(getContext());


                break;
            case R.id.retryBtn:

                // Retry restarts at page 1 behind the full loading view.
                pageIndex = 1;

                showLoadingLayout();
                requestScheduleList();
                break;
        }
    }

    @Override
    public void changed(int tag, Object obj) {
        // Only the STATUS_REFRESH_SCHEDULE_LIST tag triggers a full reload; other tags are
        // ignored.
        if (tag == Global.STATUS_REFRESH_SCHEDULE_LIST) {
            initData();
        }
    }
}
