/*
 * Wraps the TelephonyManager from the given Context to report whether a SIM is present, whether
 * the phone has more than one slot, and the device id of slot 0 or 1.
 */
package com.elrilio.telephone;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM state and slot device ids, as the platform reports them.
 */
public class SimInfo {

	private final TelephonyManager tm;

	public SimInfo(Context context) {
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public boolean hasSIMCard() {
		int state = tm.getSimState();
		// Absent and unknown both count as no SIM; any other state counts as present.
		return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
	}

	@SuppressWarnings("deprecation")
	public boolean isDualSIM() {
		return tm.getPhoneCount() > 1;
	}

	public String getImeiSIM1() {
		return getImei(0);
	}

	public String getImeiSIM2() {
		return getImei(1);
	}

	@SuppressWarnings("deprecation")
	private String getImei(int slot) {
		try {
			// A slot at or past the phone count gives null without asking the platform, and a
			// missing permission also yields null.
			return slot < tm.getPhoneCount() ? tm.getDeviceId(slot) : null;
		} catch (SecurityException e) {
			return null;
		}
	}
}
