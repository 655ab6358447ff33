/*
 * Seeds BlockedHistoryDatabase, opens the history tab and checks both modes of
 * BlockHistoryListFragment, the back key and the long-press delete. It then checks the on/off
 * checkbox against the single SettingsDatabase row. storeBlocks writes three blocks, two of them
 * for 5551234 with different caller forms, so the summary has two rows and that number's list has
 * two.
 */
package com.ixrolix.callblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixrolix.callblocking.database.BlockedHistoryDatabase;
import com.ixrolix.callblocking.database.SettingsDatabase;
import com.ixrolix.callblocking.fragments.BlockHistoryListFragment;
import com.ixrolix.callblocking.model.HistoryNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The block history page, its back key, and switching blocking off and on. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndSettingsTest extends AppTestBase {

	private BlockedHistoryDatabase storeBlocks() {
		BlockedHistoryDatabase db = new BlockedHistoryDatabase(RuntimeEnvironment.getApplication());
		// Two blocks for 5551234 at different times and caller forms, one for 5559999; the summary
		// should show Ann with her later time.
		db.addHistoryNumber(new HistoryNumber(0, "5551234", 0, "Ann", 0, "2026-11-30 10:00", "555-1234"));
		db.addHistoryNumber(new HistoryNumber(0, "5559999", 0, "Dan", 0, "2026-12-01 08:00", "5559999"));
		db.addHistoryNumber(new HistoryNumber(0, "5551234", 0, "Ann", 0, "2026-12-02 09:00", "+15551234"));
		return db;
	}

	private static ListView historyPage(MainActivity activity) {
		// Selecting tab 1 moves the pager to the history page, and idle lets it lay out.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		return (ListView) activity.findViewById(R.id.history_list);
	}

	@Test
	public void historyShowsLatestBlockPerNumberAndBackLeavesANumbersBlocks() {
		storeBlocks();
		MainActivity activity = startMain();
		ListView list = historyPage(activity);
		// One row per number: Ann shows her latest block, and her number shows with dashes,
		// 5551234 as 555-123-4.
		assertEquals(2, list.getChildCount());
		assertEquals("Ann", text(list, 0, R.id.name));
		assertEquals("555-123-4", text(list, 0, R.id.number));
		assertEquals("2026-12-02 09:00", text(list, 0, R.id.time));
		assertEquals("Dan", text(list, 1, R.id.name));

		// Tapping Ann switches to her blocks, the earlier one first, with callers shown as they
		// rang.
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertTrue(BlockHistoryListFragment.stateExt);
		assertEquals(2, list.getChildCount());
		assertEquals("2026-11-30 10:00", text(list, 0, R.id.time));
		assertEquals("555-1234", text(list, 0, R.id.number));
		assertEquals("+15551234", text(list, 1, R.id.number));

		// The first back returns to the summary but stays on the history page; the second moves to
		// page 0 without finishing.
		activity.onBackPressed();
		idle();
		assertFalse(BlockHistoryListFragment.stateExt);
		assertEquals("Dan", text(list, 1, R.id.name));
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		activity.onBackPressed();
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void longPressRemovesABlockFromANumbersList() {
		BlockedHistoryDatabase db = storeBlocks();
		MainActivity activity = startMain();
		ListView list = historyPage(activity);
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		// In detail mode a long press deletes the pressed block at once, with no confirmation.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		idle();
		assertEquals(1, list.getChildCount());
		assertEquals("+15551234", text(list, 0, R.id.number));
		// One of Ann's two blocks remains, and two of three in total.
		assertEquals(1, db.getNumberBlocks("5551234").size());
		assertEquals(2, db.getHistoryCount());
	}

	@Test
	public void blockingIsSwitchedOffOnlyAfterConfirmation() {
		MainActivity activity = startMain();
		SettingsDatabase settings = new SettingsDatabase(activity);
		// App state 1 is stored at start while the box is unchecked; checking it and confirming
		// stores 0.
		assertEquals(1, settings.getSetting(1).getAppState());
		CheckBox onOff = (CheckBox) activity.findViewById(R.id.on_off);
		assertFalse(onOff.isChecked());

		onOff.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		assertTrue(onOff.isChecked());
		assertEquals(0, settings.getSetting(1).getAppState());

		// Unchecking stores 1 at once, with no dialog.
		onOff.performClick();
		assertEquals(1, settings.getSetting(1).getAppState());

		// Checking again opens the dialog without changing the stored state, and Cancel puts the
		// box back to unchecked.
		onOff.performClick();
		assertEquals(1, settings.getSetting(1).getAppState());
		ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
		assertFalse(onOff.isChecked());
		assertEquals(1, settings.getSetting(1).getAppState());
		// Every change updates the one settings row rather than adding rows.
		assertEquals(1, settings.getSettingsCount());
	}
}
