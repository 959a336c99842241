/*
 * Frames each subclass screen in a shared layout: a title bar showing the app version, the
 * driver's phone and a server clock that ticks every second, plus a pull-down refresh container
 * that holds the subclass content, and loading, error and no-data panels. super.onCreate must run
 * first, because it inflates that frame and looks up the views that the setContentView override
 * and the show methods use. Subclass content goes through the overridden setContentView into
 * contentParentLayout. The show methods pick which panel is visible, start or stop the loading
 * animation and turn pull-down on or off. The back and retry buttons lead to onBackPressed and the
 * abstract onRetryClick.
 */
package com.zalrelin.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.common.utils.TimeUtil;
import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.ui.view.PullDownRefreshLayout;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;
import com.zalrelin.utils.Utils;

import java.util.Date;

/**
 * 二级页面 基类
 */
public abstract class SecondaryActivity extends BaseActivity 
								   implements UrlHttpListener<String>{

	private View contentLayout;
	private View topBottomLine;
	private View errorLayout;
	private View loadingLayout;
	private View noDataLayout;
	private TextView noDataTextView;
	private TextView tvTitleTime;
	private TextView tvTitleVer;
	private TextView tvTitlePhone;

	private ImageView noDataImageView;
	private TextView titleTextView;
	private ViewGroup titleLayout;
	private TextView title2TextView;
	private TextView errorTextView;
	private View backBtn;
	/**
	 * Records whether the caller turned pull-down on, so the show methods that turn it off can
	 * turn it back on later.
	 */
	private boolean openPullDownRefresh = false;
	private View rightTopView;//右上视图
	
	/** 加载数据中提示布局背景动画帧 */
	private AnimationDrawable loadingAnim;
	/**
	 * Holds the subclass content, and through setContentLayout it is told which child counts as
	 * its content.
	 */
	private PullDownRefreshLayout contentParentLayout;
	
    /** 页面跳转动画效果(入栈效果) */
	private int enterAnim = R.anim.activity_open_enter;
	/** 页面跳转动画效果(出栈效果) */
    private int exitAnim = R.anim.activity_close_exit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass version, because this class's own setContentView inserts into
		// contentParentLayout, which is still null at this point.
		super.setContentView(R.layout.activity_secondary);
		// Reads the field values at this moment, so setOverridePendingAnim affects this transition
		// only if it is called before super.onCreate.
		overridePendingTransition(enterAnim, exitAnim);
		
		contentParentLayout = (PullDownRefreshLayout) findViewById(R.id.contentParentLayout);

		errorLayout = findViewById(R.id.errorLayout);
		loadingLayout = findViewById(R.id.loadingLayout);
		noDataLayout = findViewById(R.id.noDataLayout);
		backBtn = findViewById(R.id.backBtn);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		title2TextView = (TextView) findViewById(R.id.title2TextView);
		
		ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// The cast requires loadingImageView's drawable to be an AnimationDrawable; any other
		// drawable throws ClassCastException.
		loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();
		errorTextView = (TextView) findViewById(R.id.errorTextView);
		noDataTextView = (TextView) findViewById(R.id.noDataTextView);
		noDataImageView = (ImageView) findViewById(R.id.noDataImageView);
		titleLayout = (ViewGroup) findViewById(R.id.titleLayout);
		topBottomLine = findViewById(R.id.topBottomLine);
		backBtn.setOnClickListener(baseClickEvent);
		findViewById(R.id.retryBtn).setOnClickListener(baseClickEvent);
		
		tvTitleTime = (TextView) findViewById(R.id.tvTitleTime);
		tvTitlePhone = (TextView) findViewById(R.id.tvTitlePhone);
		tvTitleVer = (TextView) findViewById(R.id.tvTitleVer);

		setTitleStr();
	}
	
	//设置默认数据
	private void setTitleStr(){
		// For example, a version name of 1.2.0 shows as "V1.2.0 ".
		tvTitleVer.setText("V" + Utils.getBaseAppVersionName(this) + " ");
		// The phone number is filled in only if driver info exists at creation, and it is not
		// refreshed afterwards.
		if(GApp.instance().getDriverInfo() != null){
			tvTitlePhone.setText(GApp.instance().getDriverInfo().mobile);
		}
	}
	
	private void refreshMainTitleStr(){
			// Formats the server time, taken as epoch milliseconds for Date, as HH:mm:ss in
			// parentheses, for example "(14:05:09)".
			tvTitleTime.setText("(" + TimeUtil.dateFormatToString(new Date(TimeUtil.getServerTime()),
					"HH:mm:ss") + ")");
	}
	
	public void goneTimeLayout() {
		tvTitleTime.setVisibility(View.GONE);
	}
	
	public void showTimeLayout() {
		tvTitleTime.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the tick chain; each handled tick posts the next one.
		handler.sendEmptyMessage(HANDLER_TIME_TICKING);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Removes the pending tick, so the clock stops while paused until onResume restarts it.
		handler.removeMessages(HANDLER_TIME_TICKING);
	}
	
	private final static int HANDLER_TIME_TICKING = 2;
	/**
	 * Bound to the looper of the thread that builds the activity, so the clock updates run on the
	 * UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_TIME_TICKING:
				refreshMainTitleStr();
				// The delay counts from after each update, so the ticks come about one second
				// apart.
				handler.sendEmptyMessageDelayed(HANDLER_TIME_TICKING, 1000);
				break;
			}
		}
	};
	
	
	/**
	 * The listener is replaced on each call.
	 */
	public void setPullDownRefresh(boolean openPullDownRefresh,PullDownRefreshLayout.OnPullDownListener listener){
		this.openPullDownRefresh = openPullDownRefresh;
		contentParentLayout.setPullDownRefresh(openPullDownRefresh);
		contentParentLayout.setOnPullDownListener(listener);
	}
	//设置指定的实际内容view，用于下拉时交换
	public void setSpecialScrollView(View scrollView){
		contentParentLayout.setSpecialScrollView(scrollView);
	}
	
	public void setTitle2TextView(String text){
		title2TextView.setText(text);
	};
	
	//停止下拉刷新
	public void onStopPullDownRefresh(){
		contentParentLayout.onStopPullDownRefresh();
	}

	public void setTitleLayoutVisible(int visibility){
		titleLayout.setVisibility(visibility);
	} 
	
	//设置标题和右上视图
	public void setTitleView(String titleStr,View rightView){
		titleTextView.setText(titleStr);
		// A null rightView removes any current right view; a non-null one replaces it.
		if(rightView == null){
			if(rightTopView != null){
				titleLayout.removeView(rightTopView);
				rightTopView = null;
			}
		}else{
			if(rightTopView != null){
				titleLayout.removeView(rightTopView);
			}
			rightTopView = rightView;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			// The view is right-aligned and centred vertically, with a 10 dp right margin
			// converted to pixels.
			lp.rightMargin = Utils.dipToPx(this,10);
			titleLayout.addView(rightTopView, lp);
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Inflated with a null parent, so the layout_ attributes on the XML root are not applied.
		setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
	}
	
	@Override
	public void setContentView(View view) {
		if(contentParentLayout == null){
			// Only shows a toast when super.onCreate has not run; the method still carries on.
			ToastUtil.showShort("尚未初始化父类创建方法，请添加super.OnCreate()");
		}
		// Only one content view is kept: the previous one is removed before the new one is added.
		if(contentLayout != null){
			contentParentLayout.removeView(contentLayout);
			contentLayout = null;
		}
		contentLayout = view;
		contentParentLayout.addView(contentLayout);
		contentParentLayout.setContentLayout(contentLayout);
	}

	public void setTitleLayoutBackgroundColor(int resId) {
		titleLayout.setBackgroundResource(resId);
	}
	
	public void setTitleTextViewColor(int resId) {
		// The argument goes straight to setTextColor, so it is taken as a colour value, not a
		// resource id.
		titleTextView.setTextColor(resId);
	}
	
	public void showContentLayout() {
		if (contentLayout != null) {
			contentLayout.setVisibility(View.VISIBLE);
			// Makes the content the refresh target again, since showErrorLayout(String) may have
			// set errorLayout as the target.
			contentParentLayout.setContentLayout(contentLayout);
		}
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		loadingAnim.stop();
		if(openPullDownRefresh){
			contentParentLayout.setPullDownRefresh(true);
		}
	}

	public void showLoadingLayout() {
		// Pull-down stays off while loading; showContentLayout turns it back on if the flag is
		// set.
		if(openPullDownRefresh){
			contentParentLayout.setPullDownRefresh(false);
		}
		loadingLayout.setVisibility(View.VISIBLE);

		// Started through post, so it runs on a later message-loop pass, after the panel has been
		// made visible.
		loadingLayout.post(new Runnable() {
			@Override
			public void run() {
				loadingAnim.start();
			}
		});

		errorLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		if (contentLayout != null) {
			contentLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Unlike the String version, this keeps pull-down off and leaves the error text as it is.
	 */
	public void showErrorLayout() {
		if(openPullDownRefresh){
			contentParentLayout.setPullDownRefresh(false);
		}
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		if (contentLayout != null) {
			contentLayout.setVisibility(View.GONE);
		}
		loadingAnim.stop();
	}
	
	/**
	 * Turns pull-down back on when the flag is set, and makes errorLayout the view the refresh
	 * layout treats as its content.
	 */
	public void showErrorLayout(String errorStr) {
		if(openPullDownRefresh){
			contentParentLayout.setPullDownRefresh(true);
		}
		contentParentLayout.setContentLayout(errorLayout);
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		if (contentLayout != null) {
			contentLayout.setVisibility(View.GONE);
		}
		// A null or empty errorStr falls back to the default_error_str resource.
		String error = StringUtil.isEmptyString(errorStr) ? getResources().getString(R.string.default_error_str)
				: errorStr;
		errorTextView.setText(error);
		loadingAnim.stop();
	}

	public void showNoDataLayout() {
		if(openPullDownRefresh){
			contentParentLayout.setPullDownRefresh(true);
		}
		noDataLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		if (contentLayout != null) {
			contentLayout.setVisibility(View.GONE);
		}
	}

	public void setErrorLayoutTextView(String textstr) {
		errorTextView.setText(textstr);
	}
	
	public void setNoDataLayoutTextView(String textstr) {
		noDataTextView.setText(textstr);
	}
	
	public void setNoDataLayoutResource(int resId) {
		noDataImageView.setImageResource(resId);
	}

	public void showTitleText() {
		titleTextView.setVisibility(View.VISIBLE);
	}
	
	public void goneTitleText() {
		titleTextView.setVisibility(View.GONE);
	}
	
	public void showBottomLine(){
		topBottomLine.setVisibility(View.VISIBLE);
	}
	
	public void goneBottomLine(){
		topBottomLine.setVisibility(View.GONE);
	}
	
	public void goneBackBtn(){
		backBtn.setVisibility(View.GONE);
	}
	
	public void goneTitleLayout() {
		titleLayout.setVisibility(View.GONE);
	}
	
	public void showBackBtn(){
		backBtn.setVisibility(View.VISIBLE);
	}
	
	public View getTitleLayout(){
		return titleLayout;
	}
	
	private View.OnClickListener baseClickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Routes by view id; clicks on other ids do nothing.
			switch (v.getId()) {
			case R.id.backBtn:
				try {
					// Any exception from back navigation is printed instead of being thrown.
					onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.retryBtn:
				onRetryClick();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called when the error panel's retry button is tapped.
	 */
	public abstract void onRetryClick();
	
	/**
	 * Only stores the values; onCreate reads them when it sets the opening transition.
	 */
	public void setOverridePendingAnim(int enterAnim,int exitAnim){
		this.enterAnim = enterAnim;
		this.exitAnim = exitAnim;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
