/*
 * Drives the driver menu, the my-shifts pages, the completed-order lists and line feedback through
 * Robolectric, checking each screen against the stub store's trips, orders, drivers and feedbacks.
 * Helpers read the expected rows straight from the store under its root lock, turn them into "line
 * day" strings or order ids, and compare them with the rows a list adapter shows. Each test logs
 * in first, builds activities, waits for their asynchronous loads with waitFor, and taps views to
 * check which activity starts next and with which extras. The schedule fragment's static instance
 * is replaced before every test, so no list state carries over between tests.
 */
package com.zalrelin.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.common.data.PrefManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrelin.AppTestBase;
import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.entity.CarRentalOrderInfo;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.ui.activity.CompletedCarRentalOrderActivity;
import com.zalrelin.ui.activity.CompletedWorkBusOrderActivity;
import com.zalrelin.ui.activity.FeedBackActivity;
import com.zalrelin.ui.activity.LineFeedBackActivity;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.ui.activity.MenuActivity;
import com.zalrelin.ui.activity.MyOrderActivity;
import com.zalrelin.ui.activity.ReportDetailActivity;
import com.zalrelin.ui.activity.ScheduleDetailActivity;
import com.zalrelin.ui.activity.SettingActivity;
import com.zalrelin.ui.activity.WebViewActivity;
import com.zalrelin.ui.fragment.MainRightCarRentalFragment;
import com.zalrelin.ui.fragment.ScheduleFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** The driver menu, my shifts, completed orders and line feedback. */
public class MenuTest extends AppTestBase {

	/** My shifts' schedule page is one static fragment: each test starts with a new one, as a new process would. */
	@Before
	public void newScheduleFragment() throws Exception {
		// Reflection writes the private static field directly; without this, the fragment and its
		// loaded rows would survive from the previous test in the same JVM.
		Field f = ScheduleFragment.class.getDeclaredField("scheduleFragment");
		f.setAccessible(true);
		f.set(null, new ScheduleFragment());
	}

	private static ListView list(View root) {
		// The pull-to-refresh wrapper holds the real ListView, and all row reads and clicks go to
		// that inner list.
		return ((PullToRefreshListView) root.findViewById(R.id.listView)).getRefreshableView();
	}

	private static void click(ListView l, int row) {
		// Rows are counted after the header views, so with one header row 0 is adapter position 1;
		// performItemClick needs a row view, which is built here from the adapter.
		int p = row + l.getHeaderViewsCount();
		l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
	}

	private static String day(MyOrderInfo o) {
		// Formats the shift date as yyyy-MM-dd, the same form as the store's start_date strings
		// and LocalDate.toString, so the three can be compared as text.
		return new SimpleDateFormat("yyyy-MM-dd").format(o.startDate);
	}

	/** The store's trips of a driver that pass the test, as "line day". */
	private static List<String> trips(long driver, Predicate<Map<String, Object>> keep) {
		List<String> l = new ArrayList<>();
		// Reads the store's list under the lock on store.root, the same lock the tests take when
		// they add trips or change orders.
		synchronized (store.root) {
			for (Map<String, Object> t : store.trips) {
				// Keeps the store's order, so the shift tests can compare the result with the
				// shown list as a List, while the done-shift and feedback checks compare sets.
				if (((Number) t.get("driver_id")).longValue() == driver && keep.test(t)) l.add(t.get("tog_line_id") + " " + t.get("start_date"));
			}
		}
		return l;
	}

	private static List<String> shown(List<MyOrderInfo> rows) {
		List<String> l = new ArrayList<>();
		for (MyOrderInfo o : rows) l.add(o.togLineId + " " + day(o));
		return l;
	}

	private static boolean done(Map<String, Object> t) {
		// A trip is done when its car_status is 3 or its day is before today; fixed-width
		// yyyy-MM-dd strings sort like the dates they name, so yesterday's string compares below
		// today's.
		return ((Number) t.get("car_status")).intValue() == 3 || String.valueOf(t.get("start_date")).compareTo(LocalDate.now().toString()) < 0;
	}

