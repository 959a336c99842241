/*
 * Configures a WebView for this app at construction. It enables JavaScript, cookies including
 * file-scheme cookies, DOM storage, and a database and app cache in private app directories. Pages
 * load from the network without the cache, a wide viewport applies on API 19 and above, and the
 * user agent is extended. Downloads are handed to another activity through a view intent, and down
 * and up touches request focus. All setup is skipped in the layout editor.
 */
package com.zalrelin.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalrelin.utils.Utils;

public class DDBWebView extends WebView {

	public DDBWebView(Context context) {
		super(context);
		initView();
	}

	public DDBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DDBWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setWebViewSettings(this);
	}

	private void setWebViewSettings(WebView web) {
		// isInEditMode is true in layout previews, so previews get an unconfigured WebView.
		if (!isInEditMode()) {
			WebSettings set = web.getSettings();
			// To do cookie
			CookieSyncManager.createInstance(getContext());
			CookieManager cm = CookieManager.getInstance();
			cm.setAcceptCookie(true);
			// To do cookie
			CookieManager.setAcceptFileSchemeCookies(true);
			set.setJavaScriptEnabled(true);
			// 不支持缩放
			set.setSupportZoom(false);
			// 4.4以上使用宽视口并按概览模式加载
			if (android.os.Build.VERSION.SDK_INT >= 19) {
				set.setUseWideViewPort(true);
				set.setLoadWithOverviewMode(true);
			}
			// 加载图片
			set.setLoadsImagesAutomatically(true);
			// Appends an app token and the version name from Utils.getVersionName to the default
			// agent, so pages can identify this client and its version.
			String ua = set.getUserAgentString() + " DaDaBusDriver/" + Utils.getVersionName(getContext());
			set.setUserAgentString(ua);
			// 显示水平滚动条，隐藏垂直滚动条
			web.setHorizontalScrollBarEnabled(true);
			web.setVerticalScrollBarEnabled(false);
			// webkit存储技术，DOM Storage API, databases存储技术
			set.setDomStorageEnabled(true);
			set.setDatabaseEnabled(true);
			// getDir creates the private directory if it is missing, so the path exists before the
			// setting uses it.
			set.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
			// AppCache
			set.setAppCacheEnabled(true);
			set.setAppCachePath(getContext().getDir("cache", Context.MODE_PRIVATE).getPath());

			// 支持多窗口
			set.setSupportMultipleWindows(true);
			// 可以获得焦点
			web.requestFocus();
			// 触摸时可获得焦点
			web.requestFocusFromTouch();

			// 不使用缓存
			set.setCacheMode(WebSettings.LOAD_NO_CACHE);
			set.setAllowFileAccess(true);
			// 按下或抬起时获取焦点

			setOnTouchEvent(web);

			web.setDownloadListener(downloadListener);

			// Remote inspection of page content is turned on only for debuggable builds on API 19
			// and later.
			if (Build.VERSION.SDK_INT >= 19
					&& (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				setWebContentsDebuggingEnabled(true);
			}

		}
	}

	/**
	 * Nothing is downloaded inside the view. The URL is passed to whatever activity handles
	 * ACTION_VIEW for it.
	 */
	private DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(intent);
		}
	};

	private void setOnTouchEvent(WebView webview) {
		webview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				// Returning false lets the WebView still handle the touch after focus is
				// requested.
				return false;
			}
		});
	}
}
