package com.zalrelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;

import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The README's start command: runs the app in Robolectric against the backend stand-in. GApp is made as the manifest
 * names it, the launcher activity starts, and after each step of -Dsteps the visible texts of the screen in front are
 * printed. Services the app starts run, its alarms go off, and the device's camera answers its capture requests with a
 * plain picture. Steps, separated by ';': "type <id> <text>" (text "@code" = the SMS code the stand-in issued last),
 * "click <id or visible text>", "slide <id>" (drags the view from left to right), "item [list id] <n>" (the n-th row,
 * from 0, of the list or of the first list on the screen or dialog), "date <yyyy-MM-dd>" (the date picker shown),
 * "gps <lat> <lng>" (a fix from the device), "push <json>" (a payload from the push service), "chat <line id> <member
 * id> <text>" (a group member's message), "home" (the app leaves the foreground), "notification" (opens the newest
 * notification, bringing the app back), "hold <id> <seconds>" (presses the view that long), "pull <list id> down|up"
 * (drags the list down from its first row or up from its last), "back", "wait <seconds>".
 * Not a test: surefire runs it only when named by -Dtest.
 */
public class StartApp extends AppTestBase {

	private final List<Screen> stack = new ArrayList<>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private String lastMobile = "";
	private boolean away;

	@Test
	public void run() {
		// the app's endless animations (the "start car" pulse) run as on a device, not as looping shadows
		ShadowView.setUseRealViewAnimations(true);
		// alarms go off as the app's clock reaches them
		ShadowAlarmManager.setAutoSchedule(true);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.zalrelin");
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "device.camera";
		camera.activityInfo.name = "device.camera.Camera";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		start(main.setClassName("com.zalrelin", launcher.activityInfo.name), null, -1);
		settle(3000);
		print("start");
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (!step.isEmpty()) {
				step(step);
				print(step);
			}
		}
	}

	private void step(String step) {
		String[] w = step.split("\\s+", 3);
		Activity top = top().activity;
		switch (w[0]) {
			case "type":
				String text = w.length > 2 ? w[2] : "";
				if ("@code".equals(text)) text = String.valueOf(store.codes.get(lastMobile).get("code"));
				else lastMobile = text;
				((EditText) find(w[1])).setText(text);
				break;
			case "click":
				find(step.substring(6).trim()).performClick();
				break;
			case "item":
				View list = w.length > 2 ? find(w[1]) : first(root(), AdapterView.class);
				if (w.length < 3) w = new String[] {"item", "", w[1]};
				AdapterView<?> av = (AdapterView<?>) (list instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) list).getRefreshableView() : list);
				int pos = Integer.parseInt(w[2]) + (av instanceof ListView ? ((ListView) av).getHeaderViewsCount() : 0);
				av.performItemClick(av.getAdapter().getView(pos, null, av), pos, av.getAdapter().getItemId(pos));
				break;
			case "slide":
				slide(find(w[1]));
				break;
			case "hold":
				View held = find(w[1]);
				long pressed = SystemClock.uptimeMillis();
				held.dispatchTouchEvent(MotionEvent.obtain(pressed, pressed, MotionEvent.ACTION_DOWN, 10, 10, 0));
				settle(Long.parseLong(w[2]) * 1000);
				held.dispatchTouchEvent(MotionEvent.obtain(pressed, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
				break;
			case "pull":
				// the id may also name a plain list on the screen: the pull-to-refresh one is taken
				View pulled = find(w[1]);
				PullToRefreshListView p = pulled instanceof PullToRefreshListView ? (PullToRefreshListView) pulled : first(root(), PullToRefreshListView.class);
				if ("up".equals(w[2])) pullUp(p);
				else pullDown(p);
				break;
			case "date":
				String[] ymd = w[1].split("-");
				first(root(), DatePicker.class).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
				break;
			case "push":
				PushManager.getInstance().pushMessage(RuntimeEnvironment.getApplication(), step.substring(5).trim().getBytes());
				break;
			case "chat":
				String[] m = step.split("\\s+", 4);
				RongIMClient.deliver(m[1], m[2], TextMessage.obtain(m[3]));
				break;
			case "notification":
				Notification newest = null; // the manager keeps no order: the newest is the one posted last
				for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
					if (newest == null || n.when >= newest.when) newest = n;
				}
				System.out.println("  (" + newest.extras.getCharSequence(Notification.EXTRA_TITLE) + ")");
				foreground(true);
				start(shadowOf(newest.contentIntent).getSavedIntent(), null, -1);
				break;
			case "home":
				// as the device's home key: the app's process leaves the foreground and the screen in front stops
				foreground(false);
				away = true;
				top().controller.pause().stop();
				break;
			case "gps":
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(Double.parseDouble(w[1]));
				fix.setLongitude(Double.parseDouble(w[2]));
				fix.setTime(System.currentTimeMillis());
				shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
				break;
			case "back":
				top.onBackPressed();
				break;
			case "wait":
				settle(Long.parseLong(w[1]) * 1000);
				return;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
		}
		settle(3000);
	}

	/** Lets replies arrive, starts what the app asked to start, and closes what it finished, as the system would. */
	private void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			waitFor(() -> true);
			// every start lands in one list, newest first; the screen in front is the one that asked
			List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
			ShadowActivity.IntentForResult r;
			while ((r = shadowOf(top().activity).getNextStartedActivityForResult()) != null) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				starts.add(0, r);
			}
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) startService(service);
			Screen caller = top();
			for (ShadowActivity.IntentForResult s : starts) {
				if (MediaStore.ACTION_IMAGE_CAPTURE.equals(s.intent.getAction())) takePicture(caller, s);
				else if (s.intent.getComponent() != null) start(s.intent, s.requestCode >= 0 ? caller : null, s.requestCode);
			}
			for (int i = stack.size() - 1; i > 0; i--) {
				Screen sc = stack.get(i);
				if (!sc.activity.isFinishing()) continue;
				stack.remove(i);
				sc.controller.pause().stop().destroy();
				if (sc.caller != null && sc.requestCode >= 0 && stack.contains(sc.caller)) {
					shadowOf(sc.caller.activity).callOnActivityResult(sc.requestCode, shadowOf(sc.activity).getResultCode(),
							shadowOf(sc.activity).getResultIntent());
				}
				if (i == stack.size()) top().controller.restart().resume();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			// the app's clock goes on with the real one, so delayed work comes due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private void start(Intent intent, Screen caller, int requestCode) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
			for (Screen sc : stack) {
				// singleTop/singleTask: the screen that is there already takes the intent
				if (sc.activity.getClass() == c && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE) return;
			}
			// a screen started while the app is away comes in front of the stopped one
			if (!stack.isEmpty() && !away) top().controller.pause().stop();
			away = false;
			Screen sc = new Screen();
			sc.caller = caller;
			sc.requestCode = requestCode;
			sc.controller = Robolectric.buildActivity(c, intent).setup();
			sc.activity = sc.controller.get();
			stack.add(sc);
		} catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's process as the system lists it: in the foreground, or away (a cached process). */
	private void foreground(boolean in) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo("com.zalrelin", 1, null);
		p.importance = in ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
	}

	/** The system starts the service the app asked for, once, and hands it each later start. */
	private void startService(Intent intent) {
		try {
			Class<? extends Service> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> sc = services.get(c);
			if (sc == null) services.put(c, sc = Robolectric.buildService(c, intent).create());
			sc.withIntent(intent).startCommand(0, services.size());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device's camera: writes a picture where the app asks, and answers OK. */
	private void takePicture(Screen caller, ShadowActivity.IntentForResult r) {
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream os = new FileOutputStream(out.getPath())) {
			Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
			picture.eraseColor(Color.DKGRAY);
			picture.compress(Bitmap.CompressFormat.JPEG, 80, os);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(caller.activity).callOnActivityResult(r.requestCode, Activity.RESULT_OK, null);
	}

	private static class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Screen caller;
		int requestCode;
	}

	private Screen top() {
		return stack.get(stack.size() - 1);
	}

	private View root() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d.getWindow().getDecorView() : top().activity.getWindow().getDecorView();
	}

	private View find(String idOrText) {
		int id = top().activity.getResources().getIdentifier(idOrText, "id", "com.zalrelin");
		View v = id != 0 ? root().findViewById(id) : null;
		if (v == null && id != 0) v = top().activity.findViewById(id);
		if (v == null) {
			// a text is tapped where its row or page takes the tap
			View text = v = byText(root(), idOrText);
			while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
			if (v != null && !v.isClickable()) v = text;
		}
		if (v == null) throw new IllegalArgumentException("no view " + idOrText + " on " + top().activity.getClass().getSimpleName());
		return v;
	}

	private static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static View byText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private void print(String step) {
		StringBuilder sb = new StringBuilder();
		texts(root(), sb);
		System.out.println("== " + step + " -> " + top().activity.getClass().getSimpleName() + "\n" + sb);
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				String name = "";
				try {
					name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
				} catch (RuntimeException e) {
					// an id made at run time has no name
				}
				sb.append("  ").append(s.toString().replace('\n', ' ')).append(name.isEmpty() ? "" : "  [" + name + "]").append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
