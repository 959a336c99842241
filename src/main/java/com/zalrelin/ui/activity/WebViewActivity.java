/*
 * Hosts a WebViewFragment under the title bar, with the title and URL taken from intent extras.
 * onCreate builds the left and right title-bar buttons and adds or recovers the fragment.
 * onPostCreate then hooks the fragment's page events. JS bridge requests arrive as EventBus
 * events, received only between onResume and onPause. They store JsCallbacks that the buttons run
 * when tapped. A page-load start resets everything, and Back is offered to the fragment before the
 * activity.
 */
package com.zalrelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SafeWebViewBridge.JsCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.event.SetNaLeftButtonEvent;
import com.zalrelin.event.SetNavRightButton;
import com.zalrelin.event.SetTitleLayoutEvent;
import com.zalrelin.event.ShowShareMenuEvent;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.fragment.WebViewFragment;
import com.zalrelin.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * H5页面容器：标题栏 + WebViewFragment。
 * The page can set the title bar's left and right buttons, hide the bar and open the share menu
 * through the JS bridge (DDBJSScope events). Only the screen in front handles those events, and a
 * new page load clears what the previous page set.
 */
public class WebViewActivity extends SecondaryActivity {

	/**
	 * Extra keys written by buildIntent and read in onCreate and initData.
	 */
	private static final String KEY_TITLE = "title";
	private static final String KEY_URL = "url";

	/**
	 * Created on a fresh start; after recreation it is looked up by container id instead.
	 */
	protected WebViewFragment webviewFragment;
	/** 页面设置的左按钮 */
	protected TextView tvBackHome;
	/** 页面设置的右按钮（文字或图标） */
	protected TextView tvShare;
	protected ImageView ivShare;
	private LinearLayout rightLayout;
	/**
	 * Set by the bridge events and nulled by initStart; a null callback makes a tap do nothing.
	 */
	private JsCallback leftCallback;
	private JsCallback rightCallback;

	public static void startThisActivity(Context context, String title, String url) {
		context.startActivity(buildIntent(context, title, url));
	}

	/**
	 * Started through the fragment, so the result is delivered to that fragment's
	 * onActivityResult.
	 */
	public static void startThisActivityForResult(Fragment fragment, String title, String url, int requestCode) {
		fragment.startActivityForResult(buildIntent(fragment.getActivity(), title, url), requestCode);
	}

