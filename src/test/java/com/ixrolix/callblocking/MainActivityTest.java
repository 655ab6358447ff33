/*
 * Builds MainActivity directly with Robolectric and checks that the three action bar tabs and the
 * ViewPager stay in step. It also checks how the back key goes from another page or the recent
 * list back to finishing, and what the black list page shows with and without stored numbers.
 */
package com.ixrolix.callblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.ixrolix.callblocking.database.BlockedDatabase;
import com.ixrolix.callblocking.model.BlockedNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The three pages with their tabs and the back key, and the black list page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	@Test
	public void tabsAndPagesStayInStep() {
		// Unlike startMain, this builds without idling; the tab and pager checks don't need queued
		// work.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar ab = activity.getSupportActionBar();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(3, ab.getTabCount());
		assertEquals("BLACK LIST", ab.getTabAt(0).getText());
		assertEquals("BLOCK HISTORY", ab.getTabAt(1).getText());
		assertEquals("SETTINGS", ab.getTabAt(2).getText());
		assertEquals(3, pager.getAdapter().getCount());

		// Selecting a tab moves the pager, and moving the pager selects the tab.
		ab.setSelectedNavigationItem(2);
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, ab.getSelectedNavigationIndex());

		ab.setSelectedNavigationItem(2);
		// Back from page 2 goes straight to page 0, not to page 1.
		activity.onBackPressed();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, ab.getSelectedNavigationIndex());
		// From the recent list, back returns to the main view; only back on page 0 in the main
		// view finishes the activity.
		activity.addNumbersFromRecentHistory();
		activity.onBackPressed();
		assertTrue(MainActivity.mainState);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void blackListShowsStoredNumbersOrTheEmptyText() {
		// No numbers stored yet, so the empty text is visible.
		MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_blacklist).getVisibility());

		BlockedDatabase db = new BlockedDatabase(empty);
		db.addBlockedNumber(new BlockedNumber(0, "5551234567", 0, "spam", "Ann", 0));
		db.addBlockedNumber(new BlockedNumber(0, "0123", 1, "", "Extension", 1));
		// A second activity, built after storing two rows, loads them when its fragment creates
		// its view.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.empty_blacklist).getVisibility());
		ListView list = (ListView) activity.findViewById(R.id.black_list);
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Ann", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// 5551234567 shows as 555-123-4567.
		assertEquals("555-123-4567", ((TextView) row.findViewById(R.id.number)).getText().toString());
		assertEquals("spam", ((TextView) row.findViewById(R.id.comment)).getText().toString());
	}
}
