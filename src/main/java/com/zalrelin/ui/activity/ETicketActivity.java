/*
 * Shows the electronic ticket for one ordered line and departure date inside a WebView page that
 * is loaded from a locally unpacked HTML bundle. initData reads the order and makes sure the
 * bundled HTML is unpacked from the asset zip, or else re-downloaded from a stored URL. It then
 * shows any matching ticket from a cached list in preferences and requests a fresh list from the
 * server. When the page finishes loading, or a fresh match arrives, loadJSON pushes the common
 * request parameters and the matched ticket's JSON into the page through a JavaScript call. A dim
 * wake lock is held while the activity is resumed, and the two bottom buttons open the sell-ticket
 * and check-ticket screens.
 */
package com.zalrelin.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galnero.common.data.PrefManager;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.entity.TicketInfo;
import com.zalrelin.methods.statistics.OnEventClickListener;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.UrlHttpUtils;
import com.zalrelin.network.parser.CurrentTicketListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.fragment.WebViewFragment;
import com.zalrelin.utils.DecompressZip;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.TimeUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.UnzipAssets;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

@SuppressLint("NewApi")
public class ETicketActivity extends WebViewActivity implements
		View.OnClickListener, UrlHttpListener<String> {
	/**
	 * Token sent with the ticket-list request and matched in onSuccess and onFailure to recognise
	 * its response.
	 */
	private static final int GET_CURRENT_TICKET = 6;// 获取电子票
	private TextView tvBottomLeft, tvBottomRight;
	/**
	 * Together with startDate this is the key getMatchTicketInfo uses; a value of 0 makes initData
	 * close the screen.
	 */
	private long togLineId;
	/**
	 * Null until a ticket is matched; loadJSON leaves out the eticket field while it is null.
	 */
	TicketInfo ticketInfo;
	private MyOrderInfo lineInfo;
	private PowerManager.WakeLock mWakeLock;
	private final String TAG_SCREEN_FULL_WAKE_LOCK = "screen_full_wake_lock";
	/**
	 * Held in the server date format so it can be compared directly with TicketInfo.startDate.
	 */
	private String startDate;
	/**
	 * Set once any ticket is matched, so a later network failure does not replace a shown ticket
	 * with an error screen.
	 */
	private boolean isShowingTicket = false;
	/**
	 * May be empty; onClick then falls back to the preference stored under getQuickPayUrlKey().
	 */
	private String quickPayUrl;
	private String quickPayUrlKey;
	private UrlHttpManager httpManager;
	private Handler mHandler = new Handler();

	@Override
	public void setView() {
		setContentView(R.layout.activity_eticket);
		tvBottomLeft = (TextView) findViewById(R.id.tvBottomLeft);
		tvBottomRight = (TextView) findViewById(R.id.tvBottomRight);
		tvBottomLeft.setOnClickListener(new OnEventClickListener(
				"spdj", this));
		tvBottomRight.setOnClickListener(new OnEventClickListener(
				"ypdj", this));
	}

	@Override
	public void initData() {
		setTitle("电子票");

		tvBackHome.setVisibility(View.GONE);
		tvShare.setVisibility(View.GONE);
		ivShare.setVisibility(View.GONE);

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A SCREEN_DIM wake lock keeps the screen on but lets it dim; it is acquired in onResume
		// and released in onPause.
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				this.getClass().getCanonicalName());
		lineInfo = (MyOrderInfo) getIntent().getSerializableExtra("lineInfo");
		togLineId = lineInfo.togLineId;
		startDate = TimeUtil.dateFormatToString(lineInfo.startDate,
				TimeUtil.SERVER_DATE_FORMAT);
		quickPayUrl = lineInfo.quickPayUrl;

		// Without a line ID or a start date no ticket could ever match, so the screen closes at
		// once. The return stops the rest of setup from running after finish().
		if (togLineId == 0 || TextUtils.isEmpty(startDate)) {
			ToastUtil.showShort("传入线路ID为空或无发车时间");
			finish();
			return;
		}

		httpManager = UrlHttpManager.getInstance();

		// If the unpacked HTML is ready, the ticket lookup runs now; otherwise it waits until a
		// re-download and unzip succeed.
		if (initTicketZip(this)) {
			setTicketInfo();
		} else {
			reDownloadedTicketZip();
		}

		// The index page loads either way. If no ticket is ready yet, onPageFinished still calls
		// loadJSON, which then sends only the common block.
		webviewFragment.showLoadingLayout();
		webviewFragment.loadUrl(Global.WEB_VIEW_NAVITE_HTML_INDEX_FILE);

		webviewFragment
				.setOnWebViewEventListener(new WebViewFragment.OnWebViewEvent() {

					public void onWebLoadingStart(String url) {
						initStart();
					}

					public void onPageFinished(WebView view, String url) {
						// Each finished page load re-sends the data, so the page gets it even when
						// the ticket was matched before the page was ready.
						loadJSON();
					}

					public void onReceivedTitle(WebView view, String title) {
						ETicketActivity.this.setTitle(view.getTitle());
					}

				});

	}

	/**
	 * Builds an object with a "common" field and an optional "eticket" field, and passes it to the
	 * page's up_ticket function as a single string argument.
	 */
	public void loadJSON() {
		com.alibaba.fastjson.JSONObject resultJson = new com.alibaba.fastjson.JSONObject();
		resultJson.put("common", getCommonParamsJsonObject());
		// cacheJson is parsed rather than put in as a string, so eticket appears as a nested
		// object and not as an escaped string.
		if (ticketInfo != null)
			resultJson.put("eticket",
					com.alibaba.fastjson.JSONObject.parse(ticketInfo.cacheJson));
		// 转义后作为单引号字符串字面量传给JS
		String jsArg = resultJson.toString().replace("\\", "\\\\")
				.replace("'", "\\'");
		// Example: JSON text it's\n, with a literal backslash-n, becomes it\'s\\n inside the
		// quotes, and JavaScript reads it back as the exact original JSON text.
		webviewFragment.loadUrl("javascript:up_ticket('"
				+ jsArg + "')");
	}

	/**
	 * Lets UrlHttpUtils fill a throwaway RequestParams with its standard parameters, then copies
	 * each name and value as a string; the "" + concatenation turns a null into the text null.
	 */
	private com.alibaba.fastjson.JSONObject getCommonParamsJsonObject() {
		RequestParams params = new RequestParams();
		UrlHttpUtils.setFormatParams(params);
		com.alibaba.fastjson.JSONObject resultJson = new com.alibaba.fastjson.JSONObject();
		for (NameValuePair param : params.getQueryStringParams()) {
			resultJson.put("" + param.getName(), "" + param.getValue());
		}
		return resultJson;
	}

	/**
	 * Shows a cached ticket at once when the stored list has a match, otherwise the loading
	 * layout, and in both cases requests a fresh list.
	 */
	private void setTicketInfo() {
		String cacheJsonStr = PrefManager.getPrefString(
				"pref_key_cache_current_ticket_list_json", null);
		if (!StringUtil.isEmptyString(cacheJsonStr)) {
			CurrentTicketListParser p = new CurrentTicketListParser();
			p.parser(cacheJsonStr);
			TicketInfo info = getMatchTicketInfo(p.ticketList);
			if (info != null) {
				showTicket(info);
			} else {
				webviewFragment.showLoadingLayout();
			}
		} else {
			webviewFragment.showLoadingLayout();
		}
		requestTicket();
	}

	/**
	 * Returns the first ticket whose lineId and startDate both equal this screen's values, or null
	 * for a null list, an empty list or no match. Example: with togLineId 12, an entry with lineId
	 * 12 but a different date is skipped.
	 */
	private TicketInfo getMatchTicketInfo(ArrayList<TicketInfo> ticketList) {
		TicketInfo info = null;
		if (ticketList != null && ticketList.size() > 0) {
			for (int i = 0; i < ticketList.size(); i++) {
				TicketInfo _info = ticketList.get(i);
				if (_info.lineId == togLineId
						&& _info.startDate.equals(startDate)) {
					info = _info;
					break;
				}
			}
		}
		return info;
	}

	/**
	 * Only records the ticket; the page is updated when loadJSON runs, either from onSuccess or
	 * when the page finishes loading.
	 */
	private void showTicket(TicketInfo info) {
		isShowingTicket = true;
		this.ticketInfo = info;
	}

	protected void requestTicket() {
		httpManager.getCurrentTicketList(this, GET_CURRENT_TICKET);
	}

	public void onResume() {
		// The lock is taken on every resume, so the screen stays on whenever the ticket is
		// visible.
		if (mWakeLock != null)
			mWakeLock.acquire();
		super.onResume();
	}

	public void onPause() {
		// The isHeld check skips release when the lock was never acquired.
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		switch (token) {
		case GET_CURRENT_TICKET:
			if (resultData.isSuccess()) {
				CurrentTicketListParser p = (CurrentTicketListParser) resultData
						.inflater();
				// The raw list is cached before matching, so setTicketInfo can use it on a later
				// visit even when nothing matches now.
				PrefManager.setPrefString(
						"pref_key_cache_current_ticket_list_json",
						resultData.getDataStr());
				// An empty list shows the no-data layout, a non-empty list without this line and
				// date shows an error, and a match updates the page.
				if (p.ticketList != null && p.ticketList.size() != 0) {
					TicketInfo info = getMatchTicketInfo(p.ticketList);
					if (info != null) {
						showTicket(info);
						loadJSON();
					} else {
						webviewFragment.showErrorLayout("获取到最新电子票信息，仍然无法找到lineCode="
								+ togLineId + " startDate=" + startDate + "的电子票");
					}
				} else {
					webviewFragment.showNoDataLayout("无适用电子票，请返回并刷新界面");
				}
			} else {
				webviewFragment.showErrorLayout("[" + resultData.code
						+ "]获取电子票出错");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId,
			int token) {
		switch (token) {
		case GET_CURRENT_TICKET:
			// Once a ticket is shown, for example from the cache, a failed refresh is silent and
			// the ticket stays on screen.
			if (!isShowingTicket) {
				if (errorDesc == null)
					errorDesc = "";
				// A responseCode of 0 is reported as a network error, and any other code as a
				// ticket fetch failure; a null errorDesc was replaced with "" just above.
				if (responseCode == 0) {
					webviewFragment.showErrorLayout("[" + responseCode
							+ "]网络错误，请稍候重试\n" + errorDesc);
				} else {
					webviewFragment.showErrorLayout("[" + responseCode
							+ "]电子票获取失败\n" + errorDesc);
				}
			}
			break;
		default:
			break;
		}
	}

	public static void downloadTicketZip(String zipUrl,
			final RequestCallBack<File> callback) {
		HttpUtils h = new HttpUtils();
		// Removes any earlier zip so the download writes a fresh file; callback may be null, in
		// which case a failure is only printed.
		new File(Global.TICKET_ZIP_PATH).delete();
		h.download(zipUrl, Global.TICKET_ZIP_PATH, true,// 如果目标文件存在，接着未完成的部分继续下载。需要服务端支持Range协议。
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (callback != null) {
							callback.onSuccess(responseInfo);
						}
					}

					@Override
					public void onFailure(HttpException e,
							String resultStr) {
						e.printStackTrace();
						if (callback != null) {
							callback.onFailure(e, resultStr);
						}
					}
				});
	}

	public static void startThisActivity(Activity activity, MyOrderInfo info) {
		Intent intent = new Intent(activity, ETicketActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("lineInfo", info);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Unpacks the bundled eticket.zip when the done flag is unset or the index file is missing.
	 * The flag is cleared before unzipping and set only after unZip returns, so an IOException
	 * leaves it false, and the method returns that stored flag.
	 */
	public static boolean initTicketZip(Context context) {
		boolean isInit = PrefManager.getPrefBoolean(
				"pref_key_is_init_ticket_zip", false);
		if (!isInit || !new File(Global.NAVITE_HTML_INDEX_FILE).exists()) {
			try {
				PrefManager
						.setPrefBoolean("pref_key_is_init_ticket_zip",
								false);
				UnzipAssets.unZip(context, "eticket.zip",
						Global.TICKET_HTML_FOLDER);
				PrefManager
						.setPrefBoolean("pref_key_is_init_ticket_zip",
								true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return PrefManager.getPrefBoolean(
				"pref_key_is_init_ticket_zip", false);
	}

	/**
	 * Unpacks the downloaded zip into the HTML folder. It returns false when no zip exists or
	 * unzip throws; on success the zip is deleted 500 ms later.
	 */
	public static boolean unzipDowloadedTicketZip() {
		boolean isSuccess = false;
		if (new File(Global.TICKET_ZIP_PATH).exists()) {
			try {
				DecompressZip zip = new DecompressZip(Global.TICKET_ZIP_PATH,
						Global.TICKET_HTML_FOLDER);
				zip.unzip();
				//延迟删除
				isSuccess = true;
				// new Handler() binds to the calling thread's Looper, so this method must run on a
				// thread that has one, such as the main thread.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						new File(Global.TICKET_ZIP_PATH).delete();
					}
				}, 500);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * Used when the asset unpack fails. It downloads the last zip URL stored in preferences, then
	 * unzips it and runs setTicketInfo; with no stored URL it goes straight to an error layout.
	 */
	private void reDownloadedTicketZip() {
		String lastUrl = PrefManager.getPrefString(
				"pref_key_ticket_zip_url", null);
		if (lastUrl != null) {
			downloadTicketZip(lastUrl, new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					boolean isSuccess = unzipDowloadedTicketZip();
					if (isSuccess) {
						setTicketInfo();
					} else {
						webviewFragment.showErrorLayout("电子票zip包  解压失败");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					webviewFragment.showErrorLayout("电子票zip包 下载失败");
				}
			});
		} else {
			webviewFragment.showErrorLayout("asset 电子票zip包 解压失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBottomLeft: {
			// An empty quickPayUrl from the order is replaced with the value cached for this start
			// time and line; the result can still be empty.
			if (TextUtils.isEmpty(quickPayUrl)) {
				quickPayUrl = PrefManager.getPrefString(getQuickPayUrlKey(), "");
			}
			SellTicketActivity.startThisActivity(this, quickPayUrl);
		}
			break;
		case R.id.tvBottomRight:
			CheckTicketActivity.startThisActivity(this, togLineId, startDate);
			break;
		default:
			break;
		}

	}

	public String getQuickPayUrlKey() {
		// Example: startTimeStr 08:00 and togLineId 12 give the key
		// pref_key_quick_pay_url|08:00|12.
		return "pref_key_quick_pay_url" + "|" + lineInfo.startTimeStr
				+ "|" + lineInfo.togLineId;
	}

}
