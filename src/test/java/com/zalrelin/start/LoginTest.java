/*
 * Drives the app's start. A launcher start of MainActivity with no stored driver opens
 * LoginActivity. There askCode enters a mobile number and requests an SMS code, and the test
 * submits it. After a correct code the driver, token, push alias and chat connection are set, and
 * once its resume runs the home screen loads the day's shifts and the open rental orders from the
 * store. The other tests cover a wrong code and an empty mobile number. They also cover a new code
 * after the countdown and the voice-code option, using the main looper's clock.
 */
package com.zalrelin.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.zalrelin.AppTestBase;
import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.methods.chat.ChatManager;
import com.zalrelin.ui.activity.LoginActivity;
import com.zalrelin.ui.activity.MainActivity;

/** The app's start: the launcher activity, the login screen and the home tabs after login. */
public class LoginTest extends AppTestBase {

	/**
	 * A MAIN and LAUNCHER intent aimed at MainActivity, as a launcher start would send it.
	 */
	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.zalrelin", MainActivity.class.getName());
	}

	/**
	 * Inflates every adapter row and counts those containing rowViewId, so header or empty rows
	 * without that view are not counted. list may be a plain ListView or the pull-to-refresh
	 * wrapper.
	 */
	private static int rows(View list, int rowViewId) {
		int n = 0;
		ListView l = list instanceof ListView ? (ListView) list : ((PullToRefreshListView) list).getRefreshableView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (l.getAdapter().getView(i, null, l).findViewById(rowViewId) != null) n++;
		}
		return n;
	}

	@Test
	public void loginWithCodeStoresDriverAndShowsTodaysShiftsAndRentalOrders() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
		MainActivity main = c.get();
		// the first start, with no driver, lands on the login screen
		Intent toLogin = started(main, LoginActivity.class);
		LoginActivity login = askCode(toLogin, "13800000001");
		((TextView) login.findViewById(R.id.etCode)).setText(String.valueOf(store.codes.get("13800000001").get("code")));
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(1001, GApp.instance().getDriverInfo().driverId);
		assertEquals(Long.valueOf(1001), store.sessions.get(GApp.instance().getToken()));
		assertEquals("1001", PushManager.getInstance().getAlias());
		waitFor(() -> ChatManager.getInstance().isConnect());

		// back on the home screen: today's shifts and the open rental orders of driver 1001
		shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
		c.pause().resume();
		long today = 0, open = 0;
		// Expected shift count: trips of driver 1001 whose start_date is today.
		for (Map<String, Object> t : store.trips) {
			if (String.valueOf(t.get("driver_id")).equals("1001") && LocalDate.now().toString().equals(t.get("start_date"))) today++;
		}
		for (Map<String, Object> o : store.orders) {
			// Expected order count: orders whose scheduling_list contains the mobile number and
			// whose status is 2 or 5.
			if (String.valueOf(o.get("scheduling_list")).contains("13800000001") && String.valueOf(o.get("status")).matches("[25]")) open++;
		}
		// Copies into final locals so the lambda below can capture them.
		long shifts = today, orders = open;
		View left = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
		View right = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
		waitFor(() -> rows(left, R.id.tvLineCard) == shifts && rows(right, R.id.tvStatus) == orders);
		// Checks that both counts are nonzero, so the match above cannot pass on two empty lists.
		assertTrue(shifts > 0 && orders > 0);
		assertEquals(String.valueOf(orders), ((TextView) main.findViewById(R.id.tvCarRentalOrderNumber)).getText().toString());
		assertEquals("13800000001", ((TextView) main.findViewById(R.id.tvTitlePhone)).getText().toString());
		assertEquals(((Map<?, ?>) store.common.get("notice")).get("content"), ((TextView) main.findViewById(R.id.tvNotice)).getText().toString());
	}

	@Test
	public void wrongCodeShowsErrorAndStoresNothing() {
		LoginActivity login = askCode(new Intent(), "13800000001");
		String code = String.valueOf(store.codes.get("13800000001").get("code"));
		((TextView) login.findViewById(R.id.etCode)).setText(code.equals("1234") ? "4321" : "1234");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After a wrong code the screen stays open, with no driver and an empty token.
		assertFalse(login.isFinishing());
		assertNull(GApp.instance().getDriverInfo());
		assertEquals("", GApp.instance().getToken());
	}

	@Test
	public void emptyMobileIsRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginBtn).performClick();
		// With no mobile number the screen stays on its first step: the button keeps its next-step
		// text and the code row stays hidden.
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("下一步", ((TextView) login.findViewById(R.id.loginBtn)).getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.llCodeLayout).getVisibility());
	}

	@Test
	public void backAndNextSendANewCodeOnceTheMinuteIsOver() {
		LoginActivity login = askCode(new Intent(), "13800000003");
		Object first = store.codes.get("13800000003");
		// The countdown is running once the button text ends with the seconds unit.
		waitFor(() -> ((TextView) login.findViewById(R.id.btGetCode)).getText().toString().endsWith("秒"));
		// After 61 seconds the countdown is over; back returns to the mobile step, and next then
		// requests a new code, seen when the store's code entry is a different object.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		login.onBackPressed();
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> store.codes.get("13800000003") != first);
	}

	@Test
	public void voiceCodeIsOfferedAfter20Seconds() {
		LoginActivity login = askCode(new Intent(), "13800000002");
		View voice = login.findViewById(R.id.tvVoiceCode);
		// The voice option is hidden at first and shows once 21 seconds of looper time have
		// passed.
		assertEquals(View.GONE, voice.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(View.VISIBLE, voice.getVisibility());
		Object smsCode = store.codes.get("13800000002");
		// Clicking it replaces the stored code and shows the notice text.
		voice.performClick();
		waitFor(() -> store.codes.get("13800000002") != smsCode
				&& ((TextView) voice).getText().toString().startsWith("验证码将以400开头"));
	}
}
