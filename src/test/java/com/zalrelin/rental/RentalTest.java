/*
 * Covers car-rental orders reached through push messages: a payload is injected into the push
 * client, and the intent of the notification it posts starts the screen a tap would open, whose
 * contents and requests are checked against the stub store. Each test starts the main activity
 * after login so the push client is set up, and most tests work on a new copy of a seeded order,
 * so a test can change its status or amount without touching the seed. Offer pushes bring up the
 * grab-order dialog, whose buttons lead to accepting, rejecting or the order page. Paid pushes
 * lead through the detail screen to settlement, the bill and a payment QR code.
 */
package com.zalrelin.rental;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.SpeechSynthesizer;
import com.igexin.sdk.PushManager;
import com.zalrelin.AppTestBase;
import com.zalrelin.R;
import com.zalrelin.entity.CarRentalOrderInfo;
import com.zalrelin.ui.activity.CarRentalDetailActivity;
import com.zalrelin.ui.activity.CarRentalLineMapActivity;
import com.zalrelin.ui.activity.CarRentalPriceListActivity;
import com.zalrelin.ui.activity.CreateCarRentalPriceListActivity;
import com.zalrelin.ui.activity.MainActivity;
import com.zalrelin.ui.activity.RejectOrderActivity;
import com.zalrelin.ui.activity.SellTicketActivity;
import com.zalrelin.ui.activity.WebViewActivity;
import com.zalrelin.ui.dialog.GrabOfferDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Json;

/** Car rental and Getui push: detail and map, grab-order offer, reject, settlement and bill. */
public class RentalTest extends AppTestBase {

	/**
	 * Counter for copied order ids; because it is static it keeps rising across the tests of this
	 * class, so copies made in one JVM get distinct ids R71, R72 and so on.
	 */
	private static int seq;

	/** Logged in, with the main screen up: it initialises the push client. */
	private static Activity runningApp() {
		login("13800000001");
		// The main activity must be set up before pushing, because it starts the push client the
		// messages go through.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void push(String payload) {
		// Asserts that the push client accepted the payload; getBytes uses the platform default
		// charset.
		assertTrue(PushManager.getInstance().pushMessage(RuntimeEnvironment.getApplication(), payload.getBytes()));
	}

	/** A new pending copy of the seed order id in the store. */
	@SuppressWarnings("unchecked")
	private static String copyOrder(String id, int status) {
		synchronized (store.root) {
			for (Map<String, Object> o : store.orders) {
				if (id.equals(o.get("order_id"))) {
					// Round-tripping through JSON gives a deep copy, so the copy's nested lists,
					// such as scheduling_list, are not shared with the seed order.
					Map<String, Object> c = (Map<String, Object>) Json.parse(Json.write(o));
					c.put("order_id", "R7" + (++seq));
					c.put("status", (long) status);
					store.orders.add(c);
					return (String) c.get("order_id");
				}
			}
		}
		throw new AssertionError(id);
	}

	private static Map<String, Object> order(String id) {
		synchronized (store.root) {
			// Returns a shallow copy taken under the lock, so assertions read a snapshot; returns
			// null when no order has the id.
			for (Map<String, Object> o : store.orders) if (id.equals(o.get("order_id"))) return new LinkedHashMap<>(o);
		}
		return null;
	}

	private static String text(Object v) {
		return ((TextView) v).getText().toString();
	}

