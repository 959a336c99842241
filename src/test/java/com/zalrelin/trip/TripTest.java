package com.zalrelin.trip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.zalrelin.AppTestBase;
import com.zalrelin.R;
import com.zalrelin.data.LineTripGPSDB;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.entity.OnAndOffSiteInfo;
import com.zalrelin.entity.TripScoreInfo;
import com.zalrelin.methods.MyLocationManager;
import com.zalrelin.services.GPSHelper;
import com.zalrelin.services.GPSService;
import com.zalrelin.ui.activity.CheckSelfActivity;
import com.zalrelin.ui.activity.DriverAccidentNotifyActivity;
import com.zalrelin.ui.activity.LineMapActivity;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.ui.activity.NotifyRecordListActivity;
import com.zalrelin.ui.activity.ReportDetailActivity;
import com.zalrelin.ui.activity.ScheduleDetailActivity;
import com.zalrelin.ui.view.SlideAnimView;
import com.zalrelin.ui.view.photo.imageloader.PrePhotoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import stubserver.Backend;

/** The driving assistant: today's evening shift of line 302 (driver 13800000001, not started in the seed data). */
public class TripTest extends AppTestBase {

	/**
	 * The live map inside `store.trips`; tests edit it in place so that the server sees the
	 * changes.
	 */
	private Map<String, Object> trip;
	/**
	 * A copy taken before each test; tearDown clears `trip` and puts this back, which also drops
	 * keys a test added.
	 */
	private Map<String, Object> seed;

	@Before
	public void setUp() throws Exception {
		// Robolectric steps view animations frame by frame, so the slider's endless pulse would never let the looper idle
		ShadowView.setUseRealViewAnimations(true);
		// the location singletons hold the Application of an earlier test
		MyLocationManager.getInstance().destroy();
		// Nulls the static field gpsHelper by reflection, so no instance from an earlier test is
		// left in it.
		Field helper = GPSHelper.class.getDeclaredField("gpsHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		String today = LocalDate.now().toString();
		// Matches by line id and today's date; if several trips match, the last one wins.
		for (Map<String, Object> t : store.trips) {
			if (t.get("tog_line_id").equals(302L) && t.get("start_date").equals(today)) trip = t;
		}
		seed = new LinkedHashMap<>(trip);
	}

	@After
	public void tearDown() {
		ShadowView.setUseRealViewAnimations(false);
		// Locked so that server threads never see the trip half restored.
		synchronized (store.root) {
			trip.clear();
			trip.putAll(seed);
		}
	}

	@Test
	public void drivenTripReportsGpsToSocketAndDbAndIsScoredFromItsStartAndStops() {
		Map<String, Object> line = store.lines.stream().filter(l -> l.get("tog_line_id").equals(302L)).findFirst().get();
		Object planned = line.get("start_time");
		// A start time of now, to the second, is restored in `finally` even if the driving steps
		// fail.
		line.put("start_time", LocalTime.now().withNano(0).toString()); // the shift leaves on time
		try {
			drivenTrip();
		} finally {
			line.put("start_time", planned);
		}
	}

	private void drivenTrip() {
		ScheduleDetailActivity sd = openShift();
		SlideAnimView slide = (SlideAnimView) sd.findViewById(R.id.startCarSlideView);
		assertEquals("发车", title(slide.getDefaultPage().getRootView()));
		// stops with their passenger counts
		assertEquals(4, ((ListView) sd.findViewById(R.id.siteListView)).getAdapter().getCount());

		// The first slide and confirm starts the trip; the slider then shows the end action.
		slideAndConfirm(slide);
		waitFor(() -> "收车".equals(title(slide.getDefaultPage().getRootView())));
		// The server marks the started trip with car_status 2.
		assertEquals(2L, trip.get("car_status"));
		assertEquals(1, slide.getCurrentItem());

		// Reporting starts from the polling alarm, not from a direct service start.
		ServiceController<GPSService> service = gpsServiceByAlarm(sd);
		assertEquals("嗒嗒司机", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));
		// a fix at each stop, as the bus passes it
		for (double[] stop : new double[][] {{22.5370, 114.0570}, {22.5358, 114.0245}, {22.5233, 113.9570}, {22.5408, 113.9530}}) {
			// Sending and checking inside one lambda means every waitFor retry sends a fresh fix,
			// so a fix lost while the listener is registered again is made up.
			waitFor(() -> fix(stop[0], stop[1]) && reported(stop[0]));
		}
		// The same fixes are also stored locally.
		assertTrue(LineTripGPSDB.selectGPS(0, Long.MAX_VALUE).stream().anyMatch(p -> p.latitude == 22.5370));
		service.destroy();

		// The second slide and confirm ends the trip and opens the report.
		slideAndConfirm(slide);
		waitFor(sd::isFinishing);
		ReportDetailActivity r = Robolectric.buildActivity(ReportDetailActivity.class, shadowOf(sd).getNextStartedActivity()).setup().get();
		// A trip that left on time and passed every stop scores 100.
		waitFor(() -> "100分".equals(((TextView) r.findViewById(R.id.tvTotalScore)).getText().toString()));
		List<TripScoreInfo.TripScoreSite> sites = rows((ListView) r.findViewById(R.id.listView));
		assertEquals(4, sites.size());
		for (TripScoreInfo.TripScoreSite site : sites) assertEquals(site.siteName, "2", site.status); // 到达
	}

