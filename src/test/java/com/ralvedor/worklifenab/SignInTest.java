package com.ralvedor.worklifenab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.ralvedor.worklifenab.activities.MainActivity;
import com.ralvedor.worklifenab.fragments.HomeFragment;
import com.ralvedor.worklifenab.fragments.LoginUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Test
	public void startShowsSignInForm() {
		MainActivity activity = App.start();
		assertTrue(App.screen(activity) instanceof LoginUIFragment);
		assertEquals("Please sign in", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void signInShowsHome() {
		MainActivity activity = App.start();
		App.type(activity, R.id.edit_webaddress, "acme");
		App.type(activity, R.id.edit_username, "alice");
		App.type(activity, R.id.edit_password, "acme123");
		((CheckBox) activity.findViewById(R.id.checkBox_remember)).setChecked(true);
		activity.findViewById(R.id.button_login).performClick();
		App.waitFor(() -> App.screen(activity) instanceof HomeFragment);
		assertEquals("Home", activity.getSupportActionBar().getTitle());
	}
}