	private static String offer(String orderId) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// Worked numbers: distance 25000 is shown as 25.0 km; start_time is 7,230,000 ms ahead,
		// two hours and thirty seconds, shown as leaving in two hours; driver_end_time is 600,000
		// ms ahead, ten minutes, so once a moment has passed the countdown reads 9 minutes and
		// some seconds.
		return "{\"title\":\"新订单\",\"msg\":\"有新的包车订单\",\"msg_type\":14,\"custom\":{\"order_id\":\"" + orderId
				+ "\",\"distance\":\"25000\",\"driver_end_time\":\"" + f.format(new Date(now + 600_000)) + "\",\"start_place_detail\":\"南山科技园\","
				+ "\"end_place_detail\":\"深圳北站\",\"start_lat\":\"22.5405\",\"start_lng\":\"113.9530\",\"start_time\":\""
				+ f.format(new Date(now + 7_230_000)) + "\"}}";
	}

	/** The intent of the notification with this title, once it is posted. */
	private static Intent notified(String title) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification[] n = new Notification[1];
		waitFor(() -> {
			// The last matching notification wins because the loop keeps overwriting n[0]; a
			// one-element array holds it because a lambda can only capture effectively final
			// locals.
			for (Notification x : shadowOf(nm).getAllNotifications()) if (title.equals(shadowOf(x).getContentTitle())) n[0] = x;
			return n[0] != null;
		});
		// The content intent's saved Intent is what a tap on the notification would start, so
		// tests build the target activity from it.
		return shadowOf(n[0].contentIntent).getSavedIntent();
	}

	private static GrabOfferDialog offerDialog() {
		// Both checks are needed: an earlier dialog may still be the latest one, and a dialog can
		// exist before it is shown.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof GrabOfferDialog && ShadowDialog.getLatestDialog().isShowing());
		return (GrabOfferDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void paidPushOpensOrderDetailWithDialAndMap() {
		runningApp();
		// A msg_type 15 push with an order_number leads to the detail screen for that order.
		push("{\"title\":\"尾款已支付\",\"msg\":\"R1002\",\"msg_type\":15,\"order_number\":\"R1002\"}");
		CarRentalDetailActivity a = Robolectric.buildActivity(CarRentalDetailActivity.class, notified("尾款已支付")).setup().get();
		waitFor(() -> "福田会展中心".equals(text(a.findViewById(R.id.tvStartSite))));
		assertEquals("大梅沙海滨公园", text(a.findViewById(R.id.tvEndSite)));
		assertEquals("李晓红", text(a.findViewById(R.id.tvMainPeopleName)));
		assertEquals("1050元", text(a.findViewById(R.id.tvTotalPrice)));

		a.findViewById(R.id.ivMainPeopleNumber).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());

		a.findViewById(R.id.tvLineMap).performClick();
		CarRentalLineMapActivity map = next(a, CarRentalLineMapActivity.class);
		MapView mv = (MapView) map.findViewById(R.id.map);
		// Polls for at least two markers and one polyline, since the route is drawn after an
		// asynchronous load.
		waitFor(() -> mv.getMap().markers.size() >= 2 && !mv.getMap().polylines.isEmpty());
	}

	@Test
	public void paidPushRefreshesAnOpenDetail() {
		// A status-2 copy lets the amount change below leave seed R1002 as it was.
		String id = copyOrder("R1002", 2);
		runningApp();
		push("{\"title\":\"尾款已支付\",\"msg\":\"\",\"msg_type\":15,\"order_number\":\"" + id + "\"}");
		CarRentalDetailActivity a = Robolectric.buildActivity(CarRentalDetailActivity.class, notified("尾款已支付")).setup().get();
		waitFor(() -> "1050元".equals(text(a.findViewById(R.id.tvTotalPrice))));
		synchronized (store.root) {
			// The store keeps amounts in hundredths, so 116000 is shown as 1160元.
			for (Map<String, Object> o : store.orders) if (id.equals(o.get("order_id"))) o.put("final_amount", 116000L);
		}
		// The same push sent again reaches the already open detail, which reloads and shows the
		// new amount.
		push("{\"title\":\"尾款已支付\",\"msg\":\"\",\"msg_type\":15,\"order_number\":\"" + id + "\"}");
		waitFor(() -> "1160元".equals(text(a.findViewById(R.id.tvTotalPrice))));
	}

	@Test
	public void otherPushOpensMainWithItsPage() {
		runningApp();
		// a notice with no page only brings up the home screen
		push("{\"title\":\"通知\",\"msg\":\"今日停运\",\"msg_type\":1}");
		// A msg_type 1 notice with no page opens the main screen, which must stay open.
		assertFalse(Robolectric.buildActivity(MainActivity.class, notified("通知")).setup().get().isFinishing());
		push("{\"title\":\"公告\",\"msg\":\"评分规则已更新\",\"msg_type\":2,\"custom\":{\"title\":\"评分规则\","
				+ "\"url\":\"http://jump.shuttle-app.example/common/load\"}}");
		Activity main = Robolectric.buildActivity(MainActivity.class, notified("公告")).setup().get();
		// Started activities are drained until a WebViewActivity appears; the push's custom title
		// and url become its extras, with "?&" added to the url ahead of the parameters.
		Intent i;
		while ((i = shadowOf(main).getNextStartedActivity()) != null && !WebViewActivity.class.getName().equals(i.getComponent().getClassName()));
		assertEquals("评分规则", i.getStringExtra("title"));
		assertTrue(i.getStringExtra("url").startsWith("http://jump.shuttle-app.example/common/load?&"));
	}

	@Test
	public void offerPushIsSpokenCountsDownAndAcceptConfirmsOrder() {
		String id = copyOrder("R1001", 1);
		// Cleared first, so only speech caused by this offer is seen.
		SpeechSynthesizer.spoken.clear();
		MainActivity main = (MainActivity) runningApp();
		TextView badge = (TextView) main.findViewById(R.id.tvCarRentalOrderNumber);
		// The second fragment on the main screen is the rental list, taken from inside its
		// pull-to-refresh wrapper.
		ListView list = ((PullToRefreshListView) main.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> !rows(list).isEmpty());
		// The badge count before the offer, used to check that it rises by exactly one after
		// accepting.
		int before = Integer.parseInt(text(badge));
		push(offer(id));
		GrabOfferDialog d = offerDialog();
		assertEquals("2小时后出发", text(d.findViewById(R.id.tvSecondaryTitle)));
		assertEquals("行程约25.0公里", text(d.findViewById(R.id.tvStroke)));
		waitFor(() -> SpeechSynthesizer.spoken.contains("2小时后出发") && text(d.findViewById(R.id.tvCountTime)).matches("9分\\d+秒后，系统重新派单"));
		d.findViewById(R.id.positiveButton).performClick();
		waitFor(() -> !d.isShowing());
		// Accepting moves the copied order from status 1 to 2.
		assertEquals(2L, order(id).get("status"));
		assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
		// the home rental list reloads: the taken order is listed and counted
		waitFor(() -> rows(list).stream().anyMatch(o -> id.equals(((CarRentalOrderInfo) o).orderId)));
		assertEquals(String.valueOf(before + 1), text(badge));
	}

	@Test
	public void acceptingAnOrderTakenMeanwhileClosesWithTheServersReason() {
		// The copy is already at status 2, so the accept is refused; the toast shows the server's
		// code in brackets with its message, and the status stays 2.
		String id = copyOrder("R1001", 2);
		runningApp();
		push(offer(id));
		GrabOfferDialog d = offerDialog();
		d.findViewById(R.id.positiveButton).performClick();
		waitFor(() -> !d.isShowing());
		assertEquals("[3001]订单已被处理", ShadowToast.getTextOfLatestToast());
		assertEquals(2L, order(id).get("status"));
	}

	@Test
	public void offerDetailLinkOpensTheOrderPage() {
		String id = copyOrder("R1001", 1);
		Activity main = runningApp();
		push(offer(id));
		GrabOfferDialog d = offerDialog();
		d.findViewById(R.id.tvToOrderDetail).performClick();
		assertFalse(d.isShowing());
		Intent i = shadowOf(main).getNextStartedActivity();
		// The order page URL carries a token parameter and ends with the order id.
		assertTrue(i.getStringExtra("url").matches("http://rental-host.example/src/line_detail.html\\?&.*ddb_token=.*&order_id=" + id));
	}

	@Test
	public void offerRejectedWithAReason() {
		String id = copyOrder("R1001", 1);
		Activity main = runningApp();
		push(offer(id));
		GrabOfferDialog d = offerDialog();
		d.findViewById(R.id.negativeButton).performClick();
		// The refuse button first shows a confirmation dialog, and only that dialog's positive
		// button closes the offer and opens the reject page.
		Dialog notice = ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.positiveButton).performClick();
		assertFalse(d.isShowing());
		RejectOrderActivity r = next(main, RejectOrderActivity.class);
		ListView lv = (ListView) r.findViewById(R.id.lvRejectOrder);
		// The four reasons load asynchronously, so the adapter count is polled.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		// the first reason, preselected, needs a typed text
		r.findViewById(R.id.tvConfirmReject).performClick();
		assertEquals("请输入不能接单的原因", ShadowToast.getTextOfLatestToast());
		// Picking adapter position 1 needs no typed text and is sent as reason_id "2", and the
		// order then has status 3.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		r.findViewById(R.id.tvConfirmReject).performClick();
		waitFor(() -> r.isFinishing());
		Map<String, Object> o = order(id);
		assertEquals(3L, o.get("status"));
		assertEquals("2", ((Map<?, ?>) o.get("reject")).get("reason_id"));
	}

	@Test
	public void detailSettlementPreviewsSubmitsAndBillShowsPaymentQr() throws Exception {
		String id = copyOrder("R1002", 2);
		runningApp();
		push("{\"title\":\"尾款已支付\",\"msg\":\"\",\"msg_type\":15,\"order_number\":\"" + id + "\"}");
		CarRentalDetailActivity detail = Robolectric.buildActivity(CarRentalDetailActivity.class, notified("尾款已支付")).setup().get();
		waitFor(() -> "1050元".equals(text(detail.findViewById(R.id.tvTotalPrice))));
		detail.findViewById(R.id.tvPayCarRental).performClick();
		CreateCarRentalPriceListActivity a = next(detail, CreateCarRentalPriceListActivity.class);
		ViewGroup items = (ViewGroup) a.findViewById(R.id.llItemLayout);
		// Three extra-charge rows load, and the first one takes the toll.
		waitFor(() -> items.getChildCount() == 3);
		// 80 km driven of 70 booked: 10 km over at 6 yuan; plus a 50 yuan toll
		((TextView) a.findViewById(R.id.etKm)).setText("80");
		((TextView) items.getChildAt(0).findViewById(R.id.et)).setText("50");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the recalculation waits 200 ms for more typing
		waitFor(() -> "1610".equals(text(a.findViewById(R.id.tvMoney))));

		a.findViewById(R.id.tvCreateCarRentalPriceList).performClick();
		// The wait skips the ProgressDialog and any dialog without a positive button, so the
		// confirmation dialog is the one clicked.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null
				&& ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent[] bill = new Intent[1];
		// The intent is captured inside the poll because getNextStartedActivity removes the intent
		// it returns.
		waitFor(() -> (bill[0] = shadowOf(a).getNextStartedActivity()) != null);
		// The submitted final amount of 116000 hundredths is the 1160 the bill shows as still to
		// pay.
		assertEquals(116000L, order(id).get("final_amount"));

		// The bill is built from the intent the settlement screen started, as the app itself would
		// open it.
		CarRentalPriceListActivity b = Robolectric.buildActivity(CarRentalPriceListActivity.class, bill[0]).setup().get();
		assertEquals("1610元", text(b.findViewById(R.id.tvTotalPrice)));
		assertEquals("1160", text(b.findViewById(R.id.tvEndPayPrice)));
		b.findViewById(R.id.tvShowQrCode).performClick();
		SellTicketActivity s = next(b, SellTicketActivity.class);
		Bitmap bm = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.ivTicket)).getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		// The QR image is decoded with ZXing from its ARGB pixels, so the test checks the encoded
		// text, the payment URL for this order, and not the bitmap itself.
		String decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
		assertEquals("http://jump.shuttle-app.example/common/load?page=pay&order_id=" + id, decoded);
	}
}
