/*
 * Checks that AppRemovedReceiver turns a package-removed broadcast into its five-argument hook.
 * The hook gets the intent, the uid extra, and the data-removed and replacing flags.
 */
package com.elrilio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRemovedReceiverTest {

	@Test
	public void handsThePackageRemovedExtrasToItsHook() {
		final List<String> got = new ArrayList<>();
		Context c = RuntimeEnvironment.getApplication();
		// The broadcast carries a package: data URI. An IntentFilter without a data scheme matches
		// only intents that have no data, so the filter would not match without this line.
		IntentFilter f = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		f.addDataScheme("package");
		c.registerReceiver(new AppRemovedReceiver() {
			protected void onReceive(Context c, Intent i, int uid, boolean dataRemoved, boolean replacing) {
				got.add(i.getData() + " " + uid + " " + dataRemoved + " " + replacing);
			}
		}, f);
		c.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone"))
				.putExtra(Intent.EXTRA_UID, 10042).putExtra(Intent.EXTRA_DATA_REMOVED, true));
		// Broadcast delivery is queued on the main looper and runs only once the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// EXTRA_REPLACING is never set, so replacing falls back to false.
		assertEquals(Arrays.asList("package:com.example.gone 10042 true false"), got);
	}
}
