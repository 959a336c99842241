/*
 * Drives the app's screens and helpers under Robolectric and checks what they show, which
 * activities they start and which server rows they change. Each test builds an activity, or hosts
 * a fragment in a bare FragmentActivity, then clicks views or advances the main looper's clock. It
 * then checks views, started intents and the rows in the shared store. Tests that change store
 * rows (the driver's work status, the message list) copy them first and put them back in a finally
 * block, so later tests still see the seeded data.
 */
package com.zalrelin.rest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrelin.AppTestBase;
import com.zalrelin.R;
import com.zalrelin.entity.DaDaServiceInfo;
import com.zalrelin.entity.MemberMessageInfo;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.network.parser.AdListParser;
import com.zalrelin.ui.activity.ChatRoomActivity;
import com.zalrelin.ui.activity.DriverBusImageNotifyActivity;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.ui.activity.MemberMessageActivity;
import com.zalrelin.ui.activity.SettingActivity;
import com.zalrelin.ui.activity.WebViewActivity;
import com.zalrelin.ui.fragment.DaDaServiceFragment;
import com.zalrelin.ui.fragment.LeftMenuFragment;
import com.zalrelin.ui.fragment.MyFragment;
import com.zalrelin.ui.fragment.WorkBusFragment;
import com.zalrelin.ui.view.LoopPlayView;
import com.zalrelin.utils.AdvertiseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.message.ImageMessage;

/** Home parts and screens of another version, hosted where their code implies. */
public class RestTest extends AppTestBase {

	/**
	 * commitNow runs the transaction before returning, so callers can call getView on the result
	 * at once; with a plain commit the view would still be null at that point.
	 */
	private static <F extends Fragment> F host(FragmentActivity a, F f) {
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return f;
	}

	/**
	 * setup takes the bare activity through create, start and resume, so hosted fragments reach a
	 * resumed state with no screen logic of the host in the way.
	 */
	private static FragmentActivity plainHost() {
		return Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/**
	 * Returns the first row whose value under key, widened to long, equals id, so Integer and Long
	 * values both match. A missing row fails the test with an AssertionError naming the key and
	 * id.
	 */
	private static Map<String, Object> byId(List<Map<String, Object>> l, String key, long id) {
		for (Map<String, Object> m : l) if (((Number) m.get(key)).longValue() == id) return m;
		throw new AssertionError(key + " " + id);
	}

	/**
	 * An absent counter counts as 0, so an ad that was never shown gives count(502, "show_count")
	 * == 0.
	 */
	private static long count(long ad, String key) {
		Object n = byId(store.ads, "id", ad).get(key);
		return n == null ? 0 : ((Number) n).longValue();
	}

	@Test
	public void adsRotateAndAClickIsReported() {
		login("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The counters are read before the fragment loads its ads, so the checks below compare
		// against this baseline and still hold when earlier tests have already raised them.
		long shown = count(501, "show_count"), clicked = count(502, "click_count");
		WorkBusFragment f = host(main, new WorkBusFragment());
		LoopPlayView loop = (LoopPlayView) f.getView().findViewById(R.id.mLoopPlayView);
		ViewPager pager = loop.getViewPager();
		// Loading the ads must report a view of ad 501 and of ad 502.
		waitFor(() -> count(501, "show_count") > shown && count(502, "show_count") > 0);
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.rlAdLayout).getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());

		// Five seconds of looper time move the two-page pager from page 0 to page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		while (shadowOf(main).getNextStartedActivity() != null);
		// The loop first drains intents started so far, so the next started activity is the one
		// this tap opens.
		pager.getChildAt(0).performClick(); // a tap opens the ad of the page shown
		// Page 1 shows ad 502, so the WebView intent must carry ad 502's target_url.
		assertEquals(byId(store.ads, "id", 502).get("target_url"), started(main, WebViewActivity.class).getStringExtra("url"));
		// Only ad 502's click counter rises, by exactly one; ad 501's stays at 0.
		waitFor(() -> count(502, "click_count") == clicked + 1);
		assertEquals(0, count(501, "click_count"));

		// Five more seconds wrap the two pages back to page 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void sideMenuOpensTheSettings() {
		FragmentActivity a = plainHost();
		host(a, new LeftMenuFragment()).getView().findViewById(R.id.tvItemSettings).performClick();
		started(a, SettingActivity.class);
	}

