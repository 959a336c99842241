/*
 * Drives the home screen under Robolectric against the shared server state `store`, in four cases.
 * A removed session sends the driver back to login. A higher server version offers an update,
 * which DownloadService fetches and hands to the package installer. A patch flag makes the app
 * download a patch file, or delete it once the flag is cleared. Disabled GPS prompts for the
 * location settings. Each test that edits `store` copies the affected map first and restores it in
 * `finally`, so later tests still see the seed data.
 */
package com.zalrelin.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import com.galnero.common.data.PrefManager;
import com.igexin.sdk.PushManager;
import com.zalrelin.AppTestBase;
import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.methods.ApkPatchHelper;
import com.zalrelin.services.DownloadService;
import com.zalrelin.ui.activity.LoginActivity;
import com.zalrelin.ui.activity.MainActivity;

/** The home screen's checks: session, update, patch and location. */
public class MainTest extends AppTestBase {

	/**
	 * Builds MainActivity through its full setup lifecycle with LoginTest's launcher intent, so it
	 * starts the way the app starts from its icon.
	 */
	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class, LoginTest.launcher()).setup().get();
	}

	/**
	 * Returns the latest dialog only if it is showing and its message matches exactly, and null
	 * otherwise, so callers can poll it inside waitFor.
	 */
	private static AlertDialog dialogSaying(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
	}

	@Test
	public void reply8001ReturnsToLogin() {
		login("13800000001");
		MainActivity main = main();
		// Dropping the current token from the server's sessions makes the next request from the
		// home screen fail as an ended session.
		store.sessions.remove(GApp.instance().getToken());
		while (shadowOf(main).getNextStartedActivity() != null);
		// The refresh sends a request; the app clears the driver info only after that request's
		// reply arrives, so the test waits for it.
		main.findViewById(R.id.tvRefresh).performClick();
		waitFor(() -> GApp.instance().getDriverInfo() == null);
		Intent i = started(main, LoginActivity.class);
		// assertEquals on the whole flag set requires NEW_TASK and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
		assertNull(PushManager.getInstance().getAlias());
	}

	@Test
	public void newerVersionShowsUpdateDialogAndDownloadsTheApk() {
		// Snapshot of the version map, used both to restore it in `finally` and to read the
		// expected update message and URL.
		Map<String, Object> seed = new HashMap<>(store.version);
		// Only the version changes, so update_msg and url still come from the seed and can be read
		// from the snapshot.
		store.version.put("version", "9.0");
		try {
			login("13800000001");
			MainActivity main = main();
			waitFor(() -> dialogSaying(String.valueOf(seed.get("update_msg"))) != null);
			dialogSaying(String.valueOf(seed.get("update_msg"))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work the click posted to the main looper, so the start of the download
			// service has been recorded.
			shadowOf(Looper.getMainLooper()).idle();
			Intent download = shadowOf(main).getNextStartedService();
			assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());

			// Robolectric records started services without running them, so the service is built
			// from the recorded intent and given onStartCommand with flags 0 and startId 1.
			ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
			// The expected file path comes from DownloadService's own URL-to-path mapping, not
			// from a literal.
			String apk = DownloadService.getLocalPathByUrl(String.valueOf(seed.get("url")));
			// The download counts as finished once this preference holds the same path.
			waitFor(() -> apk.equals(PrefManager.getPrefString("pref.new.ver.app.finish.local.path", "")));
			service.destroy();
			assertTrue(new File(apk).length() > 0);
			// After the download, the app starts the installer on the saved file with the APK MIME
			// type.
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(apk, install.getData().getPath());
		} finally {
			store.version.putAll(seed);
		}
	}

	@Test
	public void checkPatchDownloadsThePatchAndDropsItWhenNoLongerNeeded() {
		Map<String, Object> seed = new HashMap<>(store.patch);
		String url = "http://api.shuttle-app.example/files/fix.apatch";
		// Locking store.root makes the served file and all three patch fields appear to server
		// threads together.
		synchronized (store.root) {
			store.files.put("fix.apatch", "patch".getBytes());
			store.patch.put("update", 1);
			store.patch.put("name", "1.0");
			store.patch.put("url", url);
		}
		try {
			login("13800000001");
			main();
			// The expected location is computed by ApkPatchHelper from the patch name and URL.
			File patch = ApkPatchHelper.getInstance().getPatchFile("1.0", url);
			waitFor(() -> patch.getAbsolutePath().equals(PrefManager.getPrefString("pref_key_patch_file_path", null)));
			assertTrue(patch.isFile());

			// With update set to 0, a second home screen check must delete the file and clear the
			// stored path.
			store.patch.put("update", 0);
			main();
			waitFor(() -> !patch.exists());
			assertNull(PrefManager.getPrefString("pref_key_patch_file_path", null));
		} finally {
			store.patch.putAll(seed);
			// The served file is removed separately, because it was added rather than overwritten.
			store.files.remove("fix.apatch");
		}
	}

	@Test
	public void locationOffAsksToOpenTheSettings() {
		login("13800000001");
		// GPS is disabled before the activity is created, so the check at startup already sees it
		// off.
		shadowOf((LocationManager) GApp.instance().getSystemService(GApp.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = main();
		String ask = "打开系统设置中的“定位服务”来允许“嗒嗒司机”确定您的位置";
		// Advances the looper clock by 500 ms so delayed posts up to that point run, the location
		// prompt among them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		while (shadowOf(main).getNextStartedActivity() != null);
		dialogSaying(ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}
}
