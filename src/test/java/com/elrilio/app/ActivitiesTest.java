/*
 * Robolectric tests for the activity base classes. They cover locale-aware resources, progress
 * dialogs, toasts and the app data directories of BaseActivity. They also cover the RenActivity
 * support shell, with its sliding menu, title bar, action view and back-key handling, plus alert
 * reuse. The frames and back helpers advance the main looper and redraw, so that posted work and
 * animations finish before the next assertion.
 */
package com.elrilio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elrilio.Converter;
import com.elrilio.annotation.BindResource;
import com.elrilio.annotation.Resource;
import com.elrilio.dialog.Alert;
import com.velnozo.apps.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class ActivitiesTest {

	@BindResource
	public static class Screen extends RenActivity {
		@Resource(R.id.miClassic)
		TextView label;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			TextView tv = new TextView(this);
			tv.setId(R.id.miClassic);
			setContentView(tv);
		}
	}

	public static class Fragments extends RenFragmentActivity {
	}

	/**
	 * Twenty steps of 50 ms each advance the looper clock by one second in total. Drawing the
	 * decor view after each step lets frame-driven animations progress as they would on a device.
	 */
	private static void frames(BaseActivity a) {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			a.getWindow().getDecorView().draw(new Canvas());
		}
	}

	/**
	 * Sends only ACTION_DOWN, then lets the resulting work and animations settle.
	 */
	private static void back(BaseActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(a);
	}

	@Test
	public void baseActivity() {
		// The language code has to be in the shared preferences before the activity is built, so
		// that its resources load in Vietnamese from the start.
		RuntimeEnvironment.getApplication().getSharedPreferences(IRenActivity.KEY_PREF_APP_SHARED, 0).edit()
				.putString(BaseActivity.KEY_PREF_LANGUAGE_CODE, "vi").commit();
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		assertEquals("Bạn có muốn thoát không?", a.getResources().getString(R.string.WANT_EXIT));
		assertSame(a.getResources(), a.getResources());
		assertEquals("vi", a.getSharedPreferences().getString(BaseActivity.KEY_PREF_LANGUAGE_CODE, ""));

		a.showProgressDialog(R.string.LOADING);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ProgressDialog && d.isShowing());
		a.hideProgressDialog();
		assertFalse(d.isShowing());
		// An empty message reuses and reshows the same ProgressDialog instead of creating a new
		// one.
		a.showProgressDialog("");
		assertSame(d, ShadowDialog.getLatestDialog());
		assertTrue(d.isShowing());
		a.showProgressDialog("Saving");
		assertEquals("Saving", shadowOf((ProgressDialog) d).getMessage().toString());

		a.toast("one");
		a.toast(R.string.OK);
		// Two toast calls record a single distinct Toast, so the activity reuses one toast and
		// swaps its text. The latest text comes from R.string.OK in Vietnamese.
		assertEquals(1, shadowOf(a.getApplication()).getShownToasts().stream().distinct().count());
		assertEquals("Đồng ý", ShadowToast.getTextOfLatestToast());

		// Every directory below is resolved against the parent of filesDir, the app's data root.
		// Only getFile goes into the files subdirectory.
		String data = a.getFilesDir().getParentFile().getAbsolutePath();
		assertEquals(data + "/sound", a.getSoundDir().getAbsolutePath());
		assertEquals(data + "/res", a.getResourceDir().getAbsolutePath());
		assertEquals(data + "/temp/x", a.getTempFile("x").getAbsolutePath());
		assertEquals(data + "/files/x", a.getFile("x").getAbsolutePath());
	}

	@Test
	public void renActivity() {
		Screen a = Robolectric.buildActivity(Screen.class).setup().get();
		SupportActivity s = a.getSupport();
		assertSame(a.findViewById(R.id.miClassic), a.label);
		// RenActivity wraps the content in a SlidingPanel. Its left layout starts with the menu
		// bar and is 300 dp wide, and the title bar defaults to "Quick Math".
		assertTrue(a.findViewById(R.id.sliding_panel) instanceof SlidingPanel);
		assertSame(s.getMenuBar(), s.getLeftLayout().getChildAt(0));
		assertEquals(Converter.DpToPx(a.getResources(), 300), s.getLeftLayout().getLayoutParams().width);
		assertEquals("Quick Math", s.getTitleBar().getTitleView().getText().toString());

		s.showActionBar(new TextView(a));
		assertTrue(s.isShowActionView());
		// The first back press closes the open action view and does not leave the activity.
		back(a);
		assertFalse(s.isShowActionView());

		s.openMenu(false);
		frames(a);
		assertFalse(s.isOpenMenu());
		// With the action view gone and the menu closed, back opens the menu rather than
		// finishing. A further press then asks whether to exit.
		back(a);
		assertTrue(s.isOpenMenu());
		assertFalse(a.isFinishing());
		back(a);
		Alert ask = (Alert) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to exit?", ask.getMessage().toString());
		// The Alert's OK button is looked up by the R.string.OK resource id, and clicking it
		// finishes the activity.
		ask.findViewById(R.string.OK).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void faults() {
		Fragments f = Robolectric.buildActivity(Fragments.class).setup().get();
		// The Robolectric test package reports versionCode 1.
		assertEquals(1, f.getVersionCode());
		f.showProgressDialog("Saving");
		assertEquals("Saving", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		Screen a = Robolectric.buildActivity(Screen.class).setup().get();
		a.getSupport().alert("one", null);
		// The support layer keeps a single Alert. After dismissal, a second alert call reshows
		// that same dialog with the new message.
		Alert d = (Alert) ShadowDialog.getLatestDialog();
		d.dismiss();
		a.getSupport().alert("two", null);
		assertTrue(d.isShowing());
		assertEquals("two", d.getMessage().toString());
		a.getSupport().showActionBar(new TextView(a));
		// Passing View.GONE hides the action view set just before.
		a.getSupport().showActionBar(View.GONE);
		assertFalse(a.getSupport().isShowActionView());

		// The default title size is 18 sp, converted to pixels under the hdpi qualifier and
		// compared with a 0.5 px tolerance.
		assertEquals(Converter.SpToPx(a.getResources(), 18), new TitleBar(a).getTitleView().getTextSize(), 0.5);
	}
}
