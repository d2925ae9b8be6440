/*
 * Drives the app's sign-in screens under Robolectric and checks where each path ends: the empty
 * form on first start, a remembered login refilling the form, a wrong password, logging out, and
 * social sign-in through a web-address page and a web view. Each test starts the activity through
 * App and then reads the fragment now shown, the action bar title, the fields, the latest toast or
 * the options menu. The social sign-in tests act as the web view themselves: they read the pages
 * over HTTP and hand the callback page's text to the fragment.
 */
package com.ralvedor.worklifenab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.ralvedor.worklifenab.activities.MainActivity;
import com.ralvedor.worklifenab.fragments.HomeFragment;
import com.ralvedor.worklifenab.fragments.LoginUIFragment;
import com.ralvedor.worklifenab.fragments.SMLoginFragment;
import com.ralvedor.worklifenab.fragments.WebAddressFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private static String text(MainActivity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static boolean ticked(MainActivity activity) {
		return ((CheckBox) activity.findViewById(R.id.checkBox_remember)).isChecked();
	}

	private static Menu menu(MainActivity activity) {
		// Builds an empty Menu from a throwaway PopupMenu and lets the activity fill it as it
		// would its options panel, so the items match the screen shown at that moment.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.container)).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	@Test
	public void startShowsSignInForm() {
		MainActivity activity = App.start();
		assertTrue(App.screen(activity) instanceof LoginUIFragment);
		assertEquals("Please sign in", activity.getSupportActionBar().getTitle());
		assertEquals("", text(activity, R.id.edit_webaddress));
		assertEquals("", text(activity, R.id.edit_username));
		assertFalse(ticked(activity));
	}

	@Test
	public void rememberedSignInFillsFormNextTime() {
		App.signIn(App.start(), "acme", "alice", "acme123", true);
		// The remembered login must not sit in the "user" preferences as plain text, yet the next
		// start must still show it; the whole preferences dump is the failure message.
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getAll().toString();
		assertFalse(stored, stored.contains("alice") || stored.contains("acme"));

		MainActivity activity = App.start();
		assertEquals("acme", text(activity, R.id.edit_webaddress));
		assertEquals("alice", text(activity, R.id.edit_username));
		assertTrue(ticked(activity));
		assertTrue(activity.findViewById(R.id.edit_password).isFocused());
	}

	@Test
	public void signInUntickedForgetsRememberedLogin() {
		App.signIn(App.start(), "acme", "alice", "acme123", true);
		// A second sign-in with the box unticked must clear what the first one stored.
		App.signIn(App.start(), "acme", "alice", "acme123", false);

		MainActivity activity = App.start();
		assertEquals("", text(activity, R.id.edit_username));
		assertFalse(ticked(activity));
	}

	@Test
	public void wrongPasswordStaysOnForm() {
		MainActivity activity = App.start();
		App.fillSignIn(activity, "acme", "alice", "wrong", false);
		activity.findViewById(R.id.button_login).performClick();
		// The answer arrives later, so the test waits for a toast to exist before checking its
		// text.
		App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
		assertTrue(App.screen(activity) instanceof LoginUIFragment);
	}

	@Test
	public void logOutReturnsToFormWhichOffersNoLogOut() {
		MainActivity activity = App.signIn(App.start(), "acme", "alice", "acme123", false);
		assertNotNull(menu(activity).findItem(R.id.action_logout));

		shadowOf(activity).clickMenuItem(R.id.action_logout);
		App.idle();
		assertTrue(App.screen(activity) instanceof LoginUIFragment);
		assertNull(menu(activity).findItem(R.id.action_logout));
		assertNotNull(menu(activity).findItem(R.id.action_contact));
	}

	/** Asks for the web address, then follows the sign-in page as its web view would. */
	private static SMLoginFragment openSocialSignIn(MainActivity activity, int button, String webAddress) {
		activity.findViewById(button).performClick();
		App.idle();
		assertTrue(App.screen(activity) instanceof WebAddressFragment);
		App.type(activity, R.id.edit_webaddress, webAddress);
		activity.findViewById(R.id.button_next).performClick();
		App.idle();
		// The cast fails the test if the screen after the web address is not the social sign-in
		// fragment.
		return (SMLoginFragment) App.screen(activity);
	}

	/**
	 * Needs a fragment whose web view has already been sent to the sign-in page; returns only
	 * after the fragment has handled the callback text.
	 */
	private static void answerSignInPage(SMLoginFragment fragment, String email) throws Exception {
		WebView webView = (WebView) fragment.getView().findViewById(R.id.webView);
		String page = shadowOf(webView).getLastLoadedUrl();
		String form = App.read(page);
		assertTrue(form, form.contains("action=\"/sm/callback\""));

		// Keeps the sign-in page's query and adds the email, e.g. page
		// ...sm_login?provider=fb&sub=globex gives callback?provider=fb&sub=globex&email=...,
		// after the url resource.
		String landed = fragment.getString(R.string.url) + "callback?" + page.substring(page.indexOf('?') + 1) + "&email=" + email;
		// Robolectric's web view loads nothing, so the test reports the finished callback page to
		// the client by hand.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, landed);
		// Escaping the angle brackets makes a plain-text reply such as success <id> look as it
		// would inside the page's HTML source.
		String body = App.read(landed).replace("<", "&lt;").replace(">", "&gt;");
		// The fragment gets the text on a thread other than the main one, and join makes sure it
		// has run before the test waits on the screen.
		Thread script = new Thread(() -> fragment.onWebViewResponse(body));
		script.start();
		script.join();
	}

	@Test
	public void webAddressIsAskedBeforeSocialSignIn() {
		MainActivity activity = App.start();
		SMLoginFragment fragment = openSocialSignIn(activity, R.id.button_sm_fb, "globex");
		WebView webView = (WebView) fragment.getView().findViewById(R.id.webView);
		// The fb button and the typed address become the provider and sub parameters of the page
		// on port 8765.
		assertEquals("http://localhost:8765/ws/sm_login?provider=fb&sub=globex", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void socialSignInShowsHome() throws Exception {
		MainActivity activity = App.start();
		// Already percent-encoded because it is appended raw to the callback URL; this address is
		// expected to match a member of acme, while the bob address in the next test is not.
		answerSignInPage(openSocialSignIn(activity, R.id.button_sm_gplus, "acme"), "alice%40example.com");
		App.waitFor(() -> App.screen(activity) instanceof HomeFragment);
	}

	@Test
	public void failedSocialSignInReturnsToForm() throws Exception {
		MainActivity activity = App.start();
		answerSignInPage(openSocialSignIn(activity, R.id.button_sm_gplus, "acme"), "bob%40example.org");
		App.waitFor(() -> App.screen(activity) instanceof LoginUIFragment);
		assertEquals(activity.getString(R.string.error_login_sm), ShadowToast.getTextOfLatestToast());
	}
}
