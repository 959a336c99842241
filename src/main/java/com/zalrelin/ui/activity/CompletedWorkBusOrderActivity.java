/*
 * Shows completed schedule entries as a paged list from the history tab, five rows per request,
 * with responses handled by token in onSuccess and onFailure. The shared pageIndex decides how a
 * response is handled: page 1 replaces the adapter's rows or shows the empty or error layout,
 * while later pages append to the rows the adapter already holds or only show a toast. Retry and
 * pull-down go back to page 1, and pull-up loads the next page. Tapping a row opens a report or a
 * schedule detail screen, depending on the row's car status and start date.
 */
package com.zalrelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.common.utils.LogUtil;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.AllOrderListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.adapter.MyScheduleAdapter;
import com.zalrelin.ui.view.PullDownRefreshLayout;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.TimeUtil;
import com.zalrelin.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已完成排班订单
 */
public class CompletedWorkBusOrderActivity extends SecondaryActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, PullDownRefreshLayout.OnPullDownListener, AdapterView.OnItemClickListener {

    /**
     * Token attached to the list request; only responses carrying it update the list or report
     * errors.
     */
    private static final int REQUEST_CURRENT_LINE_TOKEN = 1;

    private static final int PAGE_SIZE = 5;
    private PullToRefreshListView listView;
    private MyScheduleAdapter adapter;
    /**
     * Tab value sent with every list request.
     */
    private final int HISTORY_TAB = 1;
    /**
     * The 1-based page to request next. It grows only after a non-empty page, so failures and
     * empty pages leave it unchanged.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_work_bus);
        setTitleView("已完成排班", null);

        findView();
        initData();
    }


    private View.OnClickListener clickEvent = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            LogUtil.show("click");
            switch (view.getId()) {
                case R.id.retryBtn:
                    // Going back to page 1 makes the reloaded result replace the list.
                    pageIndex = 1;
                    showLoadingLayout();
                    requestScheduleList();
                    break;

                default:
                    break;
            }
        }
    };


    private void findView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Only pull-up from the list end is enabled on this view. Pull-down comes from the base
        // layout registered below.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        setSpecialScrollView(listView);
        setPullDownRefresh(true, this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The adapter starts with no rows; they are filled in through refreshList in onSuccess.
        adapter = new MyScheduleAdapter(this, null, MyScheduleAdapter.TYPE_MY_SCHEDULE);
        listView.setAdapter(adapter);
        findViewById(R.id.retryBtn).setOnClickListener(clickEvent);
    }

    private void initData() {
        showLoadingLayout();
        requestScheduleList();
    }

    private void requestScheduleList() {
        // The response arrives later and is read against pageIndex as it stands at that moment.
        UrlHttpManager.getInstance().getMyScheduleListByTab(this, HISTORY_TAB, pageIndex, PAGE_SIZE, REQUEST_CURRENT_LINE_TOKEN);
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_CURRENT_LINE_TOKEN:
                if (resultData.isSuccess()) {
                    showContentLayout();
                    AllOrderListParser p = (AllOrderListParser) resultData.inflater();
                    // A null parser leaves the content layout showing, with the list and pageIndex
                    // unchanged.
                    if (p != null) {
                        if (p.orderList != null && p.orderList.size() > 0) {
                            // Rows are taken from the adapter, so later pages extend what is
                            // already on screen. For example, with 5 rows shown and 2 arriving on
                            // page 2, 7 rows go back into refreshList.
                            List<MyOrderInfo> currentList = adapter.getList();
                            if (pageIndex > 1) {
                                if (currentList == null) {
                                    currentList = new ArrayList<>();
                                }
                                currentList.addAll(p.orderList);
                            } else {
                                // Page 1 drops earlier rows and uses the parsed list directly.
                                currentList = p.orderList;
                            }
                            adapter.refreshList(currentList);
                            // pageIndex advances only after rows are shown, so the next pull-up
                            // asks for the following page.
                            pageIndex++;
                        } else {
                            if (pageIndex == 1) {
                                showNoDataLayout();
                            } else {
                                ToastUtil.showShort("无更多数据~");
                            }
                        }
                    }
                } else {
                    // A code of 2105 is handled like an empty page, not as an error.
                    if (resultData.code == 2105) {
                        if (pageIndex == 1) {
                            showNoDataLayout();
                        } else {
                            ToastUtil.showShort("无更多数据~");
                        }
                    } else {
                        String errorMsg = resultData.getMsg();
                        if (StringUtil.isEmptyString(errorMsg)) {
                            errorMsg = "";
                        }
                        showErrorLayout("[错误码:" + resultData.code + "]" + errorMsg);
                    }
                }
                break;
        }
        // The pull indicators stop after every success callback, whatever the token.
        onStopPullDownRefresh();
        listView.onRefreshComplete();
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case REQUEST_CURRENT_LINE_TOKEN:
                // A first-page failure replaces the screen with the error layout. Later failures
                // only show a toast, so the loaded rows stay. A response code of 0 is worded as a
                // network error.
                if (pageIndex == 1) {
                    if (responseCode == 0) {
                        showErrorLayout("网络错误\n" + errorDesc);
                    } else {
                        showErrorLayout("[错误码:" + responseCode + "]获取线路时发生错误，请稍候重试\n" + errorDesc);
                    }
                } else {
                    if (responseCode == 0) {
                        ToastUtil.showShort("网络错误\n" + errorDesc);
                    } else {
                        ToastUtil.showShort("[错误码:" + responseCode + "]获取线路时发生错误，请稍候重试\n" + errorDesc);
                    }
                }
                onStopPullDownRefresh();
                listView.onRefreshComplete();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        List<MyOrderInfo> dataList = adapter.getList();
        if (dataList != null) {
            // Subtracting the inner ListView's header count turns the list position into an index
            // into the adapter's data.
            MyOrderInfo info = dataList.get(position - listView.getRefreshableView().getHeaderViewsCount());
            // Status 3 opens the report detail, passing the line id as a string and the start date
            // formatted as yyyy-MM-dd. Otherwise, only a schedule that starts today opens its
            // detail screen. Any other date only shows a toast saying it is not yet departure
            // time.
            if (info.carStatus == 3) {
                ReportDetailActivity.startThisActivity(this, info, info.togLineId + "", TimeUtil.dateFormatToString(info.startDate, "yyyy-MM-dd"));
            } else if (TimeUtil.isToday(info.startDate)) {
                ScheduleDetailActivity.startThisActivity(this, info, false);
            } else {
                ToastUtil.showShort("尚未到发车时间");
            }
        }
    }

    @Override
    public void pullDownRefresh() {
        // Reset to page 1 so the fresh result replaces the list.
        pageIndex = 1;
        requestScheduleList();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // pageIndex is not reset here, so this call loads the next page, just as pull-up does.
        requestScheduleList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestScheduleList();
    }

    public static void startThisActivity(Context context) {
        Intent intent = new Intent(context, CompletedWorkBusOrderActivity.class);
        context.startActivity(intent);
    }

}
