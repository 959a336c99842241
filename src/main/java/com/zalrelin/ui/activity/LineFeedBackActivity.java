/*
 * Lists the user's line schedules so that one can be picked for feedback. onCreate shows the
 * loading layout and requests the list. onSuccess sorts the returned orders with
 * MyOrderInfoCompator, then shows them in a MyScheduleAdapter or the no-data layout. Tapping a row
 * opens FeedBackActivity for that order.
 */
package com.zalrelin.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.AllOrderListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.adapter.MyScheduleAdapter;
import com.zalrelin.utils.MyOrderInfoCompator;

import java.util.Collections;
import java.util.List;

/**
 * 线路反馈
 *
 */
public class LineFeedBackActivity extends SecondaryActivity implements AdapterView.OnItemClickListener {

	private MyScheduleAdapter mAdapter;
	private ListView listView;
	private final int TOKEN_DAY_LINE_LIST = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("线路优化", null);
		setContentView(R.layout.activity_line_feed_back);
		showLoadingLayout();
		findView();
		initData();
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.listView);

		// The adapter starts with a null list; rows are added through refreshList once the request
		// succeeds.
		mAdapter = new MyScheduleAdapter(this, null, MyScheduleAdapter.TYPE_LINE_FEED_BACK);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		requestMyScheduleList();
	}

	private void requestMyScheduleList() {
		// Requests the list with fixed arguments; the reply is matched in onSuccess by
		// TOKEN_DAY_LINE_LIST.
		UrlHttpManager.getInstance().getMyScheduleListByTab(this, 3, 1, 20, TOKEN_DAY_LINE_LIST);
	}

	/**
	 * Goes back to the loading layout and sends the same request again.
	 */
	@Override
	public void onRetryClick() {
		showLoadingLayout();
		requestMyScheduleList();
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		switch (token) {
		case TOKEN_DAY_LINE_LIST:
			if (resultData.isSuccess()) {
				AllOrderListParser ap = (AllOrderListParser) resultData.inflater();
				List<MyOrderInfo> lineList = ap.orderList;
				// A null or empty list shows the no-data layout instead of an empty list.
				if (lineList != null && lineList.size() > 0) {
					Collections.sort(lineList, new MyOrderInfoCompator());
					showContentLayout();
					mAdapter.refreshList(lineList);
				} else {
					showNoDataLayout();
				}
			} else {
				// The error text is the server message followed by the code in brackets, for
				// example "msg[500]".
				setErrorLayoutTextView(resultData.getMsg() + "[" + resultData.code + "]");
				showErrorLayout();
			}
			break;
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
		setErrorLayoutTextView("网络异常[" + responseCode + "]");
		showErrorLayout();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header views, so these are subtracted to index the adapter's
		// list; with no headers the position is used as is.
		MyOrderInfo myOrderInfo = mAdapter.getList().get(position - listView.getHeaderViewsCount());
		if (myOrderInfo != null) {
			FeedBackActivity.startThisActivity(this, myOrderInfo);
		}
	}
}
