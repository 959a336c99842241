/*
 * Shows the logged-in driver's car rental orders as a paged list, loading pages of PAGE_SIZE
 * orders through UrlHttpManager and switching between loading, content, empty and error views. A
 * request can start from initView via initData, a pull-down refresh, a pull-up for more, a return
 * from login or order detail, an EventBus CarRentalRefreshEvent or a StatusListenerManager status
 * change. Responses are handled in onSuccess or onFailure, matched by request token. pageIndex is
 * the shared state: a fresh load resets it to 1, only a non-empty page advances it, and it decides
 * whether results replace or extend currentList. Listener and EventBus registration made in
 * initView is undone in onDestroy.
 */
package com.zalrelin.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrelin.GApp;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.BaseFragment;
import com.zalrelin.entity.CarRentalOrderInfo;
import com.zalrelin.event.CarRentalRefreshEvent;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.UrlHttpUtils;
import com.zalrelin.network.parser.CarRentalOrderListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.activity.CompletedCarRentalOrderActivity;
import com.zalrelin.ui.activity.LoginActivity;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.ui.activity.MyOrderActivity;
import com.zalrelin.ui.activity.WebViewActivity;
import com.zalrelin.ui.adapter.CarRentalAdapter;
import com.zalrelin.ui.view.PullDownRefreshLayout;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainRightCarRentalFragment extends BaseFragment 
		implements PullDownRefreshLayout.OnPullDownListener, View.OnClickListener, AdapterView.OnItemClickListener, UrlHttpListener<String>, StatusListenerManager.StatusListener, PullToRefreshBase.OnRefreshListener2{

	/**
	 * Page size sent with every order-list request.
	 */
	private final static int PAGE_SIZE = 5;//每页显示的条目
	/**
	 * Token sent with the order-list request and matched in onSuccess and onFailure to recognise
	 * its response.
	 */
	private final static int REQUEST_CAR_RENTAL_ORDER_TOKEN = 1;
	/**
	 * Request codes that let onActivityResult tell a return from login apart from a return from
	 * the order detail page.
	 */
	private final static int ACTIVITY_RESULT_LOGIN = 2;
	private final int REQUEST_CODE_CAR_RENTAL_DETAIL = 6;
	private int carRentalOrderNumber;
	/**
	 * One-based page to request next. It is set back to 1 for a fresh load and raised in onSuccess
	 * after each non-empty page.
	 */
	private int pageIndex = 1;
	/**
	 * Must be set through setBottomLayoutEnable before initView runs, because findView reads it
	 * once for the bottom bar's first visibility. The show methods check it again afterwards.
	 */
	private boolean isBottomLayoutEnable = true;
	/**
	 * Only refreshData checks and sets this flag, and any response clears it, so refreshData calls
	 * made while its request is pending are dropped.
	 */
	private boolean isRefreshing = false;
	private View rootView;
	private PullDownRefreshLayout pullDownLayout;
	private PullToRefreshListView listView;
	private View errorLayout;
	private View loadingLayout;
	private View noDataLayout;
	private TextView errorTextView;
	private AnimationDrawable loadingAnim;
	private View rlRentCarLayout;
	private TextView tvCarRentalOrder;
	private View retryBtn;
	private TextView noDataTextView;
	private CarRentalAdapter mAdapter;
	/**
	 * Orders shown so far. The first page replaces it and later pages are appended to it.
	 */
	private List<CarRentalOrderInfo> currentList;

	
	public MainRightCarRentalFragment() {

	}
	
	public static MainRightCarRentalFragment newInstance(){
		return new MainRightCarRentalFragment();
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.fragment_main_right_car_rental, null);
		// Both registrations are removed in onDestroy.
		StatusListenerManager.getInstance().addListener(this);
		EventBus.getDefault().register(this);
		findView();
		initData();
		return rootView;
	}


	private void findView(){
		pullDownLayout = (PullDownRefreshLayout)rootView.findViewById(R.id.pullDownLayout);
		listView = (PullToRefreshListView)rootView.findViewById(R.id.listView);
		// The list's own pull gesture only loads the next page. Pull-down refresh is handled by
		// pullDownLayout.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);
		
		errorLayout = rootView.findViewById(R.id.errorLayout);
		loadingLayout = rootView.findViewById(R.id.loadingLayout);
		noDataLayout = rootView.findViewById(R.id.noDataLayout);
		errorTextView = (TextView)rootView.findViewById(R.id.errorTextView);
		retryBtn = rootView.findViewById(R.id.retryBtn);
		noDataTextView = (TextView)noDataLayout.findViewById(R.id.noDataTextView);
		noDataTextView.setText("暂无包车订单，如有新单我们将第一时间通知您！");
		rlRentCarLayout = rootView.findViewById(R.id.rlRentCarLayout);
		rlRentCarLayout.setVisibility(isBottomLayoutEnable ? View.VISIBLE : View.GONE);
		
		tvCarRentalOrder = (TextView)rootView.findViewById(R.id.tvCarRentalOrder);

		ImageView loadingImageView = (ImageView)rootView.findViewById(R.id.loadingImageView);
		// The image's drawable must be an AnimationDrawable, or this cast throws.
		loadingAnim = (AnimationDrawable)loadingImageView.getDrawable();
		
		// Starts with no data. onSuccess fills it through refreshList.
		mAdapter = new CarRentalAdapter(getContext(), null);
		listView.setAdapter(mAdapter);
		
		pullDownLayout.setPullDownRefresh(true);
		pullDownLayout.setOnPullDownListener(this);
		retryBtn.setOnClickListener(this);
		tvCarRentalOrder.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
	}
	
	@Override
	protected void initData() {

		// With no driver info, login is opened for a result, and onActivityResult reloads or shows
		// an error when it returns.
		if(GApp.instance().getDriverInfo() == null){
			startActivityForResult(new Intent(getActivity(), LoginActivity.class), ACTIVITY_RESULT_LOGIN);
    		showNoDataLayout();
    		ToastUtil.showShort("未登录，请重新登录");
		}else{
			showLoadingLayout();

			showLoadingLayout();
			// The response arrives in onSuccess or onFailure under REQUEST_CAR_RENTAL_ORDER_TOKEN.
			requestMyCarRentalOrder();
		}
    
	}

	private void requestMyCarRentalOrder(){
		UrlHttpManager.getInstance().getCarRentalOrderList(MainRightCarRentalFragment.this, 1, pageIndex, PAGE_SIZE, REQUEST_CAR_RENTAL_ORDER_TOKEN);
	}
	
	public void setBottomLayoutEnable(boolean isBottomLayoutEnable){
		this.isBottomLayoutEnable = isBottomLayoutEnable;		
	}
	
	/**
	 * Hiding or showing a fragment does not run its lifecycle callbacks, so they are forwarded
	 * here. The login check in onResume then runs each time the fragment is shown again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			onPause();
		}else{
			onResume();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only shows the error view. It does not open login again.
		if(GApp.instance().getDriverInfo() == null){
			showErrorLayout("未登录，请重新登录");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void pullDownRefresh() {
		// Going back to the first page makes the response replace currentList instead of appending
		// to it.
		pageIndex = 1;
		requestMyCarRentalOrder();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tvCarRentalOrder:
			CompletedCarRentalOrderActivity.startThisActivity(getContext());
			break;
		case R.id.retryBtn:
			initData();
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		List<CarRentalOrderInfo> dataList = mAdapter.getList();
		if(dataList != null){
			// The list's positions include its header views, so they are subtracted first. With
			// one header, position 1 maps to index 0.
			CarRentalOrderInfo info = dataList.get(position - listView.getRefreshableView().getHeaderViewsCount());
			String carRentalDetailUrl = UrlHttpUtils.addCommond("http://rental-host.example/src/line_detail.html");
			carRentalDetailUrl += ("&order_id=" + info.orderId);
			// When this activity returns, onActivityResult reloads the list from page 1.
			WebViewActivity.startThisActivityForResult(this, "订单详情", carRentalDetailUrl, REQUEST_CODE_CAR_RENTAL_DETAIL);
		}
	}
	
	public void showNoDataLayout(){
		pullDownLayout.setPullDownRefresh(false);
		noDataLayout.setVisibility(View.VISIBLE);
		loadingAnim.stop();
		listView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		if(isBottomLayoutEnable){
			rlRentCarLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void showErrorLayout(String errorStr){
		pullDownLayout.setPullDownRefresh(false);
		// The error view becomes pullDownLayout's content. showContentLayout puts the list back.
		pullDownLayout.setContentLayout(errorLayout);
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		// An empty message falls back to the default_error_str resource.
		String s = StringUtil.isEmptyString(errorStr) ? getResources().getString(R.string.default_error_str) : errorStr;
		errorTextView.setText(s);
		rlRentCarLayout.setVisibility(View.GONE);
		loadingAnim.stop();
	}
	
	public void showContentLayout(){
		pullDownLayout.setPullDownRefresh(true);
		pullDownLayout.setContentLayout(listView);
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		if(isBottomLayoutEnable){
			rlRentCarLayout.setVisibility(View.VISIBLE);
		}
		loadingAnim.stop();
	}

	public void showLoadingLayout(){
		pullDownLayout.setPullDownRefresh(false);
		loadingLayout.setVisibility(View.VISIBLE);
		// Starting the animation is posted, so it runs after the loading layout has been made
		// visible.
		loadingLayout.post(new Runnable() {
			@Override
			public void run() {
				loadingAnim.start();
			}
		});

		errorLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		// When the bottom bar is disabled, findView already hid it.
		if(isBottomLayoutEnable){
			rlRentCarLayout.setVisibility(View.GONE);
		}
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ACTIVITY_RESULT_LOGIN){
			if(GApp.instance().getDriverInfo() != null){
				showLoadingLayout();
				pageIndex = 1;
				requestMyCarRentalOrder();
			}else{
				showErrorLayout("未登录，请重新登录");
			}
		}else if(requestCode == REQUEST_CODE_CAR_RENTAL_DETAIL){
			if(GApp.instance().getDriverInfo() != null){
				showLoadingLayout();
				pageIndex = 1;
				requestMyCarRentalOrder();
			}
		}
	}
	
	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		switch(token)
		{
		case REQUEST_CAR_RENTAL_ORDER_TOKEN:
			if(resultData.isSuccess())
			{
				showContentLayout();
				// For this token the result inflates to a CarRentalOrderListParser.
				CarRentalOrderListParser carRentalOrderListParser = (CarRentalOrderListParser)resultData.inflater();
				if(carRentalOrderListParser.carRentalOrderList != null && carRentalOrderListParser.carRentalOrderList.size() > 0)
				{
					 
					// A pageIndex above 1 means a later page. After the first page pageIndex is 2,
					// and a pull-up appends page 2 here.
					if(pageIndex > 1)
					{
						if(currentList == null)
							currentList = new ArrayList<CarRentalOrderInfo>();
						currentList.addAll(carRentalOrderListParser.carRentalOrderList);
					}else{
						currentList = carRentalOrderListParser.carRentalOrderList;
					}
					
					showFirstCarRentalGuide(currentList.size());
					mAdapter.refreshList(currentList);
					// The server's totalCount, not the number of loaded rows, is passed to the
					// host activity.
					setCarRentalOrderNumber(carRentalOrderListParser.totalCount);
					pageIndex++;
				}else{// 没有数据
					// An empty later page leaves the list as it is and does not advance pageIndex.
					if(pageIndex == 1){
						setCarRentalOrderNumber(0);
						mAdapter.refreshList(null);
						showNoDataLayout();
					}
				}
			}else{
				// Result code 2105 is shown as the empty view, with the server's message as a
				// toast, not as an error.
				if(resultData.code == 2105){
					mAdapter.refreshList(null);
					showNoDataLayout();
					ToastUtil.showShort(resultData.getMsg());
				}else{
					// The error view replaces the list only when nothing is shown yet. Otherwise
					// the loaded orders stay visible.
					if(mAdapter.getCount() <= 0){
						String errorMsg = resultData.getMsg();
						if(StringUtil.isEmptyString(errorMsg))
							errorMsg = "";
						// Code 500 with message "x" gives "[错误码:500]x".
						showErrorLayout("[错误码:" + resultData.code + "]" + errorMsg);
					}
				}
			}
			break;
		}
		// Both refresh indicators are stopped after every response, whatever its token.
		pullDownLayout.onStopPullDownRefresh();
		listView.onRefreshComplete();
		isRefreshing = false;
	}
	
	// 第一次显示包车引导页面
	private void showFirstCarRentalGuide(int size) {
		if(getActivity() instanceof MainActivity){
			((MainActivity) getActivity()).showFirstCarRentalGuide(size);
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
		switch(token)
		{
		case REQUEST_CAR_RENTAL_ORDER_TOKEN:
			// As in onSuccess, a failure only shows the error view when the list is empty.
			if(mAdapter.getCount() <= 0){
				showErrorLayout("[错误码:" + responseCode +"]网络异常");
			}
			
			break;
		}
		
		pullDownLayout.onStopPullDownRefresh();
		listView.onRefreshComplete();
		isRefreshing = false;
	}
	
	/**
	 * Shows the loading view and reloads from page 1, unless a refreshData request is still
	 * pending.
	 */
	public void refreshData(){
		if(!isRefreshing){
			pageIndex = 1;
			showLoadingLayout();
			requestMyCarRentalOrder();
			isRefreshing = true;
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		StatusListenerManager.getInstance().removeListener(this);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * greenrobot EventBus delivers a posted CarRentalRefreshEvent to this method by its onEvent
	 * name and parameter type.
	 */
	public void onEvent(CarRentalRefreshEvent event){
		refreshData();
	}

	@Override
	public void changed(int tag, Object obj) {
		// Reloads page 1 without the loading view, so the current list stays on screen until the
		// response arrives.
		if(tag == Global.STATUS_REFRESH_SCHEDULE_LIST){
			pageIndex = 1;
			requestMyCarRentalOrder();
		}		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Asks for pageIndex, which was already advanced after the last non-empty page.
		requestMyCarRentalOrder();
	}
	
	public void setCarRentalOrderNumber(int carRentalOrderNumber) {
		// Only a MainActivity or MyOrderActivity host receives the count. Any other host ignores
		// it.
		if(getActivity() instanceof MainActivity){
			((MainActivity) getActivity()).setCarRentalOrderNumber(carRentalOrderNumber);
		}else if(getActivity() instanceof MyOrderActivity){
			((MyOrderActivity)getActivity()).setCarRentalOrderNumber(carRentalOrderNumber);
		}
	}
	
}
