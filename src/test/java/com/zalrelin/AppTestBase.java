package com.zalrelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.ui.activity.LoginActivity;
import com.zalrelin.utils.CacheFileUtil;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import stubserver.Backend;
import stubserver.Store;

/** Base of the app's tests: the backend stand-in runs, and replies are waited for on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static Store store;

	@BeforeClass
	public static void startBackend() {
		store = Backend.start();
	}

	/**
	 * Static state outlives Robolectric's per-test application: each test starts logged out, with a new EventBus
	 * and listener registries, as the screens of earlier tests stay registered (MainActivity's onDestroy exits),
	 * and with no cached replies: CacheFileUtil's folder is fixed at its first use, so its files outlive their test.
	 */
	@Before
	public void loggedOut() throws ReflectiveOperationException {
		GApp.instance().saveDriverInfo(null);
		for (Class<?> c : new Class<?>[] {EventBus.class, StatusListenerManager.class}) {
			Field f = c.getDeclaredField(c == EventBus.class ? "defaultInstance" : "manager");
			f.setAccessible(true);
			f.set(null, null);
		}
		File[] cached = new File(CacheFileUtil.FILE_DIR).listFiles();
		for (int i = 0; cached != null && i < cached.length; i++) cached[i].delete();
	}

	/** Logs in through LoginActivity with the SMS code the backend issued for mobile. */
	protected static LoginActivity login(String mobile) {
		LoginActivity a = askCode(null, mobile);
		((EditText) a.findViewById(R.id.etCode)).setText(String.valueOf(store.codes.get(mobile).get("code")));
		a.findViewById(R.id.loginBtn).performClick();
		waitFor(a::isFinishing); // it finishes once the driver is stored; a second login finds the first one's driver
		return a;
	}

	/** The login screen started with toLogin, the mobile typed and the SMS code asked for. */
	protected static LoginActivity askCode(Intent toLogin, String mobile) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) a.findViewById(R.id.etMobileNumber)).setText(mobile);
		store.codes.remove(mobile); // a code an earlier test left unused
		a.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> store.codes.containsKey(mobile));
		return a;
	}

	/** Runs the main looper until cond holds; HTTP replies and socket answers arrive from other threads. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.nanoTime() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The screen that a started last, built from the intent it gave. */
	protected static <T extends Activity> T next(Activity a, Class<T> c) {
		return Robolectric.buildActivity(c, started(a, c)).setup().get();
	}

	protected static Intent started(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The rows a list shows, without its header. */
	@SuppressWarnings("unchecked")
	protected static <T> List<T> rows(ListView l) {
		List<T> r = new ArrayList<>();
		for (int i = l.getHeaderViewsCount(); i < l.getCount(); i++) r.add((T) l.getItemAtPosition(i));
		return r;
	}

	/** Drags the list up from its last row, as a driver asks for the next page. */
	protected static void pullUp(PullToRefreshListView p) {
		ListView l = p.getRefreshableView();
		l.setSelection(l.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 175, 0)); // a drag, no tap on the row
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
	}

	/** Scrolls the list up to its first row and drags it down, as a driver asks for older rows. */
	protected static void pullDown(PullToRefreshListView p) {
		ListView l = p.getRefreshableView();
		for (int i = 0; i < 50 && l.getChildCount() > 0 && (l.getFirstVisiblePosition() > 0 || l.getChildAt(0).getTop() < 0); i++) {
			l.scrollListBy(-l.getHeight());
		}
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Drags v from its left edge to the right, as a driver slides it. */
	protected static void slide(View v) {
		float y = v.getHeight() / 2f, width = v.getWidth();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 5 + i * width / 12, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 5 + 10 * width / 12, y, 0));
	}

	/** The text that the view id of a shows. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first view under v that shows text, or null. */
	protected static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The line's group messages in the IM store, newest first. */
	protected static List<Message> chat(String lineId) {
		List<Message> out = new ArrayList<>();
		RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, lineId, 100, new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> l) {
				out.addAll(l);
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
			}
		});
		waitFor(() -> true);
		return out;
	}

	/** A camera app on the device: it answers ACTION_IMAGE_CAPTURE. */
	protected static void installCamera() {
		ComponentName cam = new ComponentName("com.android.camera", "com.android.camera.Camera");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cam);
		IntentFilter f = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cam, f);
	}

	/** A small JPEG, as a camera would write it. */
	protected static byte[] jpeg() {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF2080FF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