	@Test
	public void moduleGridListsTheServersModules() {
		FragmentActivity a = plainHost();
		GridView grid = (GridView) host(a, new DaDaServiceFragment()).getView().findViewById(R.id.serviceGridView);
		// The grid has loaded once it holds one item per module row; the loop then checks that the
		// items keep the store's order.
		waitFor(() -> grid.getCount() == store.modules.size());
		for (int i = 0; i < grid.getCount(); i++) {
			assertEquals(store.modules.get(i).get("name"), ((DaDaServiceInfo) grid.getItemAtPosition(i)).getServiceName());
		}
		// Position 1 and id 1 select the second module; the adapter view is only passed on to the
		// click listener.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(store.modules.get(1).get("target_url"), started(a, WebViewActivity.class).getStringExtra("url"));
	}

	@Test
	public void onDutyWithAPlateAndOffAgainIsStoredAndReadBack() {
		login("13800000001");
		Map<String, Object> me = byId(store.drivers, "driver_id", 1001);
		// A copy of driver 1001's row is taken before the status is forced, so the finally block
		// can restore the seeded values even when an assertion fails.
		Map<String, Object> seed = new HashMap<>(me);
		// Status "2" makes the page show the 上班 label, the starting state onAndOffDuty needs.
		me.put("work_status", "2");
		try {
			onAndOffDuty(me);
		} finally {
			me.putAll(seed);
		}
	}

