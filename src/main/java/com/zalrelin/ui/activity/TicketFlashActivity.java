/*
 * Shows an electronic ticket for the line passed in the intent extra "lineInfo", and makes the
 * plate number flash in random colours. onCreate runs findView, reads the last four phone digits,
 * then calls setViewData. setViewData fills the stops, date, time, plate and top-bar colour, then
 * calls addColors, which builds the palette and calls textViewTwinkle to start the timer. The
 * timer posts a recolour to the UI thread every 200 ms until onDestroy cancels it. Without the
 * extra, the screen shows a toast and finishes before any timer exists.
 */
package com.zalrelin.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.MyLineInfo;
import com.zalrelin.entity.TicketInfo;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TicketFlashActivity extends SecondaryActivity{
	private TextView tvCarNumber, tvDate, tvTime, tvPreTicket, tvNextTicket,
			tvOnSiteLocation, tvOffSiteLocation;
	private UrlHttpManager httpManager;
	private LinearLayout llTicketTop, llTicket;
	private FrameLayout flPreTicket, flNextTicket;

	private int colorIndex;
	private List<TicketInfo> currentTicketList;

	/**
	 * Background colour for the ticket's top bar: the parsed ticketColor, or -1 (opaque white as
	 * an Android colour int) when none is given.
	 */
	private int color;
	private int currentCount = 1; // 初始化第一张票
	private ArrayList<Integer> colorList;
	private MyLineInfo lineInfo;
	private TicketInfo ticketInfo;
	private GestureDetector gestureDetector;
	private String mobile;
	/**
	 * Stays -1 until setUserScreenBrightness stores a value read from Utils.getScreenBrightness.
	 */
	private int screenBrightness = -1;
	private Timer timer;
    private boolean isFirst = true;
    private boolean isStartTimer  = false;
    
	private static final int GET_CURRENT_TICKET = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleView("电子票", null);
		setContentView(R.layout.activity_ticket_flash);
		findView();
		httpManager = UrlHttpManager.getInstance();
		if (GApp.instance().getDriverInfo() != null) {
			mobile = GApp.instance().getDriverInfo().mobile;
			// Keeps only the last four characters, e.g. "13800001234" becomes "1234"; the mobile
			// number needs at least four characters or substring throws
			// StringIndexOutOfBoundsException.
			mobile = mobile.substring(mobile.length()-4, mobile.length());
		} else {
			mobile = "未登录";
		}
		// The extra is read once to test it and again to cast it; without it setViewData never
		// runs, so timer stays null.
		if(getIntent().getSerializableExtra("lineInfo") != null){
			lineInfo = (MyLineInfo) getIntent().getSerializableExtra("lineInfo");
			setViewData();
		}else{
			ToastUtil.showShort("线路异常!请下拉刷新");
			finish();
		}
	}

	/**
	 * Acts only when Utils.getScreenMode returns 0: it stores the current brightness in
	 * screenBrightness, then sets the mode to 1; any other mode leaves both untouched.
	 */
	private void setUserScreenBrightness() {
		int mode = Utils.getScreenMode(this);
		if (mode == 0) {
			screenBrightness = Utils.getScreenBrightness(this);
			Utils.setScreenMode(this, 1);
		}
	}

	/**
	 * 设置页面数据
	 */
	private void setViewData() {
		tvOnSiteLocation.setText(lineInfo.startSiteInfo.siteName);
		tvOffSiteLocation.setText(lineInfo.endSiteInfo.siteName);
		// Takes the second and third dash-separated parts, so year-month-day text becomes
		// month月day日 with leading zeros kept; fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		tvDate.setText(new StringBuilder().append(lineInfo.startDate.split("-")[1]).append("月")
				.append(lineInfo.startDate.split("-")[2]).append("日").toString());
		// Keeps the first five characters, so "HH:mm:ss" shows as "HH:mm"; shorter text throws.
		tvTime.setText(lineInfo.startTime.substring(0, 5));
		// The placeholder is written into the shared lineInfo object itself, not just the view.
		if (TextUtils.isEmpty(lineInfo.lineCard)) {
			lineInfo.lineCard = "暂无";
		}
		tvCarNumber.setText(lineInfo.lineCard);
		if(TextUtils.isEmpty(lineInfo.ticketColor)){
			color = -1;
		}else{
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
			color = Color.parseColor(lineInfo.ticketColor);
		}
		llTicketTop.setBackgroundColor(color);
		addColors();
	}

	private void findView() {
		tvCarNumber = (TextView) findViewById(R.id.tvCarNumber);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvTime = (TextView) findViewById(R.id.tvTime);
		llTicketTop = (LinearLayout) findViewById(R.id.llTicketTop);
		llTicket = (LinearLayout) findViewById(R.id.llTicket);
		flPreTicket = (FrameLayout) findViewById(R.id.flPreTicket);
		flNextTicket = (FrameLayout) findViewById(R.id.flNextTicket);
		tvPreTicket = (TextView) findViewById(R.id.tvPreTicket);
		tvNextTicket = (TextView) findViewById(R.id.tvNextTicket);
		tvOnSiteLocation = (TextView) findViewById(R.id.tvOnSiteLocation);
		tvOffSiteLocation = (TextView) findViewById(R.id.tvOffSiteLocation);
	}

	/**
	 * The network and retry callbacks from the base class are empty, so results and failures have
	 * no effect here.
	 */
	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {

	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
		
	}

	@Override
	public void onRetryClick() {

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from touching the views after the activity is gone; the
		// null check covers the finish path in onCreate.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 设置颜色数组
	 */
	private void addColors() {
		int red = Color.rgb(244, 74, 74);
		int orange = Color.rgb(244, 170, 74);
		int yellow = Color.rgb(244, 228, 74);
		int green = Color.rgb(157, 244, 74);
		int blue = Color.rgb(74, 164, 244);
		int indigo = Color.rgb(123, 74, 244);
		int purple = Color.rgb(244, 74, 244);
		colorList = new ArrayList<Integer>();
		colorList.add(red);
		colorList.add(orange);
		colorList.add(yellow);
		colorList.add(green);
		colorList.add(blue);
		colorList.add(indigo);
		colorList.add(purple);
		textViewTwinkle();
	}

	/**
	 * 改变车牌颜色
	 */
	private void textViewTwinkle() {
		// Starting at 0 makes the first tick enter case 0; every case does the same thing: pick a
		// random index 0–6 and apply that colour.
		colorIndex = 0;
		timer = new Timer();
		TimerTask flashTask = new TimerTask() {
			@Override
			public void run() {
				// The Timer thread cannot touch views, so each tick hands the recolour to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						switch (colorIndex) {

						case 0:
							colorIndex= new Random().nextInt(7);
							tvCarNumber.setTextColor(colorList.get(colorIndex));
							break;
						case 1:
							colorIndex= new Random().nextInt(7);
							tvCarNumber.setTextColor(colorList.get(colorIndex));
							break;
						case 2:
							colorIndex= new Random().nextInt(7);
							tvCarNumber.setTextColor(colorList.get(colorIndex));
							break;
						case 3:
							colorIndex= new Random().nextInt(7);
							tvCarNumber.setTextColor(colorList.get(colorIndex));
							break;
						case 4:
							colorIndex= new Random().nextInt(7);
							tvCarNumber.setTextColor(colorList.get(colorIndex));
							break;
						case 5:
							colorIndex= new Random().nextInt(7);
							tvCarNumber.setTextColor(colorList.get(colorIndex));
							break;
						case 6:
							colorIndex= new Random().nextInt(7);
							tvCarNumber.setTextColor(colorList.get(colorIndex));
							break;

						}
					}
				});
			}
		};
		// Only the first call schedules the task: first run after 1 ms, then every 200 ms, about
		// five colour changes a second.
		if(!isStartTimer){
			timer.schedule(flashTask, 1, 200);
			isStartTimer = true;
		}
	}
}
