/*
 * Simulates three launches of an app that uses AppRegister with a trial limit of 2 and records
 * every listener callback. Each launch builds a new AppRegister, runs checkApp and waits until the
 * registration status becomes 1. The run number persists across instances and is capped at the
 * limit. The last launch shows the trial-end dialog, and its negative button leads to onFinishApp.
 */
package com.elrilio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.galrenex.quickmath.Host;
import com.galrenex.quickmath.R;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

	@Test
	public void launchesAreCountedAndTheRefusingServerEndsTheTrialAfterMaxTrail() throws Exception {
		Host.prepare();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> got = new Vector<>();
		AppRegister.OnCheckListener l = new AppRegister.OnCheckListener() {
			public boolean onAbout() {
				return false;
			}

			public void onContinute() {
				got.add("continue");
			}

			public void onFinishApp() {
				got.add("finish");
			}
		};
		// The run count carries over between instances: it reads launch-1 before the check and
		// min(launch, 2) after it. Launches 1 and 2 therefore go on, while launch 3 hits the limit
		// of 2.
		for (int launch = 1; launch <= 3; launch++) {
			final AppRegister r = new AppRegister(a, "key", 2, true, l);
			assertEquals(launch - 1, r.getRunNumber());
			r.checkApp();
			// checkApp finishes asynchronously, so this polls until the status becomes 1.
			RenAppTest.await(() -> r.getRegStatus() == 1);
			assertEquals(Math.min(launch, 2), r.getRunNumber());
		}
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.TRAIL_END), shadowOf(d).getMessage().toString());
		// The negative button on the trial-end dialog ends the app. Idling the looper delivers
		// that callback before the list is checked.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("continue", "continue", "finish"), got);
	}
}
