/*
 * Exercises Converter, BaseCollection, Bundle and RunTask under Robolectric at hdpi density.
 * Expected values are worked out from the inputs, so a change in a rounding, format or ordering
 * rule shows up as a failure.
 */
package com.elrilio;

import static android.R.attr.state_enabled;
import static android.R.attr.state_pressed;
import static android.R.attr.state_selected;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.Parcel;

import com.elrilio.events.CallbackEventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class AndroidCoreTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void converter() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// At hdpi the scale is 1.5, so 10 dp and 10 sp both come to 15 px and each margin side is
		// scaled the same way.
		assertEquals(15, Converter.DpToPx(res, 10));
		assertEquals(15, Converter.SpToPx(res, 10));
		assertEquals(new Margin(3, 6, 9, 12), Converter.DpToPx(res, new Margin(2, 4, 6, 8)));
		// 3725000 ms is 1 h 2 min 5 s; 65000 ms, under an hour, drops the hour field.
		assertEquals("01:02:05", Converter.milliSecondsToTimer(3725000));
		assertEquals("01:05", Converter.milliSecondsToTimer(65000));
		// 200 days plus 12 hours is noon on 20 July 1970 in UTC, so any zone within 12 hours still
		// gives July.
		assertEquals("1970-07", Converter.toDateTime("yyyy-MM", Locale.US, 200L * 86400000 + 43200000));
		assertEquals("999", Converter.byteToString(999));
		// 1536 bytes, 1.5 KB, is expected as 1KB; 5368709120 is 5 times 1024 cubed, so 5,120MB
		// with a grouping comma.
		assertEquals("1KB", Converter.byteToString(1536));
		assertEquals("5,120MB", Converter.byteToString(5368709120L));

		Bitmap bmp = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		bmp.setPixel(0, 0, Color.RED);
		bmp.setPixel(1, 0, Color.BLUE);
		// A red and blue pixel pair must survive the string round trip, and a horizontal flip puts
		// blue first.
		Bitmap back = Converter.toBitmap(Converter.toString(bmp));
		assertEquals(Color.RED, back.getPixel(0, 0));
		assertEquals(Color.BLUE, back.getPixel(1, 0));
		assertEquals(Color.BLUE, Converter.flipHorizontal(bmp).getPixel(0, 0));
		Bitmap tall = Bitmap.createBitmap(1, 2, Bitmap.Config.ARGB_8888);
		tall.setPixel(0, 0, Color.RED);
		assertEquals(Color.RED, Converter.flipVertical(new BitmapDrawable(res, tall)).getPixel(0, 1));
		assertEquals(Color.GREEN, Converter.toBitmap(Converter.toString(new ColorDrawable(Color.GREEN))).getPixel(24, 24));
		assertEquals(4, Converter.toBitmap(Converter.toString(bmp), 4, 3).getWidth());

		int[][] states = { {}, { state_enabled }, { state_enabled, state_pressed }, { state_enabled, state_selected } };
		// The arguments map, in order, to enabled, pressed, selected and the empty state list:
		// green, blue, yellow, red.
		ColorStateList csl = Converter.toColorStateList(Color.GREEN, Color.BLUE, Color.YELLOW, Color.RED);
		int[] want = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		for (int i = 0; i < 4; i++)
			assertEquals(want[i], csl.getColorForState(states[i], 0));
		int[] ids = { android.R.color.black, android.R.color.white, android.R.color.holo_blue_dark, android.R.color.holo_red_dark };
		for (int i = 0; i < 4; i++)
			want[i] = res.getColor(ids[i]);
		// Both builders must follow the same state order, from colours and from colour resource
		// ids.
		for (StateListDrawable sld : new StateListDrawable[] { Converter.toStateListDrawable(want), Converter.toStateListDrawable(res, ids) })
			for (int i = 0; i < 4; i++) {
				sld.setState(states[i]);
				assertEquals(want[i], ((ColorDrawable) sld.getCurrent()).getColor());
			}
		BitmapDrawable bd = new BitmapDrawable(res, bmp);
		for (StateListDrawable sld : new StateListDrawable[] { Converter.flipHorizontal(res, bd, bd, bd), Converter.flipVertical(res, bd, bd, bd) }) {
			sld.setState(states[1]);
			// With only the enabled state, the flipped drawables are expected without a colour
			// filter.
			assertNull(sld.getCurrent().getColorFilter());
		}

		assertEquals("XIV", Converter.toRoman(14));
		assertEquals("MMXXIV", Converter.toRoman(2024));
		// Covers each subtractive pair: 19 needs IX, 40 XL, 90 XC, 99 XCIX, and 1994 needs CM, XC
		// and IV.
		assertEquals("XIX XL XC XCIX MCMXCIV", Converter.toRoman(19) + " " + Converter.toRoman(40) + " " + Converter.toRoman(90)
				+ " " + Converter.toRoman(99) + " " + Converter.toRoman(1994));
		assertEquals(42, Converter.ConvertTo(int.class, "42"));
		// An unparsable value gives null rather than an exception.
		assertNull(Converter.ConvertTo(Integer.class, "x"));
	}

	public static class Margins extends BaseCollection<Margin> {
		private static final long serialVersionUID = 1L;
	}

	@Test
	public void collectionVetoesAddsAndRoundTripsThroughJson() throws Exception {
		Margins c = new Margins();
		final int[] added = new int[1];
		c.addOnCollectionListener(new BaseCollection.CollectionListener<Margin>() {
			public boolean onAdding(BaseCollection<Margin> col, Object... items) {
				return ((Margin) items[0]).Left >= 0;
			}

			public void onAdded(BaseCollection<Margin> col, Object... items) {
				added[0] += items.length;
			}

			public boolean onRemoving(BaseCollection<Margin> col, Object... items) {
				return false;
			}

			public void onRemoved(BaseCollection<Margin> col, Object... items) {
			}
		});
		// onAdding checks only the first item, so this lone negative margin is refused while the
		// next call adds both margins.
		c.add(new Margin(-1));
		c.add(new Margin(1, 2, 3, 4), new Margin(5));
		// onRemoving returns false, so the removal is vetoed and the size stays 2.
		c.remove(0);
		assertEquals(2, c.size());
		assertEquals(2, added[0]);
		// Index 2 is past the end, so the given default instance itself comes back.
		assertSame(Margin.Empty, c.get(2, Margin.Empty));
		Margins back = new Margins();
		back.fromJSON(c.toJSONArray());
		assertEquals(c, back);
		assertEquals(new Margin(1, 2, 3, 4), Margin.parse(c.get(0).toString()));
	}

	@Test
	public void bundleParcelsThroughItsCreatorWithBoxedArrays() {
		// Boxed Integer and Character arrays are expected back as primitive int and char arrays
		// after parcelling.
		Bundle b = new Bundle().put("i", new Integer[] { 1, 2 }).put("c", new Character[] { 'a' }).put("s", "x").put("n", 5);
		Parcel p = Parcel.obtain();
		p.writeParcelable(b, 0);
		p.setDataPosition(0);
		Bundle back = p.readParcelable(Bundle.class.getClassLoader());
		assertArrayEquals(new int[] { 1, 2 }, back.getIntArray("i"));
		assertArrayEquals(new char[] { 'a' }, back.getCharArray("c"));
		assertEquals("x", back.getString("s"));
		assertEquals(5, back.getInt("n"));
	}

	static class Twice extends RunTask<Integer, String> {
		@Override
		protected String onRun(Integer... p) {
			if (p[0] < 0)
				throw new IllegalArgumentException("negative");
			return String.valueOf(p[0] * 2);
		}
	}

	@Test
	public void runTaskRecoversAfterAnErrorBlockingAndWithCallback() throws Exception {
		Twice t = new Twice();
		try {
			// Without a callback, execute returns or throws directly, so onRun's exception reaches
			// the caller.
			t.execute(-1);
			fail();
		} catch (IllegalArgumentException e) {
		}
		// The same task must run again after the failure.
		assertEquals("8", t.execute(4));
		shadowOf(Looper.getMainLooper()).idle();

		// Runs doInBackground at once; onPostExecute waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		final List<String> got = new ArrayList<String>();
		CallbackEventHandler<String> cb = new CallbackEventHandler<String>() {
			public void onError(Object sender, Exception ex) {
				got.add("error " + ex.getMessage());
			}

			public void onCompleted(Object sender, String result) {
				got.add(result);
			}

			public void onCanceled(Object sender) {
				got.add("canceled");
			}
		};
		t.execute(cb, -1);
		// onPostExecute waits for the main looper, so no callback has fired yet.
		assertTrue(got.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		t.execute(cb, 5);
		shadowOf(Looper.getMainLooper()).idle();
		// Errors reach onError with the exception's message and results reach onCompleted, in call
		// order.
		assertEquals("[error negative, 10]", got.toString());

		// With a default value, a failing run returns the default instead of throwing.
		assertEquals("def", t.execute("def", -1));
		assertEquals("6", t.execute("def", 3));
	}
}
