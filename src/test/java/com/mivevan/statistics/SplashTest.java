/*
 * Checks Splash's two timed steps. Each test sleeps real time so Splash's timed work can post to
 * the main thread, then idles the main looper to run what was posted. The first test sees the logo
 * give way to the splash image, then the menu start and Splash finish. The second presses back
 * first and checks that the menu is never started after both waits pass.
 */
package com.mivevan.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void goesFromLogoToSplashImageToTheMainMenu() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View splashImg = splash.findViewById(R.id.splash);
		// At first only the logo shows.
		assertEquals(View.GONE, splashImg.getVisibility());

		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, splash.findViewById(R.id.logo).getVisibility());
		assertEquals(View.VISIBLE, splashImg.getVisibility());

		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainmenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backClosesItWithoutOpeningTheMenu() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(splash.isFinishing());
		// 6.5 s covers both waits of the first test (3.5 s plus 3 s).
		Thread.sleep(6500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
