/*
 * Shows a line's route and stop sites in OnAndOffSiteFragment for the order passed under
 * "orderInfo". initData first applies a cached route for the line id, then always requests the
 * route from the server and caches the reply. Once route data is set (isSetData), a Handler loop
 * refreshes per-site ticket data every 30 seconds; it starts in onResume and stops in onPause. A
 * screen-dim wake lock is held over the same span. finish returns the latest siteList to the
 * caller.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;

import com.galnero.common.utils.TimeUtil;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.entity.SiteInfo;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.LineTicketListParser;
import com.zalrelin.network.parser.OnAndOffSiteListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.fragment.OnAndOffSiteFragment;
import com.zalrelin.utils.CacheFileUtil;
import com.zalrelin.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

public class LineMapActivity extends SecondaryActivity {

	private OnAndOffSiteFragment onAndOffSiteFragment;

	private static final int HANDLER_GET_LINE_TICKET_LIST = 0;

	private static final int REQUEST_ON_AND_OFF_LINE_TOKEN = 1;
	private static final int REQUEST_LINE_TICKET_TOKEN = 2;

	/**
	 * Becomes true once route data has been applied from the cache or the network. From then on,
	 * failed requests keep the map showing instead of the error layout.
	 */
	private boolean isSetData = false;

	MyOrderInfo orderInfo;

	private List<SiteInfo> siteList;

	private PowerManager.WakeLock wakeLock = null;// 锁屏唤醒锁

	/**
	 * Each poll message sends a ticket request only once route data is set, then removes any
	 * pending poll and schedules the next one 30000 ms later. Messages sent from onResume and from
	 * data loading therefore collapse into a single pending poll.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_GET_LINE_TICKET_LIST:
				if (isSetData) {
					requestLineTicketList();
				}
				handler.removeMessages(HANDLER_GET_LINE_TICKET_LIST);
				handler.sendEmptyMessageDelayed(HANDLER_GET_LINE_TICKET_LIST, 30000);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// orderInfo must be present; siteList starts as the list carried in the order and may be
		// null.
		orderInfo = (MyOrderInfo) getIntent().getSerializableExtra("orderInfo");
		siteList = orderInfo.siteList;
		findView();
		initData();
	}

	private void findView() {
		setTitleView("线路图", null);
		setContentView(R.layout.activity_full_screen_line_map);
		onAndOffSiteFragment = (OnAndOffSiteFragment) getSupportFragmentManager().findFragmentById(
				R.id.onAndOffSiteFragment);
		onAndOffSiteFragment.setMyOrderInfo(orderInfo);
		// A failed route calculation in the fragment shows the error layout.
		onAndOffSiteFragment.setOnRouteListener(new OnAndOffSiteFragment.OnRouteListener() {
			@Override
			public void routeResult(boolean isSucceed) {
				if (!isSucceed) {
					showErrorLayout();
				}
			}
		});
	}

	private void initData() {
		showLoadingLayout();

		// The cache key is the prefix plus the line id (for example id 42 gives
		// "cache_key_line_path42"), the same key saved in onSuccess. requestCurrentLine runs
		// whether or not the cache held usable data, so the network reply always updates the map
		// afterwards.
		CacheFileUtil.getCache("cache_key_line_path" + orderInfo.togLineId, new CacheFileUtil.CacheListener() {
			@Override
			public void onGetCache(String str) {
				if (!StringUtil.isEmptyString(str)) {
					OnAndOffSiteListParser p = new OnAndOffSiteListParser();
					p.parser(str);
					if (p.onAndOffList != null && p.onAndOffList.size() > 0) {
						showContentLayout();
						onAndOffSiteFragment.setPathData(p.onAndOffList, p.pathList);
						if (siteList != null) {
							onAndOffSiteFragment.initSiteList(siteList);
						}
						isSetData = true;
						handler.sendEmptyMessage(HANDLER_GET_LINE_TICKET_LIST);
					}
				}
				requestCurrentLine();
			}
		});
		// The lock is created once; onRetryClick calls initData again, and this guard stops a
		// second lock from being made.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());
		}
	}

	private void requestCurrentLine() {
		UrlHttpManager.getInstance().getLinePath(this, orderInfo.togLineId, REQUEST_ON_AND_OFF_LINE_TOKEN);
	}

	private void requestLineTicketList() {
		UrlHttpManager.getInstance().getLineTicketList(this, "" + orderInfo.togLineId,
				TimeUtil.dateFormatToString(orderInfo.startDate, "yyyy-MM-dd"), null, REQUEST_LINE_TICKET_TOKEN);
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		if (token == REQUEST_ON_AND_OFF_LINE_TOKEN) {
			if (resultData.isSuccess()) {
				showContentLayout();
				OnAndOffSiteListParser p = (OnAndOffSiteListParser) resultData.inflater();
				onAndOffSiteFragment.setPathData(p.onAndOffList, p.pathList);
				if (siteList != null) {
					onAndOffSiteFragment.initSiteList(siteList);
				}
				isSetData = true;
				handler.sendEmptyMessage(HANDLER_GET_LINE_TICKET_LIST);
				// The raw data string is cached, so the next visit can draw the route before the
				// network answers.
				CacheFileUtil.saveCache("cache_key_line_path" + orderInfo.togLineId, resultData.getDataStr());
			} else {
				if (!isSetData) {
					showErrorLayout();
				}
			}
		} else if (token == REQUEST_LINE_TICKET_TOKEN) {
			// The ticket reply replaces siteList, so finish hands the freshest site data back to
			// the caller.
			LineTicketListParser tp = (LineTicketListParser) resultData.inflater();
			if (resultData.isSuccess()) {
				onAndOffSiteFragment.refreshSiteTicketData(tp.siteList);
				siteList = tp.siteList;
			}
		}

	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
		if (!isSetData) {
			showErrorLayout();
		}
	}

	@Override
	public void onRetryClick() {
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.sendEmptyMessage(HANDLER_GET_LINE_TICKET_LIST);
		wakeLock.acquire();
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeMessages(HANDLER_GET_LINE_TICKET_LIST);
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void finish() {
		// The result is always RESULT_OK, carrying siteList under "siteList" even when it is null.
		Intent intent = new Intent();
		intent.putExtra("siteList", (Serializable) siteList);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Builds a minimal order from the line id, the "yyyy-MM-dd" start date and the site list, for
	 * callers that have no full MyOrderInfo.
	 */
	public static void startThisActivity(Fragment fragment, long lineId, String startDate, List<SiteInfo> siteList,
			int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), LineMapActivity.class);
		// onCreate reads the order from "orderInfo"
		MyOrderInfo orderInfo = new MyOrderInfo();
		orderInfo.togLineId = lineId;
		orderInfo.startDate = TimeUtil.getDate(startDate, "yyyy-MM-dd");
		orderInfo.siteList = siteList;
		intent.putExtra("orderInfo", orderInfo);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void startThisActivity(Activity activity, MyOrderInfo orderInfo, int requestCode) {
		Intent intent = new Intent(activity, LineMapActivity.class);
		intent.putExtra("orderInfo", orderInfo);
		activity.startActivityForResult(intent, requestCode);
	}

}
