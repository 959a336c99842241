/*
 * Tests the settings screen. Logout goes through a confirmation dialog and clears the local token
 * and driver info, the server session and the push alias; the home screen then sends the driver to
 * login on its next resume. The update check shows a "no new version" toast when the system
 * property names no feed file, and shows the feed's update log in a dialog when it does. The about
 * item opens WebViewActivity on the about page.
 */
package com.zalrelin.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import com.igexin.sdk.PushManager;
import com.zalrelin.AppTestBase;
import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.ui.activity.LoginActivity;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.ui.activity.SettingActivity;
import com.zalrelin.ui.activity.WebViewActivity;

/** The settings screen: logout, update check and the about page. */
public class SettingTest extends AppTestBase {

	@Test
	public void logoutClearsTheDriverAndReturnsToLogin() {
		login("13800000001");
		String token = GApp.instance().getToken();
		// Kept as a controller rather than an activity, so it can be paused and resumed after the
		// logout.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, LoginTest.launcher()).setup();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btLogout).performClick();
		// The logout button only asks for confirmation; the positive button performs the logout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout completes asynchronously and finishes the settings screen at the end, so the
		// assertions wait for that.
		waitFor(setting::isFinishing);
		assertNull(GApp.instance().getDriverInfo());
		// The token is reset to an empty string, not to null.
		assertEquals("", GApp.instance().getToken());
		assertFalse(store.sessions.containsKey(token));
		assertNull(PushManager.getInstance().getAlias());

		while (shadowOf(main.get()).getNextStartedActivity() != null);
		// Pausing and resuming reruns the home screen's resume check, which now finds no driver
		// and opens LoginActivity.
		main.pause().resume();
		started(main.get(), LoginActivity.class);
	}

	@Test
	public void checkUpdateSaysNoNewVersionOrOffersTheNewOne() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.tvUpdate).performClick();
		// No feed property is set yet, so the check reports that there is no new version.
		waitFor(() -> "没有新版本".equals(ShadowToast.getTextOfLatestToast()));

		// The feed is a temporary JSON file with version_code 2 and an update_log. The update
		// checker reads it from the path in the system property set next.
		File feed = File.createTempFile("feed", ".json");
		Files.write(feed.toPath(), "{\"version\":\"1.1\",\"version_code\":2,\"update_log\":\"新功能\",\"path\":\"http://app.example/d.apk\"}".getBytes("UTF-8"));
		System.setProperty("umeng.update.feed", feed.getPath());
		try {
			setting.findViewById(R.id.tvUpdate).performClick();
			// The dialog appears asynchronously after the feed is read, and its message is the
			// feed's update_log.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			assertEquals("新功能", String.valueOf(shadowOf(d).getMessage()));
		} finally {
			// Clearing the property and deleting the file in `finally` keeps the no-update path
			// for later tests, even if an assertion fails.
			System.clearProperty("umeng.update.feed");
			feed.delete();
		}
	}

	@Test
	public void aboutOpensTheAboutPage() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.tvAboutMe).performClick();
		WebViewActivity web = next(setting, WebViewActivity.class);
		assertEquals("关于我们", ((TextView) web.findViewById(R.id.titleTextView)).getText().toString());
		// Only the prefix is checked, since the loaded URL may carry further query parameters.
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("http://app.example/common/load?page=about"));
	}
}
