package com.ralvedor.worklifenab;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.ralvedor.worklifenab.activities.MainActivity;

import java.net.BindException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stubs.server.StubServer;

/**
 * Drives MainActivity as a user would, against the backend stand-in started in this JVM.
 */
public class App {
	static {
		try {
			StubServer.start();
		} catch (BindException e) {
			// Already started by an earlier test sandbox.
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Runs the main thread until the condition holds, while replies arrive from the network. */
	public static void waitFor(Callable<Boolean> condition) {
		try {
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
				idle();
				if (condition.call())
					return;
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("Timed out");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Fragment screen(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	public static void type(MainActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
