/*
 * Stand-in for the device's phone service behind the app's ITelephony, which only a phone has. It
 * counts the calls it was asked to end. A test hands it to TelephonyManager, as the device does.
 */
package device;

import com.android.internal.telephony.ITelephony;

import java.util.concurrent.atomic.AtomicInteger;

public class PhoneService implements ITelephony {

	private final AtomicInteger endedCalls = new AtomicInteger();

	@Override
	public boolean endCall() {
		endedCalls.incrementAndGet();
		return true;
	}

	public int getEndedCalls() {
		return endedCalls.get();
	}
}
