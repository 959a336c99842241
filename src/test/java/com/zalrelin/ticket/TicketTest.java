package com.zalrelin.ticket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.galnero.common.data.PrefManager;
import com.zalrelin.AppTestBase;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.data.CheckedTicketDB;
import com.zalrelin.data.TicketInfoDB;
import com.zalrelin.entity.MyLineInfo;
import com.zalrelin.event.ScanQRCodeEvent;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.entity.PassengerInfo;
import com.zalrelin.methods.TicketHelper;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.MyLineListParser;
import com.zalrelin.network.parser.MyOrderListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.activity.CheckTicketActivity;
import com.zalrelin.ui.activity.ETicketActivity;
import com.zalrelin.ui.activity.LoginActivity;
import com.zalrelin.ui.activity.PassengerListActivity;
import com.zalrelin.ui.activity.QrCodeActivity;
import com.zalrelin.ui.activity.SellTicketActivity;
import com.zalrelin.ui.activity.TicketFlashActivity;

/** E-ticket, ticket checking, passengers, sell-ticket QR and the older screens (today's trip of line 302). */
@SuppressWarnings("unchecked")
public class TicketTest extends AppTestBase {

	/**
	 * Computed once at class load in ISO yyyy-MM-dd form, the same form as the trips' start_date
	 * in `store` and as the checker's startDate extra.
	 */
	private static final String TODAY = LocalDate.now().toString();
	/**
	 * Shared by every request a test sends through KEEP; it is reset to null before each request
	 * so that waitFor sees only the new reply.
	 */
	private static ResultData reply;
	private static final UrlHttpListener<String> KEEP = new UrlHttpListener<String>() {
		public void onSuccess(ResultData r, int taskId, int token) {
			reply = r;
		}

		// Failures are ignored, so a failed request leaves `reply` null and the waiting test runs
		// into waitFor's limit.
		public void onFailure(int code, String msg, int taskId, int token) {
		}
	};

	/** Today's shift of line 302 as the home screen's list hands it on. */
	private static MyOrderInfo todayShift() {
		reply = null;
		UrlHttpManager.getInstance().getTodayScheduleList(KEEP, 0);
		waitFor(() -> reply != null);
		// Takes the first order whose line id is 302 from the parsed schedule list.
		for (MyOrderInfo i : ((MyOrderListParser) reply.inflater()).orderList) if (i.togLineId == 302) return i;
		throw new AssertionError("no shift");
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void type(Activity a, String code) {
		int[] keys = {R.id.ivNumber0, R.id.ivNumber1, R.id.ivNumber2, R.id.ivNumber3, R.id.ivNumber4,
				R.id.ivNumber5, R.id.ivNumber6, R.id.ivNumber7, R.id.ivNumber8, R.id.ivNumber9};
		// `c - '0'` maps a digit character to its key, for example '7' to keys[7]; any non-digit
		// character falls outside the array.
		for (char c : code.toCharArray()) a.findViewById(keys[c - '0']).performClick();
	}

	/** The shown verdict dialog's title and text, or null. */
	private static String[] verdict() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Requiring textView1 tells the check dialog apart from any other dialog that is showing.
		if (d == null || !d.isShowing() || d.findViewById(R.id.textView1) == null) return null;
		return new String[]{((TextView) d.findViewById(R.id.textView1)).getText().toString(),
				((TextView) d.findViewById(R.id.textView2)).getText().toString()};
	}

