/*
 * Drives MainmenuActivity under Robolectric through its WebView. tap hands a link straight to the
 * WebViewClient, and page reads the last URL the WebView loaded. setUp clears the activity's
 * static ads and ad counter and routes the billing bind to a fresh BillingServiceStandIn, so each
 * test starts with nothing owned. The tests cover which menu page loads, restoring and buying the
 * remove-ads product, the exit dialog, the banner and interstitial, and the favourites and search
 * messages.
 */
package com.mivevan.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.android.gms.ads.AdSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainmenuActivityTest {
	/**
	 * Prefix of every page URL the menu loads or is tapped with.
	 */
	static final String WWW = "file:///android_asset/www/";
	Application app;
	BillingServiceStandIn billing;

	@Before
	public void setUp() {
		// These are static, so they can outlast a test and would otherwise carry one test's ads or
		// count into the next.
		MainmenuActivity.banner = null;
		MainmenuActivity.interstitial = null;
		MainmenuActivity.adCounter = 0;
		app = RuntimeEnvironment.getApplication();
		billing = new BillingServiceStandIn(app);
		// Makes the app's bindService connect to this billing binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "billing"), billing);
	}

	static boolean removeAds(MainmenuActivity menu) {
		// Reads the same key that inapppurchase.saveRemoveAds writes: the remove-ads product id.
		return menu.readState(menu.getString(R.string.IN_APP_ID_REMOVE_ADS), false);
	}

	static MainmenuActivity open() {
		MainmenuActivity menu = Robolectric.buildActivity(MainmenuActivity.class).setup().get();
		// Runs the work posted during startup, such as the service connection and the ad load
		// answers.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	static String page(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	static void tap(Activity activity, String url) {
		WebView webview = activity.findViewById(R.id.webview);
		// Calls the client directly, as if the link were clicked, then runs what it posted.
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void loadsTheMenuWithRemoveAdsUntilTheFlagIsSet() {
		MainmenuActivity menu = open();
		assertEquals(WWW + "index1.html", page(menu));
		menu.saveState(app.getString(R.string.IN_APP_ID_REMOVE_ADS), true);
		// A fresh menu reads the saved flag and loads index.html in place of index1.html.
		assertEquals(WWW + "index.html", page(open()));
	}

	@Test
	public void restoresAPurchaseTheServiceReportsOwned() {
		assertFalse(removeAds(open()));
		// Takes effect only at the next open, because the owned check runs when the service
		// connects.
		billing.own(app.getString(R.string.IN_APP_ID_REMOVE_ADS));
		assertTrue(removeAds(open()));
	}

	@Test
	public void aBoughtOrAlreadyOwnedResultRemovesTheAds() throws Exception {
		for (String result : new String[] {"bought", "owned"}) {
			// Clears the flag that the first pass saved, so the second pass starts without it.
			app.getSharedPreferences(app.getString(R.string.IN_APP_PREF_NAME), Context.MODE_PRIVATE).edit().clear().commit();
			MainmenuActivity menu = open();
			tap(menu, WWW + "inapp.html");
			// 10001 is inapppurchase.RC_REQUEST.
			assertEquals(10001, shadowOf(menu).getLastIntentSenderRequest().requestCode);
			Intent buy = shadowOf(menu).getNextStartedActivityForResult().intent;

			// Code 7 with no purchase data is the "owned" case, and code 0 with a matching
			// productId is the "bought" case.
			Intent data = new Intent().putExtra("RESPONSE_CODE", 7);
			if (result.equals("bought")) {
				data = new Intent().putExtra("RESPONSE_CODE", 0)
						.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + app.getString(R.string.IN_APP_ID_REMOVE_ADS) + "\"}");
			}
			// Delivers the result to the menu's onActivityResult as if the purchase screen had
			// closed.
			shadowOf(menu).receiveResult(buy, Activity.RESULT_OK, data);
			assertTrue(result, removeAds(menu));
			assertEquals(WWW + "index.html", page(menu));
			// Once the ads are removed, no interstitial is kept and the banner holder is empty.
			assertNull(MainmenuActivity.interstitial);
			assertEquals(0, ((ViewGroup) menu.findViewById(R.id.ad)).getChildCount());
		}
	}

	@Test
	public void aCancelledBuyLeavesTheAds() {
		MainmenuActivity menu = open();
		tap(menu, WWW + "inapp.html");
		Intent buy = shadowOf(menu).getNextStartedActivityForResult().intent;
		// RESULT_CANCELED makes inapppurchase.onActivityResult return before reading any data.
		shadowOf(menu).receiveResult(buy, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertFalse(removeAds(menu));
		assertEquals(WWW + "index1.html", page(menu));
	}

	@Test
	public void removeAdsWithNoNetworkSaysSo() {
		// A null active network stands for no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainmenuActivity menu = open();
		tap(menu, WWW + "inapp.html");
		// No purchase screen was started.
		assertNull(shadowOf(menu).getLastIntentSenderRequest());
		assertTrue(dialogMessage().startsWith("Unable to process the request"));
	}

	@Test
	public void backAsksToConfirmExitThenRatesOrExits() {
		MainmenuActivity menu = open();
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm Exit...", shadowOf(dialog).getTitle().toString());

		// Rating opens the store page and leaves the menu running. Only the positive button
		// finishes it.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.mivevan.statistics", shadowOf(menu).getNextStartedActivity().getDataString());
		assertFalse(menu.isFinishing());

		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void theBannerGrowsOnceItsAdLoadsAndStaysCollapsedWithNoNetwork() {
		MainmenuActivity menu = open();
		// The banner holder reaches the smart banner height only after the posted ad load has run
		// during open's idle.
		assertEquals(AdSize.SMART_BANNER.getHeightInPixels(menu), AdViewClass.container.getLayoutParams().height);

		// Cleared so the next open builds a new banner, which without a network stays at height 0.
		MainmenuActivity.banner = null;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open();
		assertEquals(0, AdViewClass.container.getLayoutParams().height);
	}

	@Test
	public void theInterstitialShowsWhenTheMenuResumesAfterTheThirdVisit() {
		ActivityController<MainmenuActivity> controller = Robolectric.buildActivity(MainmenuActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Before each of three visits the interstitial is loaded. After the third resume it has
		// been shown and the counter is back at 0.
		for (int visit = 1; visit <= 3; visit++) {
			assertEquals(Interstitials.AD_LOADED, MainmenuActivity.interstitial.getAdState());
			tap(controller.get(), WWW + "mean.html");
			controller.pause().resume();
		}
		assertEquals(Interstitials.AD_SHOWN, MainmenuActivity.interstitial.getAdState());
		assertEquals(0, MainmenuActivity.adCounter);
	}

	@Test
	public void aRecreatedMenuBuildsANewBannerAndKeepsShowingInterstitials() {
		ActivityController<MainmenuActivity> controller = Robolectric.buildActivity(MainmenuActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup banner = AdViewClass.container;
		for (int visit = 1; visit <= 4; visit++) {
			// Recreating before the third visit must give a new banner holder, while the static
			// counter and interstitial carry on through the fourth visit.
			if (visit == 3) {
				controller.recreate();
				shadowOf(Looper.getMainLooper()).idle();
				assertNotSame(banner, AdViewClass.container);
			}
			tap(controller.get(), WWW + "mean.html");
			controller.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Interstitials.AD_SHOWN, MainmenuActivity.interstitial.getAdState());
		assertEquals(0, MainmenuActivity.adCounter);
	}

	@Test
	public void favouritesAndSearchSayWhenThereIsNothingToList() {
		MainmenuActivity menu = open();
		tap(menu, WWW + "favourite.html");
		assertEquals("You have nothing in Favourites.", dialogMessage());
		// The .DBTSTSPL suffix makes the tapped name a search term. An unknown term and an empty
		// one both give the same message.
		for (String term : new String[] {"kurtosis", ""}) {
			tap(menu, WWW + term + ".DBTSTSPL");
			assertEquals("Sorry! There is no such calculator.", dialogMessage());
		}
		// None of these taps started another screen.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
