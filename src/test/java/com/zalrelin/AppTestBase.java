package com.zalrelin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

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