	/** Rental order ids the store holds for driver 1001: open ones (status 2 or 5) or done ones. */
	@SuppressWarnings("unchecked")
	private static Set<String> orders(boolean open) {
		Set<String> ids = new HashSet<>();
		synchronized (store.root) {
			for (Map<String, Object> o : store.orders) {
				int st = ((Number) o.get("status")).intValue();
				for (Map<String, Object> x : (List<Map<String, Object>>) o.get("scheduling_list")) {
					// The driver is matched by mobile, not by id, and each matching scheduling
					// entry adds the order id; the set drops repeats. open == (st == 2 || st == 5)
					// keeps statuses 2 and 5 when open is true and all other statuses when it is
					// false.
					if ("13800000001".equals(x.get("mobile")) && open == (st == 2 || st == 5)) ids.add((String) o.get("order_id"));
				}
			}
		}
		return ids;
	}

	private static void assertShown(Set<String> ids, List<CarRentalOrderInfo> rows) {
		// Only the first page is expected, at most five rows: with eight matching ids, exactly
		// five rows must show, each one among the ids.
		assertEquals(Math.min(ids.size(), 5), rows.size());
		for (CarRentalOrderInfo o : rows) assertTrue(ids.contains(o.orderId));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> counts(String mobile) {
		// Throws an AssertionError naming the mobile when no driver matches, so a wrong seed fails
		// at once instead of with a null pointer.
		for (Map<String, Object> d : store.drivers) if (mobile.equals(d.get("mobile"))) return (Map<String, Object>) d.get("counts");
		throw new AssertionError(mobile);
	}

	private static MenuActivity menuFromMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the wallet URL preference before going on, then drains every activity the main
		// screen has started, so next() finds the menu rather than an earlier activity.
		waitFor(() -> PrefManager.getPrefString("pref_key_wallet_url", null) != null);
		while (shadowOf(main).getNextStartedActivity() != null);
		main.findViewById(R.id.tvLeftMenu).performClick();
		MenuActivity menu = next(main, MenuActivity.class);
		waitFor(() -> text(menu, R.id.tvHeadDesc).length() > 0); // the layout already shows "0班": wait for the driver's detail
		return menu;
	}

	@Test
	public void menuShowsDriverAndCountsAndWalletClearsThem() {
		// Seeds an unread wallet count of 3 under key "1"; put returns the earlier value, and the
		// finally block puts it back so other tests see the seed unchanged, even when that value
		// was null.
		Object seed = counts("13800000001").put("1", 3L);
		try {
			login("13800000001");
			MenuActivity menu = menuFromMain();
			assertEquals(R.anim.anim_menu_open, shadowOf(menu).getPendingTransitionEnterAnimationResourceId());
			assertEquals("张建国", text(menu, R.id.tvHeadDesc));
			assertEquals("点击查看资料详情", text(menu, R.id.btGoToDetail));
			assertEquals("128班", text(menu, R.id.tvClassCount));
			assertEquals("4.8分", text(menu, R.id.tvScore));
			waitFor(() -> menu.findViewById(R.id.tvWalletUnRead).getVisibility() == View.VISIBLE);

			menu.findViewById(R.id.rlItem2).performClick();
			Intent wallet = started(menu, WebViewActivity.class);
			assertEquals("司机钱包", wallet.getStringExtra("title"));
			// The wallet page URL is the store's wallet_url followed by "&" and the query
			// parameters the app appends.
			assertTrue(wallet.getStringExtra("url").startsWith(store.common.get("wallet_url") + "&"));
			assertEquals(View.GONE, menu.findViewById(R.id.tvWalletUnRead).getVisibility());
			// The badge is hidden locally at once, but the store's count for key "1" reaches zero
			// only through a request, so the test polls for it.
			waitFor(() -> ((Number) counts("13800000001").get("1")).intValue() == 0);

			menu.findViewById(R.id.rlItem1).performClick();
			started(menu, MyOrderActivity.class);
			menu.findViewById(R.id.rlItem3).performClick();
			assertTrue(started(menu, WebViewActivity.class).getStringExtra("url").startsWith(String.valueOf(store.common.get("driver_chart_url"))));
			menu.findViewById(R.id.rlItem4).performClick();
			started(menu, LineFeedBackActivity.class);
			menu.findViewById(R.id.rlItem5).performClick();
			assertTrue(started(menu, WebViewActivity.class).getStringExtra("url").contains("page=driver_guide"));
			withText(menu.getWindow().getDecorView(), "设置").performClick();
			started(menu, SettingActivity.class);

			// the notice closed here stays closed, and the count read again is zero
			assertEquals(View.VISIBLE, menu.findViewById(R.id.llNotice).getVisibility());
			menu.findViewById(R.id.ivNoticeClose).performClick();
			// A new menu loads the count again; the badge staying gone and the notice staying
			// hidden show that both states outlive the first activity.
			MenuActivity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
			waitFor(() -> again.findViewById(R.id.tvWalletUnRead).getVisibility() == View.GONE);
			assertEquals(View.GONE, again.findViewById(R.id.llNotice).getVisibility());
		} finally {
			counts("13800000001").put("1", seed);
		}
	}