	@Test
	public void startRefusedByServerShowsErrorAndKeepsTripStartable() {
		ScheduleDetailActivity sd = openShift();
		SlideAnimView slide = (SlideAnimView) sd.findViewById(R.id.startCarSlideView);
		trip.put("car_status", 2L); // started from another phone meanwhile
		slideAndConfirm(slide);
		// The refusal appears as an alert whose message comes from the server.
		waitFor(() -> "该线路已发车".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// After the refusal the slider still offers the start action, so the trip can be started
		// again.
		assertEquals(1, slide.getCurrentItem());
		assertEquals("确认", title(slide.getConfirmPage().getRootView()));
		assertEquals("发车", title(slide.getDefaultPage().getRootView()));
	}

	@Test
	public void tripWhoseFixesMissedItsStopsOffersSelfCheckOnce() {
		// A trip already running, with an id and a departure time, opens with the end action.
		trip.put("car_status", 2L);
		trip.put("trip_id", "T302-" + trip.get("start_date"));
		trip.put("departed_at", System.currentTimeMillis());
		ScheduleDetailActivity sd = openShift();
		// The service is started directly with the location action, not through the alarm.
		ServiceController<GPSService> service = Robolectric.buildService(GPSService.class,
				new Intent(RuntimeEnvironment.getApplication(), GPSService.class).setAction(GPSService.ACTION_LOCATION)).create().startCommand(0, 1);
		waitFor(() -> fix(22.5611, 113.9502) && reported(22.5611)); // 2 km north of the nearest stop
		service.destroy();
		SlideAnimView slide = (SlideAnimView) sd.findViewById(R.id.startCarSlideView);
		assertEquals("收车", title(slide.getDefaultPage().getRootView()));
		slideAndConfirm(slide);
		waitFor(sd::isFinishing);
		// Ending the trip sets car_status to 3 on the server.
		assertEquals(3L, trip.get("car_status"));
		Intent report = shadowOf(sd).getNextStartedActivity();
		ReportDetailActivity r = Robolectric.buildActivity(ReportDetailActivity.class, report).setup().get();
		TextView total = (TextView) r.findViewById(R.id.tvTotalScore);
		waitFor(() -> total.getText().toString().endsWith("分"));
		String score = total.getText().toString();
		// A trip whose only fix was far from every stop scores 30 or less.
		assertTrue(score, Integer.parseInt(score.replace("分", "")) <= 30);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.findViewById(R.id.positiveButton).performClick();
		started(r, CheckSelfActivity.class);

		// A second report from the same intent shows the same score without a new dialog, so the
		// latest dialog is still the first offer.
		ReportDetailActivity again = Robolectric.buildActivity(ReportDetailActivity.class, report).setup().get();
		waitFor(() -> score.equals(((TextView) again.findViewById(R.id.tvTotalScore)).getText().toString()));
		assertSame(offer, ShadowDialog.getLatestDialog());
	}

	@Test
	public void routeMapShowsLineStopsAndRecordedTrail() {
		ScheduleDetailActivity sd = openShift();
		MyOrderInfo info = (MyOrderInfo) sd.getIntent().getSerializableExtra("info");
		Location recorded = new Location(LocationManager.GPS_PROVIDER);
		recorded.setLatitude(22.531);
		recorded.setLongitude(113.99);
		// The fix is dated 10 minutes (600 000 ms) after the trip's start date, inside the trip's
		// time.
		recorded.setTime(info.startDate.getTime() + 10 * 60_000);
		// Stored locally only; the map reads its trail from this table.
		LineTripGPSDB.insertGPS(new com.amap.api.location.AMapLocation(recorded));

		sd.findViewById(R.id.tvLineMap).performClick();
		// The route map is opened for a result and built from that intent.
		ShadowActivity.IntentForResult map = shadowOf(sd).getNextStartedActivityForResult();
		LineMapActivity lm = Robolectric.buildActivity(LineMapActivity.class, map.intent).setup().get();
		AMap aMap = ((MapView) lm.findViewById(R.id.map)).getMap();
		// Stops are the markers whose object is an OnAndOffSiteInfo.
		waitFor(() -> stops(aMap).size() == 4);
		List<String> names = new ArrayList<>();
		for (OnAndOffSiteInfo s : stops(aMap)) names.add(s.name);
		assertTrue(names.toString(), names.containsAll(List.of("福田会展中心", "车公庙", "深圳湾公园", "南山科技园")));
		assertFalse(aMap.polylines.isEmpty());
		// The recorded fix shows up as a marker at its latitude.
		waitFor(() -> aMap.markers.stream().anyMatch(m -> m.getPosition().latitude == 22.531));
	}

	@Test
	public void accidentNoticeWithPhotoIsStoredAndPostedToLineChat() throws IOException {
		ScheduleDetailActivity sd = openShift();
		// installCamera comes from the base class; the confirm dialog next leads to a camera
		// intent.
		installCamera();

		sd.findViewById(R.id.tvAccidentNotify).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(sd).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult shot = shadowOf(sd).getNextStartedActivityForResult();
		byte[] photo = jpeg();
		// Writes JPEG bytes to the EXTRA_OUTPUT path, as a camera would, before the result is
		// delivered.
		try (FileOutputStream out = new FileOutputStream(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			out.write(photo);
		}
		// Delivering RESULT_OK makes the screen go on to the notice form with the photo.
		shadowOf(sd).receiveResult(shot.intent, Activity.RESULT_OK, null);
		waitFor(() -> shadowOf(sd).peekNextStartedActivityForResult() != null);
		Intent notify = shadowOf(sd).getNextStartedActivityForResult().intent;
		DriverAccidentNotifyActivity a = Robolectric.buildActivity(DriverAccidentNotifyActivity.class, notify).setup().get();
		String text = ((TextView) a.findViewById(R.id.mEditText)).getText().toString();
		// The form is prefilled with text naming the plate and the accident.
		assertTrue(text, text.contains("粤B12345") && text.contains("事故"));

		// The new record's index is the old size, since records are appended.
		int records = store.records.size();
		a.findViewById(R.id.tvSendNotify).performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Map<String, Object> record = store.records.get(records);
		assertEquals(302L, record.get("together_line_id"));
		assertEquals("2", record.get("type"));
		assertEquals(text, record.get("desc"));
		String url = String.valueOf(((Map<?, ?>) ((List<?>) record.get("img_url")).get(0)).get("pic_url"));
		// The uploaded bytes are kept in store.files under the last path segment of the returned
		// URL.
		assertArrayEquals(photo, store.files.get(url.substring(url.lastIndexOf('/') + 1)));

		// The notice is also posted to the chat named after the line id, as an image message and
		// as a text message.
		waitFor(() -> !chat("302").isEmpty());
		List<Message> chat = chat("302");
		assertTrue(chat.stream().anyMatch(m -> m.getContent() instanceof ImageMessage));
		assertTrue(chat.stream().anyMatch(m -> m.getContent() instanceof TextMessage && text.equals(((TextMessage) m.getContent()).getContent())));
	}

	@Test
	public void reportOfDoneShiftListsItsNoticesWithPhotoPreview() {
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("driver_id", 1001L);
		record.put("together_line_id", 301L);
		record.put("start_date", LocalDate.now().toString());
		record.put("type", "1");
		record.put("desc", "各位乘客，车辆拥堵在滨海大道");
		record.put("create_time", LocalDate.now() + " 07:50:00");
		record.put("img_url", List.of(Map.of("pic_url", "http://api.shuttle-app.example/files/icon.png")));
		store.records.add(record);
		try {
			ReportDetailActivity r = Robolectric.buildActivity(ReportDetailActivity.class, tapShift(301)).setup().get();
			waitFor(() -> "92分".equals(((TextView) r.findViewById(R.id.tvTotalScore)).getText().toString()));
			r.findViewById(R.id.flNotifyRecord).performClick();
			NotifyRecordListActivity n = next(r, NotifyRecordListActivity.class);
			ListView list = ((PullToRefreshListView) n.findViewById(R.id.mListView)).getRefreshableView();
			// At least two items, so that position 1 holds a record row.
			waitFor(() -> list.getAdapter().getCount() > 1);
			// Builds the row view directly from the adapter instead of through layout.
			View row = list.getAdapter().getView(1, null, list);
			assertEquals("各位乘客，车辆拥堵在滨海大道", ((TextView) row.findViewById(R.id.tvDesc)).getText().toString());
			((ViewGroup) row.findViewById(R.id.llImages)).getChildAt(0).performClick();
			Intent preview = started(n, PrePhotoActivity.class);
			assertEquals("http://api.shuttle-app.example/files/icon.png", preview.getStringExtra("path"));
		} finally {
			store.records.remove(record);
		}
	}

	@Test
	public void selfCheckReachesSocketOnlyWhileItIsUpAndAnswering() throws IOException, InterruptedException {
		login("13800000001");
		CheckSelfActivity c;
		// the check sets its reply listener only after it opened the socket: the reply waits until the screen is up
		synchronized (store.root) {
			// Holding store.root across setup blocks the server's socket reply until the activity
			// exists.
			c = Robolectric.buildActivity(CheckSelfActivity.class).setup().get();
		}
		// A fix lets the location part of the check report normal.
		fix(22.5231, 113.9502);
		TextView network = (TextView) c.findViewById(R.id.tvNetworkAdvice);
		waitFor(() -> "网络数据正常".equals(network.getText().toString()));
		waitFor(() -> c.findViewById(R.id.btnReCheck).isEnabled());
		assertEquals("正常", ((TextView) c.findViewById(R.id.tvLocationStatus)).getText().toString());

		// a socket that gives no answer within its read timeout is reported
		synchronized (store.root) {
			// Holding the lock for 8 s keeps the server from answering past the socket's read
			// timeout.
			c.findViewById(R.id.btnReCheck).performClick();
			fix(22.5231, 113.9502);
			Thread.sleep(8000);
		}
		waitFor(() -> "Socket 连接异常".equals(network.getText().toString()));
		waitFor(() -> c.findViewById(R.id.btnReCheck).isEnabled());
		c.findViewById(R.id.btnReCheck).performClick();
		fix(22.5231, 113.9502);
		waitFor(() -> "网络数据正常".equals(network.getText().toString()) && c.findViewById(R.id.btnReCheck).isEnabled());

		// With the socket down, the connection is refused.
		Backend.socketDown(true);
		try {
			c.findViewById(R.id.btnReCheck).performClick();
			// a refusal that comes before the check's listener is set is reported by the client's retry 5 s later
			ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
			waitFor(() -> "Socket 连接异常".equals(network.getText().toString()));
			assertEquals("异常", ((TextView) c.findViewById(R.id.tvNetworkStatus)).getText().toString());
		} finally {
			Backend.socketDown(false);
		}
		// the client's next retry runs now, against the socket that is back, and does not outlive this test
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
	}

	@Test
	public void lineNoticeShowsUntilClosed() {
		ScheduleDetailActivity sd = openShift();
		TextView notice = (TextView) sd.findViewById(R.id.tvNotice);
		// The notice banner appears once the line notice arrives from the server.
		waitFor(() -> sd.findViewById(R.id.llNotice).isShown());
		assertEquals("今晚车公庙站临时改到D口上车", notice.getText().toString());
		sd.findViewById(R.id.ivNoticeClose).performClick();
		assertFalse(sd.findViewById(R.id.llNotice).isShown());

		// A fresh screen for the same trip keeps the notice hidden, so closing it is remembered.
		ScheduleDetailActivity again = Robolectric.buildActivity(ScheduleDetailActivity.class, sd.getIntent()).setup().get();
		waitFor(() -> true);
		assertFalse(again.findViewById(R.id.llNotice).isShown());
	}

	@Test
	public void loginReturnsSlowedReportingToFiveSeconds() {
		login("13800000001");
		// no departed trip: the server answers a fix with should_stop, and reporting slows to every 3 minutes
		ServiceController<GPSService> service = Robolectric.buildService(GPSService.class,
				new Intent(RuntimeEnvironment.getApplication(), GPSService.class).setAction(GPSService.ACTION_LOCATION)).create().startCommand(0, 1);
		fix(22.5331, 113.9502);
		// Waits until the request interval is 180 000 ms, the three minutes the server's
		// should_stop leads to.
		waitFor(() -> interval() == 180_000);
		// Logging in again puts the interval back to 5 000 ms.
		login("13800000001");
		assertEquals(5_000, interval());
		service.destroy();
	}

	@Test
	public void fixFarFromTheRecentOnesIsStoredButNotReported() {
		trip.put("car_status", 2L); // departed: the server wants fixes every 5 s
		login("13800000001");
		ServiceController<GPSService> service = Robolectric.buildService(GPSService.class,
				new Intent(RuntimeEnvironment.getApplication(), GPSService.class).setAction(GPSService.ACTION_LOCATION)).create().startCommand(0, 1);
		// the device keeps giving fixes: one given while a server reply re-registers the listener is lost
		for (int i = 0; i < 5; i++) {
			// Fixes 0.001° of latitude apart, close to one another, so each is reported.
			double lat = 22.5501 + i * 0.001;
			waitFor(() -> fix(lat, 113.9502) && reported(lat));
		}
		// A fix far from the recent ones is stored locally; the test waits until it appears in the
		// table.
		waitFor(() -> fix(22.9901, 113.9502) && LineTripGPSDB.selectGPS(0, Long.MAX_VALUE).stream().anyMatch(p -> p.latitude == 22.9901)); // 50 km off
		// A nearby fix after the far one is still reported, so reporting goes on after the far
		// fix.
		waitFor(() -> fix(22.5561, 113.9502) && reported(22.5561));
		assertFalse(reported(22.9901));
		service.destroy();
	}

	// ---- helpers

	/** Logs in and opens the shift of line 302 from the home screen's list, as the driver taps it. */
	private ScheduleDetailActivity openShift() {
		ScheduleDetailActivity sd = Robolectric.buildActivity(ScheduleDetailActivity.class, tapShift(302)).setup().get();
		// Waits until the stop list has loaded, so callers work on a filled screen.
		waitFor(() -> ((ListView) sd.findViewById(R.id.siteListView)).getAdapter().getCount() > 0);
		return sd;
	}

	/** Logs in, taps today's shift of the line on the home screen and returns the screen that asks to start. */
	private static Intent tapShift(long lineId) {
		login("13800000001");
		// Built without an intent; it lists today's trips once logged in.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = (ListView) m.findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Every row of the given line is clicked, each with its own built row view.
			if (((MyOrderInfo) lv.getAdapter().getItem(i)).togLineId == lineId) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			}
		}
		shadowOf(m).getNextStartedActivityForResult(); // Robolectric also lists a plain start there
		// The next started activity is the trip screen's intent, which callers build themselves.
		return shadowOf(m).getNextStartedActivity();
	}

