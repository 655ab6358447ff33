/*
 * Drives the app's call receiver with PHONE_STATE broadcasts and checks three results: the
 * PhoneService count of ended calls, the blocked-history database and the call log. Before each
 * test a settings row is stored and a new PhoneService is handed to TelephonyManager, so an ended
 * call shows as a rise in getEndedCalls. Some effects come after the broadcast has been handled,
 * so those are polled with waitFor.
 */
package com.ixrolix.callblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.ixrolix.callblocking.database.BlockedDatabase;
import com.ixrolix.callblocking.database.BlockedHistoryDatabase;
import com.ixrolix.callblocking.database.SettingsDatabase;
import com.ixrolix.callblocking.model.BlockedNumber;
import com.ixrolix.callblocking.model.HistoryNumber;
import com.ixrolix.callblocking.model.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import device.PhoneService;

/** MyPhoneReceiver, started by a ringing PHONE_STATE broadcast, ends blocked calls. */
@RunWith(TelephonyTestRunner.class)
public class MyPhoneReceiverTest extends AppTestBase {

	private Application app;
	private PhoneService phone;
	private BlockedDatabase blocked;

	@Before
	public void setUpPhone() {
		app = RuntimeEnvironment.getApplication();
		phone = new PhoneService();
		TelephonyManager.setupITelephonyForTest(phone);
		// Without a settings row the receiver ends nothing, as the last ring of the prefix test
		// shows.
		new SettingsDatabase(app).addSettings(new Settings(0, 1));
		blocked = new BlockedDatabase(app);
	}

	@After
	public void resetPhone() {
		// Clears the hook so that endCall from a later test does not reach this PhoneService.
		TelephonyManager.setupITelephonyForTest(null);
	}

	private void ring(String number) {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
	}

	private void phoneState(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		intent.putExtra("incoming_number", number);
		app.sendBroadcast(intent);
		// The assertions read results straight after each broadcast, so idle() is called before
		// returning.
		idle();
	}

	private int callsOf(String number) {
		// Counts only rows whose number is exactly this string, dashes included.
		Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, null, "number = ?", new String[] { number }, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void blockedNumberIsEndedLoggedAndRemovedFromTheCallLog() throws Exception {
		blocked.addBlockedNumber(new BlockedNumber(0, "5551234567", 0, "", "Ann", 0));
		addCall("555-123-4567", null, 1000);
		addCall("555-123-4567", null, 2000);
		// The rule holds digits only and the call arrives with dashes, yet it matches; the history
		// keeps the digit form as number and the dashed form as caller.
		ring("555-123-4567");

		assertEquals(1, phone.getEndedCalls());
		List<HistoryNumber> history = new BlockedHistoryDatabase(app).getAllHistoryNumbers();
		assertEquals(1, history.size());
		assertEquals("5551234567", history.get(0).getNumber());
		assertEquals("Ann", history.get(0).getName());
		assertEquals(0, history.get(0).getAction());
		assertEquals("555-123-4567", history.get(0).getCaller());
		assertTrue(history.get(0).getTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		// Of the two logged calls, dated 1000 and 2000, the newer one is removed some time after
		// the hang-up, so the test polls and then expects the one dated 1000 to remain.
		waitFor(() -> callsOf("555-123-4567") == 1);
		Cursor left = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, null);
		left.moveToFirst();
		assertEquals(1000, left.getLong(left.getColumnIndex(CallLog.Calls.DATE)));
		left.close();
	}

	@Test
	public void prefixRulesOtherNumbersHangUpAndSwitchedOff() throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("gb");
		blocked.addBlockedNumber(new BlockedNumber(0, "01234", 1, "", "Extension", 0));
		blocked.addBlockedNumber(new BlockedNumber(0, "0777", 1, "", "Extension", 1));
		// With the SIM country set to gb, +441234567890 is caught by the 01234 rule, so the number
		// is compared in its national form; this rule ends the call without writing a history row.
		ring("+441234567890");
		assertEquals(1, phone.getEndedCalls());
		assertEquals(0, new BlockedHistoryDatabase(app).getHistoryCount());

		ring("+449876543210");
		assertEquals(1, phone.getEndedCalls());

		// The 0777 rule does not end the call while the broadcast is handled but shortly after it,
		// which waitFor catches.
		ring("07771234567");
		assertEquals(1, phone.getEndedCalls());
		waitFor(() -> phone.getEndedCalls() == 2);

		SettingsDatabase settings = new SettingsDatabase(app);
		settings.updateSetting(new Settings(1, 0));
		ring("+441234567890");
		assertEquals(2, phone.getEndedCalls());

		// terms shown but never accepted: no settings row yet
		settings.deleteSetting(new Settings(1, 0));
		ring("+441234567890");
		assertEquals(2, phone.getEndedCalls());
	}

	@Test
	public void privateCallerRuleEndsOnlyARingingCall() throws Exception {
		blocked.addBlockedNumber(new BlockedNumber(0, "", 0, "", "Unknown", 0));
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(0, phone.getEndedCalls());
		assertEquals(0, new BlockedHistoryDatabase(app).getHistoryCount());

		// Only a ringing call with no number matches the empty-number rule, and that call is both
		// ended and logged.
		ring(null);
		assertEquals(1, phone.getEndedCalls());
		assertEquals(1, new BlockedHistoryDatabase(app).getHistoryCount());
	}
}