	private static Intent buildIntent(Context context, String title, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, url);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the fragment is added, so fragmentContainer exists in the content layout.
		setView();
		showContentLayout();
		initTitleButtons();
		// After recreation the fragment manager has already re-added the old fragment, so adding a
		// new one would stack a second WebViewFragment.
		if (savedInstanceState == null) {
			webviewFragment = WebViewFragment.newInstance(getIntent().getStringExtra(KEY_URL));
			getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, webviewFragment).commit();
		} else {
			webviewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		}
	}

	/**
	 * The fragment's views exist only once the activity has started, so initData runs here.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initData();
	}

	/** 设置内容布局，布局中需有放WebViewFragment的fragmentContainer */
	public void setView() {
		setContentView(R.layout.activity_webview);
	}

	public void initData() {
		final String title = getIntent().getStringExtra(KEY_TITLE);
		// A missing title becomes "", and onReceivedTitle then uses the page's own title.
		setTitle(title == null ? "" : title);
		webviewFragment.setOnWebViewEventListener(new WebViewFragment.OnWebViewEvent() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// The page's own title is used only when the caller gave none.
				if (TextUtils.isEmpty(title)) {
					setTitle(pageTitle);
				}
			}

			@Override
			public void onWebLoadingStart(String url) {
				// Each new load drops the buttons and callbacks the previous page set.
				initStart();
			}
		});
	}

	private void initTitleButtons() {
		tvBackHome = new TextView(this);
		tvBackHome.setTextColor(0xffff9600);
		tvBackHome.setVisibility(View.GONE);
		tvBackHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyCallback(leftCallback);
			}
		});
		// Placed to the right of the back button.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// A left margin of 70dp keeps the left button clear of the back button at the left edge.
		lp.leftMargin = Utils.dipToPx(this, 70);
		((ViewGroup) getTitleLayout()).addView(tvBackHome, lp);

		tvShare = new TextView(this);
		tvShare.setTextColor(0xffff9600);
		tvShare.setVisibility(View.GONE);
		ivShare = new ImageView(this);
		ivShare.setVisibility(View.GONE);
		View.OnClickListener rightClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyCallback(rightCallback);
			}
		};
		tvShare.setOnClickListener(rightClick);
		ivShare.setOnClickListener(rightClick);
		// Holds both right-side views and is handed to setTitleView as the right view on each
		// title change.
		rightLayout = new LinearLayout(this);
		rightLayout.addView(tvShare);
		rightLayout.addView(ivShare, Utils.dipToPx(this, 24), Utils.dipToPx(this, 24));
	}

	/** 标题写到标题栏 */
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Guards calls that arrive before initTitleButtons has built rightLayout.
		if (rightLayout != null) {
			// Rebuilds the title view with the same rightLayout, so any right button the page set
			// stays in place.
			setTitleView(title == null ? "" : title.toString(), rightLayout);
		}
	}

	/** 新页面开始加载：清除上一页设置的标题栏按钮，恢复标题栏 */
	public void initStart() {
		leftCallback = null;
		rightCallback = null;
		tvBackHome.setVisibility(View.GONE);
		tvShare.setVisibility(View.GONE);
		ivShare.setVisibility(View.GONE);
		// Brings back a title bar that a SetTitleLayoutEvent may have hidden.
		setTitleLayoutVisible(View.VISIBLE);
	}

	private void applyCallback(JsCallback callback) {
		if (callback != null) {
			try {
				// A failing callback is only logged, and the tap has no other effect.
				callback.apply();
			} catch (JsCallback.JsCallbackException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The register and unregister calls are paired, so a paused screen receives no bridge
		// events.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/** WebViewFragment与DDBJSScope的JS接口可在JS线程发送，故以下事件都在主线程处理 */
	public void onEventMainThread(SetTitleLayoutEvent event) {
		setTitleLayoutVisible(event.visible ? View.VISIBLE : View.GONE);
	}

	/** 文字为空时清除左按钮 */
	public void onEventMainThread(SetNaLeftButtonEvent event) {
		leftCallback = event.jsCallback;
		setCallbackPermanent(leftCallback);
		tvBackHome.setText(event.title);
		tvBackHome.setVisibility(TextUtils.isEmpty(event.title) ? View.GONE : View.VISIBLE);
	}

	/** 有图标时显示图标，否则显示文字；都为空时清除右按钮 */
	public void onEventMainThread(SetNavRightButton event) {
		rightCallback = event.callback;
		setCallbackPermanent(rightCallback);
		boolean hasIcon = !TextUtils.isEmpty(event.iconURL);
		if (hasIcon) {
			// The icon takes precedence: a non-empty iconURL hides the text button even when a
			// title is given; with iconURL "" and title "分享", only the text shows.
			ImageLoader.getInstance().displayImage(event.iconURL, ivShare);
		}
		ivShare.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
		tvShare.setText(event.title);
		tvShare.setVisibility(!hasIcon && !TextUtils.isEmpty(event.title) ? View.VISIBLE : View.GONE);
	}

	/** 显示分享菜单 */
	public void onEventMainThread(ShowShareMenuEvent event) {
		// Hands the page's JSON to the fragment's share dialog.
		webviewFragment.shareDialog(event.json);
	}

	/** A button's callback answers every tap, not just the first. */
	private void setCallbackPermanent(JsCallback callback) {
		if (callback != null) {
			callback.setPermanent(true);
		}
	}

	@Override
	public void onBackPressed() {
		// 网页能后退时先后退
		if (!webviewFragment.onBackPressed()) {
			// The fragment returns true when it handled Back itself; only otherwise does the
			// activity close.
			super.onBackPressed();
		}
	}

	@Override
	public void onRetryClick() {
		// Retry is handled by the fragment.
		webviewFragment.onRetryClick();
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
	}
}