	/** The driver drags the slider from the default page over to the confirm page, then taps it. */
	private static void slideAndConfirm(SlideAnimView slide) {
		slide(slide);
		// After the drag, getCurrentItem reports 0 before the confirm page is tapped.
		assertEquals(0, slide.getCurrentItem());
		slide.getConfirmPage().getRootView().performClick();
	}

	/** GPS polling's alarm goes off: ServiceWakefulReceiver asks for GPSService, which the system then starts. */
	private static ServiceController<GPSService> gpsServiceByAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Fires the next scheduled alarm, which leads to the start of GPSService.
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		// The service start is polled, not read at once, so work the alarm hands off can finish
		// first.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return Robolectric.buildService(GPSService.class, start).create().startCommand(0, 1);
	}

	/**
	 * Static, so it keeps growing across tests; each fix is 6 s later in elapsed time, for example
	 * 6e9 ns and then 12e9 ns.
	 */
	private static long fixNanos;

	/** A fix from the GPS device, 6 s after the last one. */
	private static boolean fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(fixNanos += 6_000_000_000L);
		shadowOf(locationManager()).simulateLocation(l);
		return true;
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The GPS request's interval; -1 while a socket reply, on its own thread, registers the listener again. */
	private static long interval() {
		// Reads the first GPS request; an empty list gives -1.
		List<LocationRequest> r = shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER);
		return r.isEmpty() ? -1 : r.get(0).getIntervalMillis();
	}

	private static boolean reported(double lat) {
		synchronized (store.root) {
			// The server keeps reported fixes under the driver id "1001".
			List<Map<String, Object>> l = store.positions.get("1001");
			// Compares boxed Double values, so only an exact latitude match counts.
			return l != null && l.stream().anyMatch(p -> Double.valueOf(lat).equals(p.get("lat")));
		}
	}

	private static String title(View page) {
		return ((TextView) page.findViewById(R.id.tvTitle)).getText().toString();
	}

	private static List<OnAndOffSiteInfo> stops(AMap aMap) {
		List<OnAndOffSiteInfo> l = new ArrayList<>();
		// Copies the marker list before reading it, since map work can add markers at the same
		// time.
		for (Marker m : new ArrayList<>(aMap.markers)) if (m.getObject() instanceof OnAndOffSiteInfo) l.add((OnAndOffSiteInfo) m.getObject());
		return l;
	}
}