	/** The dialog's button: 下一位 / 确定 */
	private static void close() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Idling lets the dismissal and the screen's reaction run before the next code is typed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Map<String, Object> serverTrip302() {
		for (Map<String, Object> t : store.trips) {
			// String.valueOf compares the line id whatever number type the store keeps it in.
			if ("302".equals(String.valueOf(t.get("tog_line_id"))) && TODAY.equals(t.get("start_date"))) return t;
		}
		throw new AssertionError("no trip");
	}

	private static Map<String, Object> serverTicket(String code) {
		for (Map<String, Object> k : (List<Map<String, Object>>) serverTrip302().get("tickets")) {
			if (code.equals(k.get("ticket_code"))) return k;
		}
		return null;
	}

	@Test
	public void eTicketShowsTheTripsTicketAndLeadsOn() throws Exception {
		login("13800000001");
		// as the shift's screen starts it (ScheduleDetailActivity, rlCheckTicket)
		Activity host = start(Activity.class, null);
		ETicketActivity.startThisActivity(host, todayShift());
		// Builds the e-ticket screen from the intent that the starter recorded on the host.
		ActivityController<ETicketActivity> c = Robolectric.buildActivity(ETicketActivity.class, started(host, ETicketActivity.class)).setup();
		ETicketActivity a = c.get();
		// the page unzipped from the app's eticket.zip takes what up_ticket hands it
		assertTrue(new String(Files.readAllBytes(Paths.get(Global.NAVITE_HTML_INDEX_FILE)), "UTF-8").contains("function up_ticket(json)"));
		WebView web = (WebView) a.findViewById(R.id.webview);
		// the fresh ticket list reaches the page as soon as it arrives
		waitFor(() -> PrefManager.getPrefString("pref_key_cache_current_ticket_list_json", null) != null);
		// The data reaches the page through a javascript: URL, so the WebView's current URL
		// contains the ticket JSON.
		assertTrue(web.getUrl().contains("\"ticket_code\":\"TK2101\""));
		// and again each time the page has loaded
		shadowOf(web).getWebViewClient().onPageFinished(web, Global.WEB_VIEW_NAVITE_HTML_INDEX_FILE);
		String js = shadowOf(web).getLastLoadedUrl();
		// The pushed script wraps the ticket JSON in an up_ticket call and carries the car number
		// and a common section.
		assertTrue(js, js.startsWith("javascript:up_ticket('") && js.contains("\"ticket_code\":\"TK2101\"")
				&& js.contains("\"car_number\":\"") && js.contains("\"common\""));

		a.findViewById(R.id.tvBottomLeft).performClick();
		Intent sell = started(a, SellTicketActivity.class);
		assertEquals("http://jump.shuttle-app.example/common/load?page=pay", sell.getStringExtra("content"));
		a.findViewById(R.id.tvBottomRight).performClick();
		Intent check = started(a, CheckTicketActivity.class);
		assertEquals(302L, check.getLongExtra("lineId", 0));
		assertEquals(TODAY, check.getStringExtra("startDate"));
		// Runs the rest of the lifecycle so the screen releases what it holds before the next
		// test.
		c.pause().stop().destroy();
	}

	@Test
	public void checkerAcceptsAValidCodeOnceRefusesTheRestAndUploads() {
		login("13800000001");
		CheckTicketActivity a = start(CheckTicketActivity.class,
				new Intent().putExtra("lineId", 302L).putExtra("startDate", TODAY));
		// The checker downloads the trip's tickets into TicketInfoDB; code 1234 being present
		// means the download has finished.
		waitFor(() -> TicketInfoDB.getTicketInfo("1234", 302, TODAY) != null);

		type(a, "1234");
		// The first check of a valid code succeeds and shows the passenger's phone number.
		assertArrayEquals(new String[]{"验票成功！", "13900000001"}, verdict());
		close();
		type(a, "1234");
		String[] twice = verdict();
		assertEquals("验票失败！", twice[0]);
		// A second check of the same code fails and states when it was already checked; the regex
		// accepts any date and time.
		assertTrue(twice[1], twice[1].matches("13900000001乘客验证码\n1、已于[-0-9: ]+验证成功"));
		close();

		// checked tickets go up once more than five wait
		for (String code : new String[]{"TK2102", "TK2103", "TK2104", "TK2105", "TK2106"}) {
			// With TK2101 from the check above, these five make six waiting tickets.
			CheckedTicketDB.saveTicket(302, TODAY, code);
		}
		TicketHelper.getInstance().uploadTickets();
		// Once everything is uploaded, getUnUploadTicketList returns null rather than an empty
		// list.
		waitFor(() -> CheckedTicketDB.getUnUploadTicketList() == null);
		assertEquals(1L, ((Number) serverTicket("TK2101").get("is_check")).longValue());
		assertEquals(1L, ((Number) serverTicket("TK2104").get("is_check")).longValue());
		// Resets the server flags set by the upload, so later tests see these tickets as
		// unchecked.
		for (String code : new String[]{"TK2101", "TK2102", "TK2103", "TK2104"}) serverTicket(code).put("is_check", 0L);

		// an upload that the server rejects, as after the session ended, keeps them for the next one
		store.sessions.clear();
		for (String code : new String[]{"TK2201", "TK2202", "TK2203", "TK2204", "TK2205", "TK2206"}) {
			CheckedTicketDB.saveTicket(302, TODAY, code);
		}
		TicketHelper.getInstance().uploadTickets();
		waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
		});
		// All six tickets from the rejected upload are still waiting.
		assertEquals(6, CheckedTicketDB.getUnUploadTicketList().size());
	}

	@Test
	public void unknownCodeIsRefusedOrLookedUpOnline() throws Exception {
		login("13800000001");
		CheckTicketActivity a = start(CheckTicketActivity.class,
				new Intent().putExtra("lineId", 302L).putExtra("startDate", TODAY));
		waitFor(() -> TicketInfoDB.getTicketInfo("1234", 302, TODAY) != null);
		// within five seconds of the last download an unknown code is refused at once
		type(a, "7777");
		assertArrayEquals(new String[]{"验票失败！", "没有该验票码"}, verdict());
		close();
		// The code input is empty again after the dialog closes.
		assertEquals("", ((TextView) a.findViewById(R.id.tv1)).getText().toString());

		// later, a ticket bought since then is found online
		List<Map<String, Object>> tickets = (List<Map<String, Object>>) serverTrip302().get("tickets");
		// A mutable copy, since Map.of is immutable; it is removed again in `finally` so the seed
		// stays unchanged.
		Map<String, Object> bought = new HashMap<>(Map.of("ticket_code", "TK2199", "ticket_identifier", "7777",
				"mobile", "13900000002", "on_site_id", 3022L, "off_site_id", 3023L, "is_check", 0L));
		// Locked on store.root so that no server thread sees the ticket list while it changes.
		synchronized (store.root) {
			tickets.add(bought);
		}
		Thread.sleep(5100); // real time: the screen reads System.currentTimeMillis
		type(a, "7777");
		try {
			// The online lookup is asynchronous, so the test polls until a success verdict shows.
			waitFor(() -> verdict() != null && "验票成功！".equals(verdict()[0]));
		} finally {
			synchronized (store.root) {
				tickets.remove(bought);
			}
		}
		assertEquals("13900000002", verdict()[1]);
	}

	@Test
	public void passengerListFiltersByPhoneAndDials() {
		login("13800000001");
		CheckTicketActivity check = start(CheckTicketActivity.class,
				new Intent().putExtra("lineId", 302L).putExtra("startDate", TODAY));
		// withText comes from the base class and finds the title bar entry with that text.
		withText(check.getTitleLayout(), "乘客列表").performClick();
		PassengerListActivity a = next(check, PassengerListActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 4); // header and three passengers
		((EditText) a.findViewById(R.id.editText)).setText("0003");
		// The filter "0003" leaves the header and one passenger.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("13900000003", ((PassengerInfo) list.getAdapter().getItem(1)).mobile);
		// Position 1 is the first passenger after the header.
		list.performItemClick(null, 1, 0);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000003", dial.getDataString());
		((EditText) a.findViewById(R.id.editText)).setText("");
		assertEquals(4, list.getAdapter().getCount());
	}

	/**
	 * An EventBus subscriber: the bus delivers ScanQRCodeEvent to the method named onEvent, and
	 * the class is public static so the bus can call it.
	 */
	public static class Scans {
		String result;

		public void onEvent(ScanQRCodeEvent e) {
			result = e.result;
		}
	}

	@Test
	public void qrScanHandsTheResultOnAndCloses() {
		Activity host = start(Activity.class, null);
		// Starts the scanner from the bare host with request code 1.
		QrCodeActivity.startThisActivity(host, 1);
		QrCodeActivity a = next(host, QrCodeActivity.class);
		Scans scans = new Scans();
		EventBus.getDefault().register(scans);
		try {
			// the camera is a device: the scanner view's delegate gets the decoded text
			a.onScanQRCodeSuccess("TK2101");
		} finally {
			// Unregistering in `finally` keeps the default bus, which lives across tests, from
			// holding this subscriber.
			EventBus.getDefault().unregister(scans);
		}
		assertEquals("TK2101", scans.result);
		assertTrue(a.isFinishing());
		// A successful scan also vibrates for 200 ms.
		assertEquals(200, shadowOf((Vibrator) a.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void ticketFlashShowsTheLineAndFlashesThePlate() {
		login("13800000001");
		reply = null;
		UrlHttpManager.getInstance().getCurrentLineList(KEEP, 0);
		waitFor(() -> reply != null);
		MyLineInfo line = null;
		// The last line with id 302 wins; if none is found, `line` stays null and the extra is
		// null.
		for (MyLineInfo l : ((MyLineListParser) reply.inflater()).lineList) if (l.togLineId == 302) line = l;
		TicketFlashActivity a = start(TicketFlashActivity.class, new Intent().putExtra("lineInfo", line));
		assertEquals("福田会展中心", ((TextView) a.findViewById(R.id.tvOnSiteLocation)).getText().toString());
		assertEquals("南山科技园", ((TextView) a.findViewById(R.id.tvOffSiteLocation)).getText().toString());
		// For a yyyy-MM-dd date, the month is characters 5 and 6 and the day is 8 onward, so
		// leading zeros stay as they are.
		assertEquals(TODAY.substring(5, 7) + "月" + TODAY.substring(8) + "日", ((TextView) a.findViewById(R.id.tvDate)).getText().toString());
		assertEquals("18:00", ((TextView) a.findViewById(R.id.tvTime)).getText().toString());
		TextView plate = (TextView) a.findViewById(R.id.tvCarNumber);
		assertEquals("B302", plate.getText().toString());
		int before = plate.getCurrentTextColor();
		// The plate flashes by changing its text colour over time, so any change from the first
		// colour counts.
		waitFor(() -> plate.getCurrentTextColor() != before);
	}
}
