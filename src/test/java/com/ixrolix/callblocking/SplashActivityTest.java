/*
 * Starts SplashActivity twice in one test. On the first start a terms dialog shows, back does not
 * close it, and nothing starts until OK is pressed. OK stores 1 under FirstRun in the FirstRun
 * preferences, starts MainActivity and finishes the splash. The second start finds that value and
 * goes to MainActivity at once.
 */
package com.ixrolix.callblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher asks for the terms once, then goes straight to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void firstStartShowsTermsAndOkOpensMainActivity() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		terms.onBackPressed();
		assertTrue(terms.isShowing());

		terms.findViewById(R.id.positive).performClick();
		assertEquals(1, splash.getSharedPreferences("FirstRun", Context.MODE_PRIVATE).getInt("FirstRun", 0));
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Building MainActivity from the sent intent checks that the activity can start from it.
		Robolectric.buildActivity(MainActivity.class, main).setup();

		// Preferences last for the whole test, so this start skips the terms and moves straight
		// on.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
