// Stand-in for the StartApp ad SDK's StartAppAd (interstitial): loadAd reports the ad received on the main looper.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd extends Ad {
	public StartAppAd(Context c) {
	}

	public void loadAd(AdEventListener l) {
		new Handler(Looper.getMainLooper()).post(() -> l.onReceiveAd(this));
	}

	public void showAd() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onBackPressed() {
	}

	public void onRestoreInstanceState(Bundle b) {
	}

	public void onSaveInstanceState(Bundle b) {
	}
}
