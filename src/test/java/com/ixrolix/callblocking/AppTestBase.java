/*
 * Base for the Robolectric tests: before each test it registers PhoneDataProvider for the call log
 * and contacts authorities, keeps the app's ContentResolver, and sets blocklist.url to a port free
 * at that moment. Subclasses seed calls and contacts through resolver, start MainActivity with
 * startMain and drive the keypad with type and block. idle and waitFor run the work queued on the
 * main looper, which otherwise does not run while a test method runs.
 */
package com.ixrolix.callblocking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import device.PhoneDataProvider;

/**
 * Registers the device's providers (stubs/device) and points the blocklist reports at a local
 * port where nothing listens, unless a test starts a server there.
 */
public abstract class AppTestBase {

	/**
	 * Set in registerDevice; addCall and addContact insert through it into the registered
	 * provider.
	 */
	protected ContentResolver resolver;

	@Before
	public void registerDevice() throws IOException {
		// The same provider class is created once per authority, so call log and contact queries
		// both resolve to a PhoneDataProvider.
		Robolectric.buildContentProvider(PhoneDataProvider.class).create(CallLog.AUTHORITY);
		Robolectric.buildContentProvider(PhoneDataProvider.class).create(ContactsContract.AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		System.setProperty("blocklist.url", "http://127.0.0.1:" + freePort());
	}

	/**
	 * Port 0 lets the system pick an unused port; try-with-resources closes the socket, so only
	 * the number is kept.
	 */
	protected static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	protected MainActivity startMain() {
		// setup runs create, start and resume; idle then runs what they queued, so the lists are
		// filled before tests read them.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for work that a background thread posts. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Ten-second limit; the loop polls every 20 ms and fails with "timed out" once the limit
		// passes.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Idling after each sleep runs what another thread posted meanwhile; without it, a
			// condition set by main-looper work could never turn true.
			idle();
		}
	}

	protected static void waitForToast() throws InterruptedException {
		// Any toast satisfies it, including one shown earlier in the same test.
		waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	protected void addCall(String number, String name, long date) {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, number);
		call.put(CallLog.Calls.CACHED_NAME, name);
		call.put(CallLog.Calls.DATE, date);
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		resolver.insert(CallLog.Calls.CONTENT_URI, call);
	}

	protected void addContact(String number, String name) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.PhoneLookup.NUMBER, number);
		contact.put(ContactsContract.PhoneLookup.DISPLAY_NAME, name);
		resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact);
	}

	/** Presses the keypad's keys for the given characters. */
	protected static void type(Dialog keypad, String keys) {
		GridView grid = (GridView) keypad.findViewById(R.id.gridView);
		for (char key : keys.toCharArray()) {
			// Positions follow the grid order, so "0" is position 10 and "#" is 11; a character
			// not in the string gives -1.
			int position = "123456789*0#".indexOf(key);
			grid.performItemClick(null, position, position);
		}
	}

	/** The black list page's number or prefix button, the keys and the keypad's Block now; returns the block dialog. */
	protected static Dialog block(MainActivity activity, int button, String keys) {
		activity.findViewById(button).performClick();
		Dialog keypad = ShadowDialog.getLatestDialog();
		type(keypad, keys);
		keypad.findViewById(R.id.positive).performClick();
		return ShadowDialog.getLatestDialog();
	}

	protected static String text(ListView list, int row, int id) {
		// row counts the children laid out on screen, not adapter positions, so it fits lists
		// whose rows all show.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
