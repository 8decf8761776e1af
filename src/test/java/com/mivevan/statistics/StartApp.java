/*
 * Runs as a single JUnit test so Robolectric can host the real Splash and menu without a device.
 * It prints two lines and asserts nothing. When Splash started nothing, the Splash screen itself
 * is reported, with "none" if it has no webview.
 */
package com.mivevan.statistics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its host: run by the README's start command, not by the
 * plain test run. It hands the billing stand-in to the bind, launches Splash, waits out its two
 * timed steps, opens what Splash asked for, and prints the screen and the page it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Same binding as the tests, so the billing bind connects and finds nothing owned.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "billing"), new BillingServiceStandIn(app));
		Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
		// Each pass sleeps 3.1 s of real time, then idles the looper so whatever Splash posted
		// meanwhile runs. Two passes cover its two steps.
		for (int step = 0; step < 2; step++) {
			Thread.sleep(3100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			// Always builds MainmenuActivity, passing it the started Intent, whichever class that
			// Intent names.
			screen = Robolectric.buildActivity(MainmenuActivity.class, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		WebView webview = screen.findViewById(R.id.webview);
		System.out.println("Open screen: " + screen.getClass().getSimpleName());
		System.out.println("Page loaded: " + (webview == null ? "none" : shadowOf(webview).getLastLoadedUrl()));
	}
}
