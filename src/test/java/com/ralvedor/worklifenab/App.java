package com.ralvedor.worklifenab;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralvedor.worklifenab.activities.MainActivity;
import com.ralvedor.worklifenab.fragments.HomeFragment;

import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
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
				// Lets the clock run too, for the image loader's delayed batches.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				if (condition.call())
					return;
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("Timed out");
	}

	/** What the backend stand-in answers to a GET, as a browser would fetch it. */
	public static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Fragment screen(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	public static void fillSignIn(MainActivity activity, String webAddress, String username, String password, boolean remember) {
		type(activity, R.id.edit_webaddress, webAddress);
		type(activity, R.id.edit_username, username);
		type(activity, R.id.edit_password, password);
		((CheckBox) activity.findViewById(R.id.checkBox_remember)).setChecked(remember);
	}

	/** Signs in with the form and waits for the home menu. */
	public static MainActivity signIn(MainActivity activity, String webAddress, String username, String password, boolean remember) {
		fillSignIn(activity, webAddress, username, password, remember);
		activity.findViewById(R.id.button_login).performClick();
		waitFor(() -> screen(activity) instanceof HomeFragment);
		return activity;
	}

	public static void type(MainActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
