package com.zalrelin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.ui.activity.LoginActivity;

import de.greenrobot.event.EventBus;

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
	 * and listener registries, as the screens of earlier tests stay registered (MainActivity's onDestroy exits).
	 */
	@Before
	public void loggedOut() throws ReflectiveOperationException {
		GApp.instance().saveDriverInfo(null);
		for (Class<?> c : new Class<?>[] {EventBus.class, StatusListenerManager.class}) {
			Field f = c.getDeclaredField(c == EventBus.class ? "defaultInstance" : "manager");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Logs in through LoginActivity with the SMS code the backend issued for mobile. */
	protected static LoginActivity login(String mobile) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.etMobileNumber)).setText(mobile);
		store.codes.remove(mobile); // a code an earlier test left unused
		a.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> store.codes.containsKey(mobile));
		((EditText) a.findViewById(R.id.etCode)).setText(String.valueOf(store.codes.get(mobile).get("code")));
		a.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> GApp.instance().getDriverInfo() != null);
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
}
