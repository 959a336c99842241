/*
 * Shows one car-rental order: stations, trip type and times, contact, assigned drivers and prices.
 * onCreate takes one of two paths. With an order number it builds a placeholder info holding only
 * orderId, shows the loading layout and fetches the detail. Otherwise it renders the serialized
 * order from the intent at once, or toasts and finishes if there is none. Each fetch, whether from
 * the start, retry, pull-down or a CarRentalPayOverEvent, goes through
 * requestCarRentalOrderDetail. The results come back to onSuccess or onFailure keyed by the token.
 * A good result replaces info and rebuilds siteList and the views through reInitData.
 */
package com.zalrelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galnero.common.utils.MathUtil;
import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.CarRentalOrderInfo;
import com.zalrelin.entity.CarRentalPriceItemInfo;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.entity.OnAndOffSiteInfo;
import com.zalrelin.entity.PreCarRentalFinalInfo;
import com.zalrelin.event.CarRentalPayOverEvent;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.CarRentalOrderDetailParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.view.PullDownRefreshLayout;
import com.zalrelin.utils.DoubleAgent;
import com.zalrelin.utils.TimeUtil;
import com.zalrelin.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 订单详情
 * 
 */
public class CarRentalDetailActivity extends SecondaryActivity implements
		View.OnClickListener, PullDownRefreshLayout.OnPullDownListener {

	/**
	 * Tags the detail request so onSuccess and onFailure can tell its results from other requests.
	 */
	private final int TOKEN_GET_CAR_RENTAL_DETAIL = 1;

	public static final String KEY_INFO = "CarRentalDetailActivity_info";
	public static final String KEY_ORDER_NUMBER = "key_order_number";

	/**
	 * Shared by every render, click handler and request; it must be non-null before
	 * requestCarRentalOrderDetail or any click reads it.
	 */
	private CarRentalOrderInfo info;

	private TextView tvLineStatus;
	private TextView tvLineMap;
	private TextView tvStartSite;
	private TextView tvEndSite;
	private TextView tvLineType;
	private TextView tvPeopleNumber;
	private TextView tvCarNumber;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private TextView tvMainPeopleName;
	private ImageView ivMainPeopleNumber;
	private TextView tvDesc;
	private TableLayout bottomTableLayout;
	private TextView tvTotalPrice;
	private TextView tvPrePayPrice;
	private TextView tvPayCarRental;
	private TextView tvLineStatusDesc;
	private HashMap<CarRentalPriceItemInfo, String> inputLableMap;
	private PreCarRentalFinalInfo preCarRentalFinalInfo;
	private View llStartTimeLayout;
	private View llEndTimeLayout;
	private LinearLayout llOtherDriverLayout;

	private ScrollView scrollView;
	
	/**
	 * Stays null until initSiteList runs, so in the order-number path it is null until the first
	 * successful fetch.
	 */
	private List<OnAndOffSiteInfo> siteList;

	/**
	 * Only the serialized order is put in the intent; the order-number path in onCreate needs
	 * KEY_ORDER_NUMBER set by the caller.
	 */
	public static void startThisActivity(Context context, CarRentalOrderInfo info) {
		Intent intent = new Intent(context, CarRentalDetailActivity.class);
		intent.putExtra(KEY_INFO, info);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("订单详情", null);
		// The content view is set before assignViews, whose findViewById calls depend on it.
		setContentView(R.layout.activity_car_rental_detail);
		// Registered here and unregistered in onDestroy, so onEventMainThread gets CarRentalPayOverEvent
		// only while this screen lives.
		EventBus.getDefault().register(this);
		assignViews();
		String orderNumber = getIntent().getStringExtra(KEY_ORDER_NUMBER);
		// An order number takes priority: even when KEY_INFO is also present, the screen waits for
		// the server copy.
		if (!TextUtils.isEmpty(orderNumber)) {
			info = new CarRentalOrderInfo();
			info.orderId = orderNumber;
			showLoadingLayout();
			requestCarRentalOrderDetail();
		} else {
			info = (CarRentalOrderInfo) getIntent().getSerializableExtra(
					KEY_INFO);
			if (info == null) {
				// With neither extra the screen cannot render, so it closes after the toast.
				ToastUtil.showShort("订单数据异常");
				finish();
			} else {
				initSiteList();
				initData();
			}
		}

	}

	/**
	 * Builds exactly two stations in order, boarding first and alighting second, from the order's
	 * place names and coordinate strings; the map screen receives this list.
	 */
	private void initSiteList() {
		siteList = new ArrayList<OnAndOffSiteInfo>();
		//上车站点
		OnAndOffSiteInfo onSite = new OnAndOffSiteInfo();
		onSite.name = info.startPlaceDetail;
		onSite.type = OnAndOffSiteInfo.TYPE_ON_SITE;
		onSite.lat = DoubleAgent.parseDouble(info.startLat);
		onSite.lng = DoubleAgent.parseDouble(info.startLng);
		siteList.add(onSite);
		//下车站点
		OnAndOffSiteInfo offSite = new OnAndOffSiteInfo();
		offSite.name = info.endPlaceDetail;
		offSite.type = OnAndOffSiteInfo.TYPE_OFF_SITE;
		offSite.lat = DoubleAgent.parseDouble(info.endLat);
		offSite.lng = DoubleAgent.parseDouble(info.endLng);
		siteList.add(offSite);
	}
	
	/**
	 * Must run after setContentView; it also enables pull-down refresh with this activity as the
	 * listener and hands the scroll view to the base class.
	 */
	private void assignViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		setPullDownRefresh(true, this);
		setSpecialScrollView(scrollView);
		tvLineStatus = (TextView) findViewById(R.id.tvLineStatus);
		tvLineMap = (TextView) findViewById(R.id.tvLineMap);
		tvStartSite = (TextView) findViewById(R.id.tvStartSite);
		tvEndSite = (TextView) findViewById(R.id.tvEndSite);
		tvLineType = (TextView) findViewById(R.id.tvLineType);
		tvPeopleNumber = (TextView) findViewById(R.id.tvPeopleNumber);
		tvCarNumber = (TextView) findViewById(R.id.tvCarNumber);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		tvMainPeopleName = (TextView) findViewById(R.id.tvMainPeopleName);
		ivMainPeopleNumber = (ImageView) findViewById(R.id.ivMainPeopleNumber);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		bottomTableLayout = (TableLayout) findViewById(R.id.bottomTableLayout);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		tvPrePayPrice = (TextView) findViewById(R.id.tvPrePayPrice);
		tvPayCarRental = (TextView) findViewById(R.id.tvPayCarRental);
		tvLineStatusDesc = (TextView) findViewById(R.id.tvLineStatusDesc);
		llStartTimeLayout = findViewById(R.id.llStartTimeLayout);
		llEndTimeLayout = findViewById(R.id.llEndTimeLayout);
		llOtherDriverLayout = (LinearLayout) findViewById(R.id.llOtherDriverLayout);

		tvLineMap.setOnClickListener(this);
		ivMainPeopleNumber.setOnClickListener(this);
		tvPayCarRental.setOnClickListener(this);
	}

	/**
	 * Fills every view from info; it runs both for the intent order and again after each fetch, so
	 * it must overwrite rather than append.
	 */
	private void initData() {
		tvStartSite.setText(info.startPlaceDetail);
		tvEndSite.setText(info.endPlaceDetail);
		tvPeopleNumber.setText("乘车人数: " + info.passengerCount + "人");
		tvCarNumber.setText("车辆数量: " + info.carCount + "辆");
		// Both dates are parsed up front even though a single trip never shows the end time.
		Date startDate = TimeUtil.getServerDate(info.startTime);
		Date endDate = TimeUtil.getServerDate(info.endTime);
		tvStartTime.setText(TimeUtil.setSpecialTimeByCarRental(startDate));
		tvLineType.setVisibility(View.VISIBLE);
		// Single trips hide the end-time row; round trips and day hire show it with the parsed end
		// date. An unknown type turns the type label INVISIBLE, which keeps its space in the
		// layout.
		switch (info.tripType) {
		case CarRentalOrderInfo.TRIP_TYPE_SINGLE:
			tvLineType.setText("类型: 单程");
			llEndTimeLayout.setVisibility(View.GONE);
			break;
		case CarRentalOrderInfo.TRIP_TYPE_BACK_AND_FORM:
			tvLineType.setText("类型: 往返");
			llEndTimeLayout.setVisibility(View.VISIBLE);
			tvEndTime.setText(TimeUtil.setSpecialTimeByCarRental(endDate));
			break;
		case CarRentalOrderInfo.TRIP_TYPE_DAY:
			tvLineType.setText("类型: 包天");
			llEndTimeLayout.setVisibility(View.VISIBLE);
			tvEndTime.setText(TimeUtil.setSpecialTimeByCarRental(endDate));
			break;
		default:
			tvLineType.setVisibility(View.INVISIBLE);
			break;
		}

		tvMainPeopleName.setText(info.contactName);
		tvDesc.setText(info.userComments);
		initOtherDriverView(info.schedulingList);
		// finalAmount and advanceAmount go through MathUtil.fenToYuanString before the 元 suffix is
		// appended.
		tvTotalPrice.setText(MathUtil.fenToYuanString(info.finalAmount) + "元");
		tvPrePayPrice.setText(MathUtil.fenToYuanString(info.advanceAmount)
				+ "元");
	}

	/**
	 * Returns false when no driver is logged in. Otherwise it returns true if any entry whose
	 * mobile equals the driver's has role 2, and once true it stays true; for example, entries for
	 * that driver with roles 1 then 2 give true. The list must be non-null.
	 */
	private boolean checkCurrentPeopleIsTeam(List<CarRentalOrderInfo.CarRentalScheduling> schedulingList) {
		boolean isTeam = false;
		if (GApp.instance().getDriverInfo() == null) {
			return isTeam;
		}
		for (int i = 0; i < schedulingList.size(); i++) {
			CarRentalOrderInfo.CarRentalScheduling carRentalScheduling = schedulingList.get(i);
			DriverInfo driverInfo = GApp.instance().getDriverInfo();
			if (carRentalScheduling.mobile.equals(driverInfo.mobile)) {
				if (!isTeam) {
					if (carRentalScheduling.role == 2)
						isTeam = true;
					else
						isTeam = false;
				}
			}
		}
		return isTeam;
	}

	/**
	 * A null or empty list returns before removeAllViews, so rows drawn by an earlier render stay
	 * in place.
	 */
	private void initOtherDriverView(final List<CarRentalOrderInfo.CarRentalScheduling> schedulingList) {
		if (schedulingList == null || schedulingList.size() <= 0) {
			return;
		}
		// Clearing first keeps rows from doubling when a refresh calls initData again.
		llOtherDriverLayout.removeAllViews();
		// One drawable instance is shared by every row whose role is 2.
		Drawable teamDrawable = getResources().getDrawable(R.drawable.icon_team);
		for (int i = 0, size = schedulingList.size(); i < size; i++) {
			final CarRentalOrderInfo.CarRentalScheduling carRentalScheduling = schedulingList.get(i);
			View otherDriverView = View.inflate(this,
					R.layout.include_car_rental_detail_other_driver, null);
			TextView tvOtherDriverLeftFlag = (TextView) otherDriverView
					.findViewById(R.id.tvOtherDriverLeftFlag);
			TextView tvOtherDriver = (TextView) otherDriverView
					.findViewById(R.id.tvOtherDriver);
			TextView tvOtherDriverDesc = (TextView) otherDriverView
					.findViewById(R.id.tvOtherDriverDesc);
			ImageView ivOtherDriverNumber = (ImageView) otherDriverView
					.findViewById(R.id.ivOtherDriverNumber);
			// Only the first row shows the left flag, so the flag heads the whole group of
			// drivers.
			tvOtherDriverLeftFlag.setVisibility(i == 0 ? View.VISIBLE
					: View.INVISIBLE);
			tvOtherDriver.setText(carRentalScheduling.driverName);
			tvOtherDriverDesc.setText(carRentalScheduling.carNo + "\t"
					+ carRentalScheduling.carName);
			tvOtherDriver.setCompoundDrawablesWithIntrinsicBounds(null, null,
					carRentalScheduling.role == 2 ? teamDrawable : null, null);
			ivOtherDriverNumber.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 打电话
					if (!TextUtils.isEmpty(carRentalScheduling.mobile)) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + carRentalScheduling.mobile));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}

				}
			});
			llOtherDriverLayout.addView(otherDriverView);
		}

	}

	/**
	 * Retry from the error layout repeats the same fetch as pull-down refresh and the payment
	 * event.
	 */
	@Override
	public void onRetryClick() {
		showLoadingLayout();
		requestCarRentalOrderDetail();
	}

	/**
	 * siteList is rebuilt before initData so the map button reflects the newly fetched
	 * coordinates.
	 */
	private void reInitData() {
		initSiteList();
		initData();
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		// The refresh indicator is stopped before checking the token, so it stops for every
		// result.
		onStopPullDownRefresh();
		switch (token) {

		case TOKEN_GET_CAR_RENTAL_DETAIL:
			if (resultData.isSuccess()) {
				showContentLayout();
				CarRentalOrderDetailParser parser = (CarRentalOrderDetailParser) resultData
						.inflater();
				// The whole order is replaced by the parsed one, including orderId, which later
				// fetches reuse.
				info = parser.carRentalOrderInfo;
				reInitData();
			} else {
				// A server-side error shows its code and message, for example "[500]message", in
				// the error layout.
				showErrorLayout("[" + resultData.code + "]"
						+ resultData.getMsg());
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId,
			int token) {
		onStopPullDownRefresh();
		switch (token) {

		case TOKEN_GET_CAR_RENTAL_DETAIL:
			showErrorLayout("[" + responseCode + "]" + errorDesc);
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLineMap:// 线路地图
			try {
				// Any exception while opening the map is swallowed, so the tap simply does
				// nothing.
				CarRentalLineMapActivity.startThisActivity(this,siteList);
			} catch (Exception e) {
			}
			break;
		case R.id.ivMainPeopleNumber:// 联系乘客
			// info.contactMobile is read directly, so info must already be set, which onCreate
			// ensures before any click.
			if (!TextUtils.isEmpty(info.contactMobile)) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + info.contactMobile));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case R.id.tvPayCarRental:// 结算尾款
			// Passes the current info, which may still be the placeholder holding only orderId if
			// no fetch has finished yet.
			CreateCarRentalPriceListActivity.startThisActivity(this, info);
			break;
		default:
			break;
		}

	}

	private void checkPreCarRentalFinalInfo() {
		// Each call builds a new object and replaces the field, copying two amounts from the
		// current info.
		preCarRentalFinalInfo = new PreCarRentalFinalInfo();
		// 预计车资
		preCarRentalFinalInfo.amount = info.amount;
		// 实际车资
		preCarRentalFinalInfo.finalAmount = info.finalAmount;
	}

	/**
	 * Builds the map only once; later calls return at the first check even if info was refreshed.
	 * Each entry uses a new CarRentalPriceItemInfo as key, with its label from desc and the amount
	 * converted to a yuan string as value. An empty or null detail list leaves an empty but
	 * non-null map, which also blocks any later rebuild.
	 */
	private void checkInputLable() {
		if (inputLableMap != null) {
			return;
		}
		inputLableMap = new HashMap<CarRentalPriceItemInfo, String>();
		if (info.finalAmountDetail == null || info.finalAmountDetail.size() <= 0) {
			return;
		}
		for (int i = 0; i < info.finalAmountDetail.size(); i++) {
			CarRentalOrderInfo.CarRentalFinalAmountDetail finalAmountDetail = info.finalAmountDetail
					.get(i);
			CarRentalPriceItemInfo itemInfo = new CarRentalPriceItemInfo();
			itemInfo.label = finalAmountDetail.desc;
			inputLableMap.put(itemInfo,
					MathUtil.fenToYuanString(finalAmountDetail.amount));
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(CarRentalPayOverEvent baseEvent) {
		showLoadingLayout();
		// 请求接口
		requestCarRentalOrderDetail();
	}

	/**
	 * Needs info with orderId; the result returns through onSuccess or onFailure with
	 * TOKEN_GET_CAR_RENTAL_DETAIL.
	 */
	private void requestCarRentalOrderDetail() {
		UrlHttpManager.getInstance().getCarRentalOrderDetail(this,
				info.orderId, TOKEN_GET_CAR_RENTAL_DETAIL);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the register in onCreate so that events stop reaching a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void pullDownRefresh() {
		showLoadingLayout();
		requestCarRentalOrderDetail();
	}

}
