/*
 * Follows links from the menu into the calculator, favourites and search screens and checks what
 * they store and show. follow builds whichever activity the tapped link started, from the class
 * named in the started Intent. listed reads the HTML that a list screen passed to
 * loadDataWithBaseURL. Favourite flags are set by tapping add.html or remove.html inside a
 * calculator and read back through CalculationActivity.readState.
 */
package com.mivevan.statistics;

import static com.mivevan.statistics.MainmenuActivityTest.WWW;
import static com.mivevan.statistics.MainmenuActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calculators, favourites and search screens, opened from the menu as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	MainmenuActivity menu;

	@Before
	public void setUp() {
		MainmenuActivity.banner = null;
		MainmenuActivity.interstitial = null;
		menu = MainmenuActivityTest.open();
	}

	/** Follows a link on the menu and opens the screen that the menu asked for. */
	static Activity follow(Activity from, String url) throws Exception {
		tap(from, url);
		Intent next = shadowOf(from).getNextStartedActivity();
		// Throws if the tap started nothing (null Intent) or named a class that is not an
		// Activity. The Intent is passed on, so the screen sees its extras.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	static String listed(Activity screen) {
		// The HTML a list screen built, not a URL.
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void aCalculatorsFavouriteButtonSetsAndClearsItsFlag() throws Exception {
		Activity calculator = follow(menu, WWW + "standard_deviation.html");
		assertEquals(WWW + "standard_deviation.html", MainmenuActivityTest.page(calculator));
		tap(calculator, WWW + "add.html");
		// The flag's key is the page name without .html.
		assertTrue(((CalculationActivity) calculator).readState("standard_deviation", false));
		WebView webview = calculator.findViewById(R.id.webview);
		// Simulates the page finishing. The calculator then sets the button's label through a
		// javascript: URL.
		shadowOf(webview).getWebViewClient().onPageFinished(webview, WWW + "standard_deviation.html");
		assertEquals("javascript:setText(\"Remove From Favourites\")", shadowOf(webview).getLastLoadedUrl());

		tap(calculator, WWW + "remove.html");
		assertFalse(((CalculationActivity) calculator).readState("standard_deviation", false));
	}

	@Test
	public void favouritesListOnlyTheMarkedCalculatorsAndOpenThem() throws Exception {
		tap(follow(menu, WWW + "median.html"), WWW + "add.html");
		Activity favourites = follow(menu, WWW + "favourite.html");
		assertTrue(favourites instanceof FavouriteActivity);
		// Only the calculator marked above is listed: median appears, mean does not.
		assertTrue(listed(favourites).contains("href=\"median.html\""));
		assertFalse(listed(favourites).contains("href=\"mean.html\""));

		Activity calculator = follow(favourites, WWW + "median.html");
		assertEquals(WWW + "median.html", MainmenuActivityTest.page(calculator));
	}

	@Test
	public void searchListsOnlyTheMatchingCalculatorsAndOpensThem() throws Exception {
		// A .DBTSTSPL link searches for the name before the suffix.
		Activity results = follow(menu, WWW + "median.DBTSTSPL");
		assertTrue(results instanceof SearchActivity);
		assertTrue(listed(results).contains("href=\"median.html\""));
		assertFalse(listed(results).contains("href=\"mean.html\""));

		Activity calculator = follow(results, WWW + "median.html");
		assertTrue(calculator instanceof CalculationActivity);
	}

	@Test
	public void backClosesACalculatorFavouritesOrSearch() throws Exception {
		// Marks mean first, because with nothing marked the favourites link shows a message and
		// starts no screen.
		tap(follow(menu, WWW + "mean.html"), WWW + "add.html");
		for (String url : new String[] {"mean.html", "favourite.html", "mean.DBTSTSPL"}) {
			Activity screen = follow(menu, WWW + url);
			assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertTrue(url, screen.isFinishing());
		}
	}
}
