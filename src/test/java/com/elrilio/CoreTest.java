/*
 * These tests cover the core helpers. LZF is checked by compressing a buffer and decompressing it
 * back to the same bytes. JSON getters are checked for the fallbacks they return. The rest covers
 * randomRange exclusions, DateTime day arithmetic, ArrayHelper empty checks, ImageAndText index
 * mapping, and the cancel flag and the no-op handler in the event types.
 */
package com.elrilio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrilio.app.DateTime;
import com.elrilio.events.ChangingEventArgs;
import com.elrilio.events.EventArgs;
import com.elrilio.events.EventHandler;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;

public class CoreTest {

	@Test
	public void lzfRoundTripsLongBackReferencesAndHighBytes() {
		byte[] in = new byte[3000];
		Random r = new Random(1);
		for (int i = 0; i < in.length; i++)
			in[i] = i < 200 ? (byte) (128 + r.nextInt(128)) : in[i - 200];
		byte[] packed = new byte[in.length * 2];
		LZF lzf = new LZF();
		int n = lzf.Compress(in, in.length, packed, packed.length);
		// Only the first 200 bytes lack an earlier match. The bound of 400 therefore means the
		// repeated 2800 bytes must shrink to a small number of back-reference tokens.
		assertTrue(n > 0 && n < 400);
		byte[] out = new byte[in.length];
		assertEquals(in.length, lzf.Decompress(packed, n, out, out.length));
		assertArrayEquals(in, out);
	}

	@Test
	public void jsonGettersFallBackAndFromArrayTakesTheIndexedObject() throws Exception {
		JSON j = new JSON("{\"s\":\"x\",\"n\":3,\"d\":1.5,\"b\":true,\"o\":{\"k\":1},\"a\":[1]}");
		assertEquals("x", j.get("s", "def"));
		assertEquals("def", j.get("none", "def"));
		assertEquals(3, j.get("n", 0));
		// Key "s" holds a string, so the int getter returns the default 7 rather than failing.
		assertEquals(7, j.get("s", 7));
		assertEquals(1.5, j.get("d", 0.0), 0);
		assertEquals(2f, j.get("none", 2f), 0);
		assertTrue(j.get("b", false));
		assertEquals(1, j.get("o", (JSON) null).get("k", 0));
		assertEquals(1, j.get("a", (JSONArray) null).length());
		assertSame(j, JSON.from(j));
		JSONArray arr = new JSONArray("[{\"k\":1},{\"k\":2}]");
		assertEquals(2, JSON.from(arr, 1).get("k", 0));
		assertEquals(1, JSON.from(arr).get("k", 0));
		// Index 5 is past the end of a two-element array, so the result is an empty JSON object,
		// not null.
		assertEquals(0, JSON.from(arr, 5).length());
	}

	@Test
	public void randomRangeSkipsExcludedValues() {
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 500; i++)
			seen.add(RandomHelper.randomRange(3, 8, 5, 6));
		// With range 3..8 and 5 and 6 excluded, 500 draws are expected to produce exactly {3, 4,
		// 7}. The test therefore treats 8 as an exclusive upper bound and the excluded values as
		// never returned.
		assertEquals(new HashSet<Integer>(Arrays.asList(3, 4, 7)), seen);
	}

	@Test
	public void smallHelpers() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2023, Calendar.JANUARY, 31, 12, 0);
		DateTime d = new DateTime(cal.getTimeInMillis());
		// addDays changes this instance and returns it, so chained calls keep the same object.
		// January 31 plus one day rolls over to February 1.
		assertSame(d, d.addDays(1));
		cal.setTime(d);
		assertEquals(Calendar.FEBRUARY, cal.get(Calendar.MONTH));
		assertEquals(1, cal.get(Calendar.DATE));

		assertTrue(ArrayHelper.isNullOrEmpty((int[]) null));
		assertTrue(ArrayHelper.isNullOrEmpty(new String[0]));
		assertFalse(ArrayHelper.isNullOrEmpty(new double[] { 1 }));

		for (ImageAndText v : ImageAndText.values())
			assertEquals(v, ImageAndText.valueOf(ImageAndText.indexOf(v)));
		// Index 9 is not mapped to any value, so valueOf falls back to ImageAboveText.
		assertEquals(ImageAndText.ImageAboveText, ImageAndText.valueOf(9));

		assertTrue(new ChangingEventArgs(false).setCanceled(true).IsCanceled());
		// The shared Empty handler must accept a call without throwing.
		EventHandler.Empty.Call(this, EventArgs.Empty);
	}
}
