package com.ralvedor.worklifenab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvedor.worklifenab.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String APPSWIZ = "http://localhost:8765/appswiz/";

	private static SharedPreferences gcm() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	private static String call(String url) throws Exception {
		return App.read(APPSWIZ + url);
	}

	private static String notificationsFor(String token) throws Exception {
		return call("GetLatestNotificationsForDevice?appId=worklifenab&deviceToken=" + token);
	}

	private static MainActivity signInAndRegister() {
		MainActivity activity = App.signIn(App.start(), "acme", "alice", "acme123", false);
		App.waitFor(() -> gcm().getBoolean("submitted", false) && gcm().getInt("appVersion", 0) == 1);
		return activity;
	}

	@Test
	public void signInRegistersDeviceWithServer() throws Exception {
		signInAndRegister();
		String token = gcm().getString("registration_id", "");
		assertTrue(notificationsFor(token).contains("<notification>"));
	}

	@Test
	public void changedIdUnregistersOldOneFirst() throws Exception {
		call("RegisterDevice?applicationId=worklifenab&deviceToken=old-token&deviceType=Android&messagingService=GCM");
		// Saved under an earlier app version, so it is renewed.
		gcm().edit().putString("registration_id", "old-token").putInt("appVersion", 0).putBoolean("submitted", true).commit();

		signInAndRegister();
		assertNotEquals("old-token", gcm().getString("registration_id", ""));
		assertFalse(notificationsFor("old-token").contains("<notification>"));
		assertTrue(notificationsFor(gcm().getString("registration_id", "")).contains("<notification>"));
	}

	@Test
	public void notificationsListNewestFirst() {
		MainActivity activity = signInAndRegister();
		activity.findViewById(R.id.button_notification).performClick();
		App.idle();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		App.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Your December deals are here", ((TextView) row.findViewById(R.id.textView_message)).getText().toString());
		assertEquals("1 Dec 2026, 5:05 PM", ((TextView) row.findViewById(R.id.textView_time)).getText().toString());
	}

	@Test
	public void notificationsWithoutRegistrationShowEmptyText() {
		MainActivity activity = signInAndRegister();
		gcm().edit().clear().commit();
		activity.findViewById(R.id.button_notification).performClick();
		App.idle();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals(activity.getString(R.string.empty), ((TextView) list.getEmptyView()).getText().toString());
	}
}
