// Stand-in for Google Play services' ConnectionResult: the local sign-in never fails, so there is nothing to resolve.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity a, int requestCode) throws IntentSender.SendIntentException {
	}
}
