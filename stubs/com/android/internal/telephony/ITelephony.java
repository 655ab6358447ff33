/*
 * Stand-in: the device's hidden phone interface, declared by the app itself with only the call it
 * makes. The phone service behind it is the device's; TelephonyManager.getITelephony hands it in.
 */
package com.android.internal.telephony;

public interface ITelephony {

	boolean endCall();
}
