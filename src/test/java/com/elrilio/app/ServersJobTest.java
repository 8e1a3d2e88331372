/*
 * Runs app code that reaches a server and waits for the asynchronous result, under Robolectric.
 * The first test runs Start and checks which ad banner ends up visible. The second sends text
 * through the feedback dialog and looks for it in a file under target/feedback. The third
 * downloads the language list. Each test polls RenAppTest.await until a condition holds, then
 * asserts. Host.prepare is called first in the feedback and language tests.
 */
package com.elrilio.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elrilio.dialog.BaseDialog;
import com.elrilio.events.CallbackEventHandler;
import com.galrenex.quickmath.Host;
import com.galrenex.quickmath.MainActivity;
import com.galrenex.quickmath.R;
import com.galrenex.quickmath.Start;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServersJobTest {

	@Test
	public void startClassRunsAndTheUpdateAnswerForItsAppKeyPicksTheAdNetwork() throws Exception {
		// Starts from the StartApp banner type, so the AdMob banner can only become visible if the
		// update answer switches it.
		RenApp.mAdsBannerType = RenApp.ADS_STARTAPP;
		new Start().start();
		// Blocks until the asynchronous update has flipped the flag; only then are both banner
		// visibilities checked.
		RenAppTest.await(RenApp::isAdMobBanner);
		assertEquals(View.VISIBLE, RenApp.mActivity.findViewById(R.id.admobBanner).getVisibility());
		assertEquals(View.GONE, RenApp.mActivity.findViewById(R.id.startAppBanner).getVisibility());
	}

	@Test
	public void feedbackOkDeliversTheMessage() throws Exception {
		Host.prepare();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.optFeedback).performClick();
		BaseDialog d = (BaseDialog) ShadowDialog.getLatestDialog();
		// nanoTime makes the message unique per run, so feedback files left by earlier runs cannot
		// satisfy the search.
		final String message = "content: Add more levels " + System.nanoTime();
		((EditText) ((ViewGroup) d.getContentView()).getChildAt(5)).setText(message.substring(9));
		d.getButtonAt(0).performClick();
		RenAppTest.await(() -> {
			File[] files = new File("target/feedback").listFiles();
			// listFiles returns null while the folder does not exist yet; the empty array keeps
			// the loop from throwing on early polls.
			for (File f : files == null ? new File[0] : files)
				try {
					if (new String(Files.readAllBytes(f.toPath()), "UTF-8").contains(message))
						return true;
				} catch (Exception e) {
				}
			return false;
		});
	}

	@Test
	public void downloadLanguageInfoListsTheLanguagesTheServerHolds() throws Exception {
		Host.prepare();
		// Vector is synchronized, so additions made from the callback and the reads in the await
		// lambda need no further locking.
		final List<String> got = new Vector<>();
		RenResources.downloadLanguageInfo(RuntimeEnvironment.getApplication(), new CallbackEventHandler<RenResources.LanguageInfo[]>() {
			public void onCompleted(Object sender, RenResources.LanguageInfo[] languages) {
				for (RenResources.LanguageInfo l : languages)
					got.add(l.locale + " " + l.name + " " + l.support + " " + (l.image != null));
			}

			public void onError(Object sender, Exception e) {
				// Errors go into the same list, so a failed download ends the wait and shows in
				// the assertion rather than hanging.
				got.add(e.toString());
			}

			public void onCanceled(Object sender) {
			}
		});
		RenAppTest.await(() -> !got.isEmpty());
		assertEquals(Arrays.asList("en English true true", "vi Tiếng Việt true true"), got);
	}
}
