/*
 * Shows completed car rental orders as a paged list, five rows per request, with results returned
 * to onSuccess or onFailure and matched by token. The shared pageIndex decides how a response is
 * handled: page 1 replaces the list or shows the empty or error layout, while later pages append
 * to currentList or only show a toast. The retry button and the base-class pull-down refresh go
 * back to page 1, and pull-up asks for the next page. Tapping a row opens that order's detail page
 * in WebViewActivity.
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
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.CarRentalOrderInfo;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.UrlHttpUtils;
import com.zalrelin.network.parser.CarRentalOrderListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.adapter.CarRentalAdapter;
import com.zalrelin.ui.view.PullDownRefreshLayout;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已完成包车订单
 */
public class CompletedCarRentalOrderActivity extends SecondaryActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, PullDownRefreshLayout.OnPullDownListener, AdapterView.OnItemClickListener {

    /**
     * Token sent with each list request; onSuccess and onFailure only handle the list for
     * responses carrying it.
     */
    private static final int REQUEST_CAR_RENTAL_TOKEN = 1;

    private static final int PAGE_SIZE = 5;
    private PullToRefreshListView listView;
    private CarRentalAdapter adapter;
    /**
     * The 1-based page to request next. It advances only after a non-empty page arrives, so an
     * empty or failed load asks for the same page again. Example: loads of 5 and then 3 rows leave
     * it at 3.
     */
    private int pageIndex = 1;
    /**
     * The rows gathered so far across pages. Page 1 replaces it with the parsed list, and later
     * pages append to it.
     */
    private List<CarRentalOrderInfo> currentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_car_rental);
        setTitleView("已完成订单", null);
        findView();
        initData();
    }

    private void findView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Only pull-up from the list end is enabled on this view. Pull-down comes from the base
        // layout, which is registered below with this class as its listener.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        setSpecialScrollView(listView);
        setPullDownRefresh(true, this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        adapter = new CarRentalAdapter(this, null);
        listView.setAdapter(adapter);
        // The retry button on the error layout reloads from page 1 through clickEvent.
        findViewById(R.id.retryBtn).setOnClickListener(clickEvent);
        setNoDataLayoutTextView("您暂无已完成订单");
    }

    private void initData() {
        showLoadingLayout();
        requestMyCarRentalOrder();
    }

    private void requestMyCarRentalOrder() {
        // The result arrives later in onSuccess or onFailure, which read pageIndex as it stands at
        // that moment.
        UrlHttpManager.getInstance().getCarRentalOrderList(this, 2, pageIndex, PAGE_SIZE, REQUEST_CAR_RENTAL_TOKEN);
    }

    private View.OnClickListener clickEvent = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.retryBtn:
                    // Going back to page 1 makes the next success replace the list instead of
                    // appending to it.
                    pageIndex = 1;
                    showLoadingLayout();
                    requestMyCarRentalOrder();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onRetryClick() {
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_CAR_RENTAL_TOKEN:
                if (resultData.isSuccess()) {
                    showContentLayout();
                    CarRentalOrderListParser carRentalOrderListParser = (CarRentalOrderListParser) resultData.inflater();
                    // A null or empty list means no rows: page 1 shows the no-data layout, and
                    // later pages show a "no more" toast.
                    if (carRentalOrderListParser.carRentalOrderList != null && carRentalOrderListParser.carRentalOrderList.size() > 0) {
                        if (pageIndex > 1) {
                            if (currentList == null) {
                                currentList = new ArrayList<>();
                            }
                            currentList.addAll(carRentalOrderListParser.carRentalOrderList);
                        } else {
                            currentList = carRentalOrderListParser.carRentalOrderList;
                        }
                        adapter.refreshList(currentList);
                        // pageIndex advances only here, so the next pull-up asks for the page
                        // after the one just shown.
                        pageIndex++;
                    } else {
                        if (pageIndex == 1) {
                            showNoDataLayout();
                        } else {
                            ToastUtil.showShort("无更多数据~");
                        }
                    }
                } else {
                    // A result code of 2105 is handled like an empty page, not as an error.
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
            default:
                break;
        }
        // Both refresh indicators stop after every success callback, whatever the token.
        onStopPullDownRefresh();
        listView.onRefreshComplete();
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case REQUEST_CAR_RENTAL_TOKEN:
                // Page 1 has no rows to keep, so the full error layout replaces the screen. Later
                // pages only show a toast, so the loaded rows stay visible. A response code of 0
                // is worded as a network error.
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
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        List<CarRentalOrderInfo> dataList = adapter.getList();
        if (dataList != null) {
            // The list position counts the inner ListView's header views, so they are subtracted
            // first. For example, with one header, position 1 maps to row 0.
            CarRentalOrderInfo info = dataList.get(position - listView.getRefreshableView().getHeaderViewsCount());
            String carRentalDetailUrl = UrlHttpUtils.addCommond("http://driver.example/src/line_detail.html");
            // The order id is appended as one more query parameter after the ones added by
            // addCommond.
            carRentalDetailUrl = carRentalDetailUrl + "&" + "order_id=" + info.orderId;
            WebViewActivity.startThisActivity(this, "订单详情", carRentalDetailUrl);
        }
    }

    @Override
    public void pullDownRefresh() {
        pageIndex = 1;
        requestMyCarRentalOrder();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // pageIndex is not reset here, so this call requests the next page, just as pull-up does.
        requestMyCarRentalOrder();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestMyCarRentalOrder();
    }

    public static void startThisActivity(Context context) {
        Intent intent = new Intent(context, CompletedCarRentalOrderActivity.class);
        context.startActivity(intent);
    }

}
