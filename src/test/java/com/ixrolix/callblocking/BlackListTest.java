/*
 * Drives MainActivity's black list page through its keypad, options dialog and recent list, then
 * checks both BlockedDatabase and the black_list rows. Each save is awaited through its toast or
 * through mainState turning true before the database is read. It also pins getTextWithDashes on
 * its length cases and the keypad's plus key and voicemail option.
 */
package com.ixrolix.callblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrolix.callblocking.database.BlockedDatabase;
import com.ixrolix.callblocking.model.BlockedNumber;
import com.ixrolix.callblocking.utils.TextHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Blocking from the black list page, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BlackListTest extends AppTestBase {

	@Test
	public void numberTypedOnTheKeypadIsBlockedOnce() throws Exception {
		// The contact lets the saved entry take the name Bob, checked below.
		addContact("5551234", "Bob");
		MainActivity activity = startMain();
		activity.findViewById(R.id.add_number).performClick();
		Dialog keypad = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.enter_number_text), ((TextView) keypad.findViewById(R.id.top_text)).getText().toString());
		// Typing 55512, erasing one digit and typing 234 leaves 5551234, which the keypad shows
		// with dashes as 555-123-4.
		type(keypad, "55512");
		keypad.findViewById(R.id.backspace).performClick();
		type(keypad, "234");
		assertEquals("555-123-4", ((TextView) keypad.findViewById(R.id.specific)).getText().toString());
		keypad.findViewById(R.id.positive).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		((EditText) options.findViewById(R.id.comment)).setText("sales");
		options.findViewById(R.id.positive).performClick();
		// Waits for the toast that follows the save before reading the database.
		waitForToast();

		List<BlockedNumber> stored = new BlockedDatabase(activity).getAllBlockedNumbers();
		assertEquals(1, stored.size());
		assertEquals("5551234", stored.get(0).getNumber());
		assertEquals(0, stored.get(0).getType());
		assertEquals("sales", stored.get(0).getComment());
		assertEquals("Bob", stored.get(0).getName());
		// Idles again so the black list page has redrawn before its rows are read.
		idle();
		ListView list = (ListView) activity.findViewById(R.id.black_list);
		assertEquals(1, list.getChildCount());
		assertEquals("555-123-4", text(list, 0, R.id.number));

		// Blocking the same number again is refused with a toast, and the stored count stays one.
		block(activity, R.id.add_number, "5551234").findViewById(R.id.positive).performClick();
		assertEquals("Number already exists", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new BlockedDatabase(activity).getBlockedCount());
	}

	@Test
	public void prefixIsStoredAsTypeOneNamedExtension() throws Exception {
		MainActivity activity = startMain();
		// 0123 typed on the prefix keypad is stored unchanged, with type 1 and the extension name
		// instead of a contact name.
		block(activity, R.id.add_prefix, "0123").findViewById(R.id.positive).performClick();
		waitForToast();
		BlockedNumber stored = new BlockedDatabase(activity).getAllBlockedNumbers().get(0);
		assertEquals("0123", stored.getNumber());
		assertEquals(1, stored.getType());
		assertEquals(activity.getString(R.string.extension_text), stored.getName());
	}

	@Test
	public void numbersFromTheRecentCallsAreBlocked() throws Exception {
		// The last two calls are one number in two forms, so three calls give two recent rows.
		addCall("5550001", null, 1000);
		addCall("555-0002", "Carol", 2000);
		addCall("5550002", "Carol", 3000);
		MainActivity activity = startMain();
		// Opening the recent list and pressing cancel returns to the main view with nothing added.
		activity.findViewById(R.id.from_recent).performClick();
		idle();
		activity.findViewById(R.id.cancel).performClick();
		idle();
		assertTrue(MainActivity.mainState);
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.empty_blacklist).getVisibility());

		activity.findViewById(R.id.from_recent).performClick();
		idle();
		// mainState is false while the recent list is shown.
		assertFalse(MainActivity.mainState);
		ListView recent = (ListView) activity.findViewById(R.id.recent_list);
		assertEquals(2, recent.getChildCount());
		// Newest call first: Carol at 3000 comes before the unnamed call at 1000, and a call
		// without a name shows UNKNOWN.
		assertEquals("Carol", text(recent, 0, R.id.name));
		assertEquals("555-000-2", text(recent, 0, R.id.number));
		assertEquals("UNKNOWN", text(recent, 1, R.id.name));
		recent.getChildAt(0).findViewById(R.id.checkbox).performClick();
		idle();
		recent.getChildAt(1).findViewById(R.id.checkbox).performClick();
		idle();
		activity.findViewById(R.id.add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		// Blocking from the recent list ends back on the main view, so mainState turning true
		// marks the end of the save.
		waitFor(() -> MainActivity.mainState);

		assertEquals(2, new BlockedDatabase(activity).getBlockedCount());
		ListView list = (ListView) activity.findViewById(R.id.black_list);
		assertEquals(2, list.getChildCount());
		assertEquals("Carol", text(list, 0, R.id.name));
		assertEquals("UNKNOWN", text(list, 1, R.id.name));
	}

	@Test
	public void longPressAndOkUnblocksCancelKeeps() {
		BlockedDatabase db = new BlockedDatabase(org.robolectric.RuntimeEnvironment.getApplication());
		db.addBlockedNumber(new BlockedNumber(0, "5551234", 0, "", "Ann", 0));
		db.addBlockedNumber(new BlockedNumber(0, "5559999", 0, "", "Dan", 0));
		MainActivity activity = startMain();
		ListView list = (ListView) activity.findViewById(R.id.black_list);
		// Calls the long-press listener directly for the first row, Ann.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
		// Cancel leaves both entries stored.
		assertEquals(2, db.getBlockedCount());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		// Idles so the list redraws after the reload that OK triggered.
		idle();
		assertEquals(1, list.getChildCount());
		assertEquals("Dan", text(list, 0, R.id.name));
		List<BlockedNumber> stored = db.getAllBlockedNumbers();
		assertEquals(1, stored.size());
		assertEquals("5559999", stored.get(0).getNumber());
	}

	@Test
	public void dashesFollowTheNumberLengthRules() {
		// Ten digits split 3-3-4; a plus with ten digits keeps +4412 as its first group; eleven
		// digits, or a plus with twelve, stay as they are; an empty string gives unknown.
		assertEquals("555-123-4567", TextHelper.getTextWithDashes("5551234567"));
		assertEquals("+4412-345-678", TextHelper.getTextWithDashes("+4412345678"));
		assertEquals("55512345678", TextHelper.getTextWithDashes("55512345678"));
		assertEquals("+441234567890", TextHelper.getTextWithDashes("+441234567890"));
		assertEquals("unknown", TextHelper.getTextWithDashes(""));
	}

	@Test
	public void longPressOnZeroGivesPlusAndVoicemailStoresActionZero() throws Exception {
		MainActivity activity = startMain();
		activity.findViewById(R.id.add_number).performClick();
		Dialog keypad = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) keypad.findViewById(R.id.gridView);
		// Position 10 is the 0 key, whose long press enters a plus sign, so typing 4420 after it
		// shows +4420.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 10, 10);
		type(keypad, "4420");
		assertEquals("+4420", ((TextView) keypad.findViewById(R.id.specific)).getText().toString());
		keypad.findViewById(R.id.positive).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		// Choosing voicemail gives action 0, while the second number, saved with the default
		// options, gets action 1.
		options.findViewById(R.id.voicemail).performClick();
		options.findViewById(R.id.positive).performClick();
		waitForToast();
		// A second number through the default options, to compare its action with the first.
		block(activity, R.id.add_number, "777").findViewById(R.id.positive).performClick();

		List<BlockedNumber> stored = new BlockedDatabase(activity).getAllBlockedNumbers();
		assertEquals("+4420", stored.get(0).getNumber());
		assertEquals(0, stored.get(0).getAction());
		assertEquals("777", stored.get(1).getNumber());
		assertEquals(1, stored.get(1).getAction());
	}
}
