package com.ralvedor.worklifenab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ralvedor.worklifenab.activities.MainActivity;
import com.ralvedor.worklifenab.data.SafeUrlSpan;
import com.ralvedor.worklifenab.fragments.AboutFragment;
import com.ralvedor.worklifenab.fragments.AroundMeFragment;
import com.ralvedor.worklifenab.fragments.ContactUsFragment;
import com.ralvedor.worklifenab.fragments.CouponFragment;
import com.ralvedor.worklifenab.fragments.FinancialDetailsFragment;
import com.ralvedor.worklifenab.fragments.FinancialFragment;
import com.ralvedor.worklifenab.fragments.HomeFragment;
import com.ralvedor.worklifenab.fragments.LoginUIFragment;
import com.ralvedor.worklifenab.fragments.MyCardFragment;
import com.ralvedor.worklifenab.fragments.NotificationFragment;
import com.ralvedor.worklifenab.fragments.OfferFragment;
import com.ralvedor.worklifenab.fragments.ShopFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private static MainActivity signInAlice() {
		return App.signIn(App.start(), "acme", "alice", "acme123", false);
	}

	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		App.idle();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int pixel(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) : 0;
	}

	@Test
	public void homeShowsBannerAndOpensEachScreen() {
		MainActivity activity = signInAlice();
		ImageView banner = (ImageView) activity.findViewById(R.id.banner);
		App.waitFor(() -> pixel(banner) == 0xFF0D47A1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_notification).getVisibility());

		int[] buttons = {R.id.button_card, R.id.button_around, R.id.button_shop, R.id.button_finance, R.id.button_notification};
		Class<?>[] screens = {MyCardFragment.class, AroundMeFragment.class, ShopFragment.class, FinancialFragment.class, NotificationFragment.class};
		for (int i = 0; i < buttons.length; i++) {
			click(activity, buttons[i]);
			assertEquals(screens[i], App.screen(activity).getClass());
			activity.onBackPressed();
			App.idle();
			assertTrue(App.screen(activity) instanceof HomeFragment);
		}
	}

	@Test
	public void homeFallsBackToOwnBannerWithoutClientBanner() {
		MainActivity activity = App.signIn(App.start(), "globex", "bob", "globex123", false);
		ImageView banner = (ImageView) activity.findViewById(R.id.banner);
		// R.drawable.banner
		App.waitFor(() -> pixel(banner) == 0xFF455A64);
	}

	private static void swipe(View view, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private static void waitForFace(MainActivity activity, int shown, int hidden) {
		App.waitFor(() -> activity.findViewById(shown).getVisibility() == View.VISIBLE
				&& activity.findViewById(hidden).getVisibility() == View.GONE);
	}

	@Test
	public void myCardShowsMemberAndFlips() {
		MainActivity activity = signInAlice();
		click(activity, R.id.button_card);
		assertEquals("My card", activity.getSupportActionBar().getTitle());
		App.waitFor(() -> pixel((ImageView) activity.findViewById(R.id.card)) == 0xFF1565C0);
		assertEquals("Alice Archer", text(activity, R.id.textView_customer_name));
		assertEquals("alice", text(activity, R.id.textView_membership_id));

		shadowOf(activity).clickMenuItem(R.id.action_flip_card);
		waitForFace(activity, R.id.card_back, R.id.card_front);
		swipe(App.screen(activity).getView(), 300, 50);
		waitForFace(activity, R.id.card_front, R.id.card_back);
		swipe(App.screen(activity).getView(), 50, 300);
		waitForFace(activity, R.id.card_back, R.id.card_front);
	}

	@Test
	public void termsOpenFromMyCardWithWorkingLinks() {
		MainActivity activity = signInAlice();
		click(activity, R.id.button_card);
		click(activity, R.id.button_tnp);
		assertTrue(App.screen(activity) instanceof AboutFragment);
		assertEquals("Terms & Conditions", activity.getSupportActionBar().getTitle());

		TextView terms = (TextView) activity.findViewById(R.id.textView_text);
		URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), URLSpan.class);
		links[0].onClick(terms);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost:8765/files/privacy.html", intent.getDataString());
	}

	private static Location sydney() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(-33.8688);
		location.setLongitude(151.2093);
		return location;
	}

	private static AroundMeFragment openAroundMe(MainActivity activity, int grant) {
		click(activity, R.id.button_around);
		AroundMeFragment fragment = (AroundMeFragment) App.screen(activity);
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
		if (grant == PackageManager.PERMISSION_GRANTED)
			shadowOf(activity.getApplication()).grantPermissions(asked);
		activity.onRequestPermissionsResult(88, asked, new int[]{grant});
		return fragment;
	}

	@Test
	public void aroundMeShowsPinsNearbyAndOpensDeal() {
		MainActivity activity = signInAlice();
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, sydney());
		AroundMeFragment fragment = openAroundMe(activity, PackageManager.PERMISSION_GRANTED);

		GoogleMap map = ReflectionHelpers.getField(fragment, "mMap");
		App.waitFor(() -> map != null && ReflectionHelpers.<List<Marker>>getField(map, "mMarkers").size() == 4);
		Object camera = ReflectionHelpers.getField(map, "mCamera");
		assertEquals(17f, ReflectionHelpers.<Float>getField(camera, "mZoom"), 0f);
		List<Marker> markers = ReflectionHelpers.getField(map, "mMarkers");
		Marker cafe = markers.get(0);
		Object icon = ReflectionHelpers.getField(ReflectionHelpers.getField(cafe, "mOptions"), "mIcon");
		assertEquals(R.drawable.pin_type_1, (int) ReflectionHelpers.<Integer>getField(icon, "mResourceId"));

		GoogleMap.InfoWindowAdapter adapter = ReflectionHelpers.getField(map, "mInfoWindowAdapter");
		View window = adapter.getInfoContents(cafe);
		assertEquals("Harbour Cafe", ((TextView) window.findViewById(R.id.title)).getText().toString());
		ReflectionHelpers.<GoogleMap.OnInfoWindowClickListener>getField(map, "mOnInfoWindowClickListener").onInfoWindowClick(cafe);
		App.idle();
		App.waitFor(() -> App.screen(activity) instanceof OfferFragment && activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("Harbour Cafe", text(activity, R.id.textView_name));
	}

	@Test
	public void aroundMeLeftBeforeFixStopsLocationUpdates() {
		MainActivity activity = signInAlice();
		openAroundMe(activity, PackageManager.PERMISSION_GRANTED);
		App.idle();
		activity.onBackPressed();
		App.idle();
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(sydney());
		App.idle();
		assertTrue(App.screen(activity) instanceof HomeFragment);
	}

	@Test
	public void aroundMeWithoutPermissionSaysSo() {
		MainActivity activity = signInAlice();
		openAroundMe(activity, PackageManager.PERMISSION_DENIED);
		assertEquals(activity.getString(R.string.error_map_permission), ShadowToast.getTextOfLatestToast());
	}

	private static void openDeal(MainActivity activity, String id) {
		activity.onProductSelected(id);
		App.waitFor(() -> App.screen(activity) instanceof OfferFragment && activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
	}

	@Test
	public void dealShowsProductAndContacts() {
		MainActivity activity = signInAlice();
		openDeal(activity, "2001");
		assertEquals("Deal details", activity.getSupportActionBar().getTitle());
		assertEquals("2 coffees for the price of 1", text(activity, R.id.textView_offer));
		assertEquals("Any size, any day before 11am.", text(activity, R.id.textView_text).trim());

		click(activity, R.id.button_address);
		assertEquals("geo:0,0?z=18&q=-33.8675,151.2070(Harbour%20Cafe, 1%20Circular%20Quay%2C%20Sydney)",
				shadowOf(activity).getNextStartedActivity().getDataString());
		click(activity, R.id.button_phone);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02 9000 2001", dial.getData().toString());
		click(activity, R.id.button_email);
		assertEquals("mailto:hello@cafe.example.com", shadowOf(activity).getNextStartedActivity().getDataString());

		openDeal(activity, "2002");
		assertEquals(View.GONE, activity.findViewById(R.id.button_phone).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.button_email).getVisibility());

		// No display_image: the deal shows without a logo address.
		openDeal(activity, "2005");
		assertEquals("Laneway Deli", text(activity, R.id.textView_name));
	}

	@Test
	public void unknownProductSaysSoAndGoesBack() {
		MainActivity activity = signInAlice();
		activity.onProductSelected("999");
		App.waitFor(() -> App.screen(activity) instanceof HomeFragment);
		assertEquals(activity.getString(R.string.error_get_product), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		activity.onFinancialOfferSelected("999");
		App.waitFor(() -> App.screen(activity) instanceof HomeFragment);
		assertEquals(activity.getString(R.string.error_get_product), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponRedeemsAndShowsTerms() {
		MainActivity activity = signInAlice();
		openDeal(activity, "2001");
		click(activity, R.id.button_coupon);
		assertTrue(App.screen(activity) instanceof CouponFragment);
		assertEquals("Harbour Cafe", text(activity, R.id.textView_vendor_name));
		assertEquals("Buy one, get one free", text(activity, R.id.textView_highlight));
		assertEquals("Alice Archer", text(activity, R.id.textView_customer_name));
		assertEquals("alice", text(activity, R.id.textView_membership_id));
		assertEquals("Acme Rewards", text(activity, R.id.textView_client_name));

		click(activity, R.id.button_redeem);
		App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Thank you for redeeming this offer!", ShadowToast.getTextOfLatestToast());

		click(activity, R.id.button_tnc);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("One coupon per visit.", shadowOf(dialog).getMessage().toString().trim());
	}

	@Test
	public void couponKeepsProductWhenRecreated() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = App.signIn(controller.get(), "acme", "alice", "acme123", false);
		openDeal(activity, "2001");
		click(activity, R.id.button_coupon);
		// The restored coupon is built again without a crash; the new activity then starts signed out.
		controller.recreate();
		assertTrue(App.screen(controller.get()) instanceof LoginUIFragment);
	}

	@Test
	public void shopOpensAutoLoginForMember() {
		MainActivity activity = signInAlice();
		click(activity, R.id.button_shop);
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals("https://www.shop.example/users/auto_login?username=alice&client_name=Acme%20Rewards"
				+ "&domain_url=https%3A%2F%2Facme.example.com%2F", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void financialOffersListFeaturedFirstAndOpenDetails() {
		MainActivity activity = signInAlice();
		click(activity, R.id.button_finance);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		App.waitFor(() -> list.getAdapter() != null);
		String[] expected = {"Zero fee home loan", "Car insurance", "Travel money card", "Credit card offer", "Income protection", "super fund"};
		assertEquals(expected.length, list.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(expected[i], ((TextView) row.findViewById(R.id.textView_name)).getText().toString());
		}

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		App.waitFor(() -> App.screen(activity) instanceof FinancialDetailsFragment && activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("Car insurance", text(activity, R.id.textView_name));
	}

	@Test
	public void financialDetailsLinksOpenSafely() {
		MainActivity activity = signInAlice();
		activity.onFinancialOfferSelected("1032796");
		App.waitFor(() -> App.screen(activity) instanceof FinancialDetailsFragment && activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("Offer details", activity.getSupportActionBar().getTitle());
		assertEquals("Zero fee home loan", text(activity, R.id.textView_name));
		assertEquals("No application fee", text(activity, R.id.textView_offer));

		TextView text = (TextView) activity.findViewById(R.id.textView_text);
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), URLSpan.class);
		assertTrue(links[0] instanceof SafeUrlSpan);
		shadowOf(activity.getApplication()).checkActivities(true);
		links[0].onClick(text);
	}

	@Test
	public void contactUsPhoneOpensDialer() {
		MainActivity activity = App.start();
		shadowOf(activity).clickMenuItem(R.id.action_contact);
		App.idle();
		assertTrue(App.screen(activity) instanceof ContactUsFragment);
		click(activity, R.id.textView_phone);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + activity.getString(R.string.phone), dial.getData().toString());
	}
}