	/**
	 * Clicking the status icon in state "2" opens the plate dialog; confirming stores "1" with the
	 * plate and flips the label. A new page then shows the stored label at once. A click there
	 * goes back to "2" with no dialog, and the next click opens the dialog again, prefilled with
	 * the last plate.
	 */
	private static void onAndOffDuty(Map<String, Object> me) {
		MyFragment f = host(plainHost(), new MyFragment());
		TextView status = (TextView) f.getView().findViewById(R.id.tvWorkStatus);
		waitFor(() -> "上班".equals(status.getText().toString()));

		f.getView().findViewById(R.id.ivWorkStatus).performClick();
		// getLatestDialog returns the dialog shown last, so it must be read right after the click
		// that opened it.
		Dialog plate = ShadowDialog.getLatestDialog();
		((EditText) plate.findViewById(R.id.etCarNumber)).setText("粤B54321");
		plate.findViewById(R.id.positiveButton).performClick();
		waitFor(() -> "下班".equals(status.getText().toString()));
		assertEquals("1", me.get("work_status"));
		assertEquals("粤B54321", me.get("car_number"));
		// The dialog is closed once the change has been stored.
		assertFalse(plate.isShowing());

		// a new page shows the stored state before the server answers
		MyFragment again = host(plainHost(), new MyFragment());
		TextView status2 = (TextView) again.getView().findViewById(R.id.tvWorkStatus);
		assertEquals("下班", status2.getText().toString());
		// A click in state "1" switches back without asking for a plate, so no dialog is read
		// here.
		again.getView().findViewById(R.id.ivWorkStatus).performClick();
		waitFor(() -> "上班".equals(status2.getText().toString()));
		assertEquals("2", me.get("work_status"));

		// the next start offers the last plate
		again.getView().findViewById(R.id.ivWorkStatus).performClick();
		assertEquals("粤B54321", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCarNumber)).getText().toString());
	}

	@Test
	public void messageCentreListsAndPagesTheServersMessages() {
		login("13800000001");
		MemberMessageActivity a = Robolectric.buildActivity(MemberMessageActivity.class).setup().get();
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.listView);
		ListView l = p.getRefreshableView();
		// The first page holds 10 rows; pullUp asks for the next page until every message row is
		// listed.
		waitFor(() -> rows(l).size() == 10);
		pullUp(p);
		waitFor(() -> rows(l).size() == store.messages.size());
		List<Object> ids = new ArrayList<>();
		// The id is widened to long because List.equals compares elements with equals, and an
		// Integer never equals a Long.
		for (MemberMessageInfo m : AppTestBase.<MemberMessageInfo>rows(l)) ids.add((long) m.getMessageId());
		List<Object> expected = new ArrayList<>();
		// The expected list assumes message ids run from 1 to the row count, newest first: with 12
		// rows it is [12, 11, ..., 1].
		for (long id = store.messages.size(); id > 0; id--) expected.add(id);
		assertEquals(expected, ids);
		MemberMessageInfo first = AppTestBase.<MemberMessageInfo>rows(l).get(0);
		assertEquals(byId(store.messages, "msg_id", first.getMessageId()).get("title"), first.getTitle());

		pullUp(p);
		// A pull past the end only shows the end-of-list toast; no rows are added.
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(store.messages.size(), rows(l).size());
	}

	@Test
	public void busImageNoticeIsStoredAndPostedToTheLinesChat() throws IOException {
		login("13800000001");
		// A real JPEG file in the cache directory gives the activity an image to upload from
		// camera_path.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bus.jpg");
		byte[] jpeg = jpeg();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(jpeg);
		}
		MyOrderInfo info = new MyOrderInfo();
		info.togLineId = 302;
		info.startDate = new Date();
		Intent i = new Intent().setClassName("com.zalrelin", DriverBusImageNotifyActivity.class.getName())
				.putExtra("myorder_info", info).putExtra("camera_path", photo.getPath());
		DriverBusImageNotifyActivity a = Robolectric.buildActivity(DriverBusImageNotifyActivity.class, i).setup().get();
		// The size is taken before sending, so get(images) below is the row this send adds.
		int images = store.busImages.size();
		a.findViewById(R.id.tvSendNotify).performClick();
		waitFor(a::isFinishing);

		Map<String, Object> notice = store.busImages.get(images);
		assertEquals("302", notice.get("line_id"));
		assertEquals(LocalDate.now().toString(), notice.get("date"));
		// img_url holds a list of maps; the stored file's name is the last path segment of
		// pic_url, and its bytes must equal the photo's bytes.
		String url = String.valueOf(((Map<?, ?>) ((List<?>) notice.get("img_url")).get(0)).get("pic_url"));
		assertArrayEquals(jpeg, store.files.get(url.substring(url.lastIndexOf('/') + 1)));
		assertEquals(302L, started(a, ChatRoomActivity.class).getLongExtra("lineId", 0));

		waitFor(() -> !chat("302").isEmpty());
		assertEquals(photo.getPath(), ((ImageMessage) chat("302").get(0).getContent()).getLocalUri().getPath());
	}

	@Test
	public void adShownIsTheHighestPriorityOneInItsTimeWindow() {
		String day = LocalDate.now().toString(), next = LocalDate.now().plusDays(1).toString();
		AdListParser p = new AdListParser();
		p.parser("{\"data\":{\"ad_list\":["
				+ "{\"id\":1,\"priority\":1,\"start_time\":\"" + day + " 00:00:00\",\"end_time\":\"" + next + " 00:00:00\"},"
				+ "{\"id\":2,\"priority\":3,\"start_time\":\"" + day + " 00:00:00\",\"end_time\":\"" + day + " 00:00:01\"},"
				+ "{\"id\":3,\"priority\":3,\"start_time\":\"" + next + " 00:00:00\",\"end_time\":\"" + next + " 23:00:00\"},"
				+ "{\"id\":4,\"priority\":2,\"start_time\":\"" + day + " 00:00:00\",\"end_time\":\"" + next + " 00:00:00\"},"
				+ "{\"id\":5,\"priority\":9,\"start_time\":\"bad\",\"end_time\":\"" + next + " 00:00:00\"}]}}");
		assertEquals(4, AdvertiseUtil.getADURL(p).getId());
		// Index 3 is removed before index 0 so that index 3 still names ad 4; the other order
		// would shift the list and remove ad 5. The remaining ads 2, 3 and 5 are all outside their
		// windows, so none is chosen.
		p.imgList.remove(3);
		p.imgList.remove(0);
		assertNull(AdvertiseUtil.getADURL(p));
	}

	@Test
	public void emptyMessageCentreSaysSo() {
		login("13800000001");
		List<Map<String, Object>> seed = new ArrayList<>(store.messages);
		// With no message rows the screen must show its no-data layout; the finally block puts the
		// rows back for the other tests.
		store.messages.clear();
		try {
			MemberMessageActivity a = Robolectric.buildActivity(MemberMessageActivity.class).setup().get();
			waitFor(() -> a.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
			assertEquals("暂无数据", ((TextView) a.findViewById(R.id.noDataTextView)).getText().toString());
		} finally {
			store.messages.addAll(seed);
		}
	}
}
