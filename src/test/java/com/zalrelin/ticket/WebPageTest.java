/*
 * Tests WebViewActivity's page bridge by playing the page's side. A page call arrives as a JS
 * prompt whose message is JSON with method, types and args. call() hands it to the
 * WebChromeClient's onJsPrompt and checks for a reply with code 200. The other page events are
 * delivered by calling the client callbacks directly, because Robolectric loads no real page.
 * open() sets the `page` and `web` fields that call() relies on, so each test opens a page first.
 */
package com.zalrelin.ticket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zalrelin.AppTestBase;
import com.zalrelin.R;
import com.zalrelin.ui.activity.WebViewActivity;

/** H5 pages: what a page asks of the app through its DDBApp bridge. */
public class WebPageTest extends AppTestBase {

	/**
	 * Set by open(); call() and the tests' teardown use them.
	 */
	private ActivityController<WebViewActivity> page;
	private WebView web;

	/**
	 * A host activity starts the page through WebViewActivity's own starter, and the page is built
	 * from the intent that was recorded.
	 */
	private WebViewActivity open(String title, String url) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		WebViewActivity.startThisActivity(host, title, url);
		page = Robolectric.buildActivity(WebViewActivity.class, started(host, WebViewActivity.class)).setup();
		web = (WebView) page.get().findViewById(R.id.webview);
		return page.get();
	}

	/** Stands for a JS function the page passes. */
	private static final Object FN = new Object();

	/** The prompt that the page's window.DDBApp.method(args) sends; the bridge answers code 200. */
	private void call(String method, Object... args) throws JSONException {
		// Builds matching types and args arrays; for example ("帮助", null, FN) gives types
		// ["string","null","function"] and args ["帮助", null, 0].
		JSONArray types = new JSONArray(), values = new JSONArray();
		for (Object x : args) {
			types.put(x == null ? "null" : x == FN ? "function" : x instanceof Boolean ? "boolean"
					: x instanceof Number ? "number" : "string");
			// JSONObject.NULL keeps a null argument as an explicit JSON null in the array.
			values.put(x == null ? JSONObject.NULL : x == FN ? 0 : x);
		}
		String msg = new JSONObject().put("method", method).put("types", types).put("args", values).toString();
		// The result's receiver does nothing; the test reads the answer straight from
		// getStringResult.
		JsPromptResult result = new JsPromptResult(r -> { });
		// onJsPrompt returning true means the bridge handled the prompt.
		assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), msg, "", result));
		assertEquals(200, new JSONObject(result.getStringResult()).getInt("code"));
	}

	private static Dialog shareDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The WeChat-friends button marks the share dialog; any other showing dialog gives null.
		return d != null && d.isShowing() && d.findViewById(R.id.btnWxFriends) != null ? d : null;
	}

	@Test
	public void pageSetsTitleBarButtonsChecksUpdateAndCloses() throws JSONException {
		// A null title leaves the title bar to the page, which then supplies it through
		// onReceivedTitle.
		WebViewActivity a = open(null, "http://jump.shuttle-app.example/common/load?page=driver_guide");
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "司机指南");
		assertEquals("司机指南", ((TextView) a.findViewById(R.id.titleTextView)).getText().toString());

		// Passing false hides the whole title layout.
		call("setTitleLayout", false);
		assertEquals(View.GONE, a.getTitleLayout().getVisibility());

		// Text "帮助", a null second argument and a callback, which the bridge turns into a visible
		// right-hand button.
		call("setNavRightButton", "帮助", null, FN);
		View right = withText(a.getTitleLayout(), "帮助");
		assertEquals(View.VISIBLE, right.getVisibility());
		right.performClick();
		right.performClick();
		// After the clicks, the latest evaluated script calls the page back with callback id 0,
		// true and no arguments.
		assertEquals("window.DDBApp.__cb(0,true,[])", shadowOf(web).getLastEvaluatedJavascript());

		// a new page clears what the last one set
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://jump.shuttle-app.example/other", null);
		assertEquals(View.GONE, right.getVisibility());
		assertEquals(View.VISIBLE, a.getTitleLayout().getVisibility());

		// With a channel list of one entry, the dialog shows the QQ button and hides WeChat
		// friends.
		call("showShareMenu", "{\"share_url\":\"http://jump.shuttle-app.example/s\",\"share_channel_list\":"
				+ "[{\"share_channel_id\":\"3\",\"share_title\":\"班车\"}]}");
		assertEquals(View.VISIBLE, shareDialog().findViewById(R.id.btnQQ).getVisibility());
		assertEquals(View.GONE, shareDialog().findViewById(R.id.btnWxFriends).getVisibility());
		// with no channel list each channel shares the page's own text
		call("showShareMenu", "{\"share_url\":\"http://jump.shuttle-app.example/s\"}");
		shareDialog().findViewById(R.id.btnWxFriends).performClick();
		// The WeChat share fails because WeChat is not installed in the test environment, and the
		// app reports this in a toast.
		waitFor(() -> "请先安装微信，再进行分享".equals(ShadowToast.getTextOfLatestToast()));

		// a page that fails to load leaves the retry screen up
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://jump.shuttle-app.example/down", null);
		// The error arrives between start and finish, and the finish that follows does not hide
		// the error layout.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://jump.shuttle-app.example/down");
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://jump.shuttle-app.example/down");
		// The error layout lives in the fragment hosted in fragmentContainer, not in the
		// activity's own layout.
		assertEquals(View.VISIBLE, a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.errorLayout).getVisibility());

		// a link to another site opens in the browser, away from the bridge; the page's own site stays
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/x"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://jump.shuttle-app.example/common/load?page=about"));

		// The page can ask for the same update check as the settings screen, with the same toast.
		call("checkVersionUpdate");
		waitFor(() -> "没有新版本".equals(ShadowToast.getTextOfLatestToast()));

		call("closeActivity");
		// The closeActivity call finishes the activity right away.
		assertTrue(a.isFinishing());
		page.pause().stop().destroy();
	}

	@Test
	public void pageSharesWithTheServersShareData() throws JSONException {
		// Logged in, because the share data is fetched from the server for the driver.
		login("13800000001");
		open("分享", "http://jump.shuttle-app.example/common/load?page=share");
		call("share", 1, "driver");
		// The share dialog appears only after the server's share data arrives.
		waitFor(() -> shareDialog() != null);
		Dialog d = shareDialog();
		// the stand-in offers WeChat friends and timeline only
		assertEquals(View.VISIBLE, d.findViewById(R.id.btnWxTimeline).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.btnQZone).getVisibility());
		d.findViewById(R.id.btnWxFriends).performClick();
		waitFor(() -> "请先安装微信，再进行分享".equals(ShadowToast.getTextOfLatestToast()));
		page.pause().stop().destroy();
	}
}