	/** MyOrderActivity's pages: the schedule fragment (a static singleton) and the rental fragment. */
	private static <T extends Fragment> T page(MyOrderActivity a, Class<T> c) {
		// Looks up the fragment by class among those the activity's fragment manager holds, and
		// throws an AssertionError naming the class when it is absent.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
		throw new AssertionError(c);
	}

	@Test
	public void myShiftsListsEachTabAndOpensTodaysShift() {
		login("13800000001");
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
		try {
			MyOrderActivity a = c.get();
			ListView shifts = list(page(a, ScheduleFragment.class).getView());
			ListView rental = list(page(a, MainRightCarRentalFragment.class).getView());
			// Both fragments load on their own, so the test waits until each list has at least one
			// row.
			waitFor(() -> rows(shifts).size() > 0 && rows(rental).size() > 0);
			// The shifts list must show driver 1001's not-done trips in the store's order.
			assertEquals(trips(1001, t -> !done(t)), shown(rows(shifts)));
			assertShown(orders(true), rows(rental));
			// The tab badge counts every open order, while the rental list holds only its first
			// page.
			assertEquals("" + orders(true).size(), text(a, R.id.tvCarRentalOrderNumber));

			a.findViewById(R.id.flRightTab).performClick();
			assertTrue(a.findViewById(R.id.flRightTab).isSelected());
			assertFalse(a.findViewById(R.id.flLeftTab).isSelected());

			// today's shift opens the driving assistant; a later one is not due yet
			List<MyOrderInfo> l = rows(shifts);
			String today = LocalDate.now().toString();
			// Each row is tapped in turn: a row dated today starts the detail activity with that
			// shift, and any other row starts nothing and shows a toast.
			for (int i = 0; i < l.size(); i++) {
				click(shifts, i);
				Intent next = shadowOf(a).getNextStartedActivity();
				if (day(l.get(i)).equals(today)) {
					assertEquals(ScheduleDetailActivity.class.getName(), next.getComponent().getClassName());
					assertEquals(l.get(i).togLineId, ((MyOrderInfo) next.getSerializableExtra("info")).togLineId);
				} else {
					assertNull(next);
					assertEquals("尚未到发车时间", ShadowToast.getTextOfLatestToast());
				}
			}
			page(a, ScheduleFragment.class).getView().findViewById(R.id.tvCompletedWorkBusOrder).performClick();
			started(a, CompletedWorkBusOrderActivity.class);
			page(a, MainRightCarRentalFragment.class).getView().findViewById(R.id.tvCarRentalOrder).performClick();
			started(a, CompletedCarRentalOrderActivity.class);
		} finally {
			// The controller is taken down in finally, so the activity and its fragments don't
			// outlive a failed assertion.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void myShiftsPageOnByDays() {
		login("13800000051");
		// The driver id comes from the logged-in app rather than a constant, so the added trips
		// belong to whatever id this mobile has in the store.
		long me = GApp.instance().getDriverInfo().driverId;
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
		View none = page(c.get(), ScheduleFragment.class).getView().findViewById(R.id.noDataLayout);
		// With no trips yet the fragment shows its empty layout; this activity is destroyed before
		// trips are added, so the next one loads from scratch.
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		c.pause().stop().destroy();

		synchronized (store.root) {
			for (int i = 1; i <= 7; i++) {
				store.trips.add(new LinkedHashMap<>(Map.of("tog_line_id", 301L, "start_date", LocalDate.now().plusDays(i).toString(),
						"driver_id", me, "car_number", "粤B00051", "car_status", 1L, "status", 1L, "score", -1L)));
			}
		}
		c = Robolectric.buildActivity(MyOrderActivity.class).setup();
		try {
			PullToRefreshListView p = page(c.get(), ScheduleFragment.class).getView().findViewById(R.id.listView);
			// The first page holds five rows, the pull up brings the other two, and a further pull
			// finds nothing, shows the no-more toast and leaves seven rows.
			waitFor(() -> rows(p.getRefreshableView()).size() == 5);
			pullUp(p);
			waitFor(() -> rows(p.getRefreshableView()).size() == 7);
			assertEquals(trips(me, t -> true), shown(rows(p.getRefreshableView())));
			pullUp(p);
			waitFor(() -> "无更多数据~".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(7, rows(p.getRefreshableView()).size());
		} finally {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void completedWorkBusListsDoneShiftsNewestFirst() {
		login("13800000001");
		CompletedWorkBusOrderActivity a = Robolectric.buildActivity(CompletedWorkBusOrderActivity.class).setup().get();
		ListView l = list(a.getWindow().getDecorView());
		waitFor(() -> rows(l).size() > 0);
		List<MyOrderInfo> rows = rows(l);
		// Compared as sets because the order is checked by date on the next line.
		assertEquals(new HashSet<>(trips(1001, MenuTest::done)), new HashSet<>(shown(rows)));
		// Newest first: no row's startDate may be before the next row's, and equal dates pass.
		for (int i = 1; i < rows.size(); i++) assertFalse(rows.get(i - 1).startDate.before(rows.get(i).startDate));

		MyOrderInfo first = rows.get(0);
		click(l, 0);
		Intent report = started(a, ReportDetailActivity.class);
		// The report receives the line id as a string extra and the day as yyyy-MM-dd.
		assertEquals("" + first.togLineId, report.getStringExtra("togtherLineId"));
		assertEquals(day(first), report.getStringExtra("startDate"));
	}

	@Test
	public void completedRentalListsDoneOrdersAndOpensTheirPage() {
		login("13800000001");
		CompletedCarRentalOrderActivity a = Robolectric.buildActivity(CompletedCarRentalOrderActivity.class).setup().get();
		ListView l = list(a.getWindow().getDecorView());
		waitFor(() -> rows(l).size() > 0);
		List<CarRentalOrderInfo> orders = rows(l);
		assertShown(orders(false), orders);
		click(l, 0);
		Intent page = started(a, WebViewActivity.class);
		assertTrue(page.getStringExtra("url").startsWith("http://driver.example/src/line_detail.html"));
		// The order page is the fixed line_detail URL, and its last parameter is the id of the
		// tapped order.
		assertTrue(page.getStringExtra("url").endsWith("&order_id=" + orders.get(0).orderId));
	}

	private static FeedBackActivity feedBackActivity() {
		LineFeedBackActivity lines = Robolectric.buildActivity(LineFeedBackActivity.class).setup().get();
		ListView l = (ListView) lines.findViewById(R.id.listView);
		// Waits until the adapter holds more than its header views, which means at least one line
		// row has loaded.
		waitFor(() -> l.getCount() > l.getHeaderViewsCount());
		click(l, 1);
		return next(lines, FeedBackActivity.class);
	}

	@Test
	public void feedbackOnALineIsStored() {
		login("13800000001");
		LineFeedBackActivity lines = Robolectric.buildActivity(LineFeedBackActivity.class).setup().get();
		ListView l = (ListView) lines.findViewById(R.id.listView);
		waitFor(() -> l.getCount() > l.getHeaderViewsCount());
		// the lines run up to today, the newest first
		List<MyOrderInfo> rows = rows(l);
		String today = LocalDate.now().toString();
		// The listed lines are the driver's trips dated today or earlier, whether done or not.
		assertEquals(new HashSet<>(trips(1001, t -> String.valueOf(t.get("start_date")).compareTo(today) <= 0)), new HashSet<>(shown(rows)));
		for (int i = 1; i < rows.size(); i++) assertFalse(rows.get(i - 1).startDate.before(rows.get(i).startDate));
		click(l, 1);
		FeedBackActivity a = next(lines, FeedBackActivity.class);
		// The size before submitting marks where the new feedback will be appended, and it is read
		// back at that index below.
		int before = store.feedbacks.size();
		a.findViewById(R.id.tab2).performClick();
		((EditText) a.findViewById(R.id.etFeedBack)).setText("站点位置不好找，希望加个指示牌");
		a.findViewById(R.id.btSubmit).performClick();
		waitFor(() -> store.feedbacks.size() > before);
		Map<String, Object> f = store.feedbacks.get(before);
		assertEquals("站点位置不好找，希望加个指示牌", f.get("content"));
		// Choosing tab2 sends feedback type "2"; tog_line_id arrives as text, while driver_id
		// arrives as a long.
		assertEquals("2", f.get("feedback_type"));
		assertEquals(1001L, f.get("driver_id"));
		MyOrderInfo line = (MyOrderInfo) a.getIntent().getSerializableExtra("info");
		assertEquals("" + line.togLineId, f.get("tog_line_id"));
		assertEquals(day(line), f.get("start_date"));
		// Success is reported in the message dialog, and the input field is cleared afterwards.
		waitFor(() -> "反馈提交成功！".equals(dialogText()));
		assertEquals("", text(a, R.id.etFeedBack));
	}

	/** The text of the message dialog shown last; null while the loading dialog is the last one. */
	private static String dialogText() {
		// Reads the latest dialog; one without a textView, such as the loading dialog, gives null,
		// so waitFor keeps polling.
		TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.textView);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void feedbackNeedsTextTypeAndFiveCharacters() {
		login("13800000001");
		FeedBackActivity a = feedBackActivity();
		int before = store.feedbacks.size();
		EditText e = a.findViewById(R.id.etFeedBack);
		// The checks run in order: empty text first, then a missing type, then length.
		a.findViewById(R.id.btSubmit).performClick();
		assertEquals("请填写优化建议内容", dialogText());
		e.setText("车内空调太冷了");
		a.findViewById(R.id.btSubmit).performClick();
		assertEquals("请先选择反馈类型", dialogText());
		a.findViewById(R.id.tab4).performClick();
		// The text is six characters with its spaces but two without them, so the five-character
		// minimum is applied after trimming, and the field keeps its untrimmed text.
		e.setText("  太冷  ");
		a.findViewById(R.id.btSubmit).performClick();
		assertEquals("建议内容不少于5个字", dialogText());
		assertEquals("  太冷  ", e.getText().toString());
		// Running the main looper's queued tasks gives any submit request the chance to run before
		// the test checks that nothing reached the store.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, store.feedbacks.size());
	}
}
