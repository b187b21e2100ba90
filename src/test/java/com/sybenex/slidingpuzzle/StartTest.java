/*
 * Checks the start: right after create MainActivity shows only the logo, and once its lifecycle
 * has run and 3 seconds of main-looper time have passed, the logo is gone and the main menu with
 * its version label is shown. Driver.offline() is called before the activity is built.
 */
package com.sybenex.slidingpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Android loads MainActivity, which shows the logo and then the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void logoThenMainMenu() {
		Driver.offline();
		// Only create has run, so the logo is up and the menu is not yet built.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity activity = controller.get();
		assertNotNull(activity.findViewById(R.id.imLogoSybenex));
		assertNull(activity.findViewById(R.id.btnPlay));

		controller.start().postCreate(null).resume().visible();
		// Three seconds of looper time run whatever the activity delayed to swap the logo for the
		// menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertNull(activity.findViewById(R.id.imLogoSybenex));
		assertNotNull(activity.findViewById(R.id.btnPlay));
		assertNotNull(activity.findViewById(R.id.btnGallery));
		assertEquals("Sliding puzzle v2.0a", ((TextView) activity.findViewById(R.id.eVersion)).getText().toString());
	}
}
