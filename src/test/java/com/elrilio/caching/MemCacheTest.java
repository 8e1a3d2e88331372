/*
 * Checks MemCache eviction with a capacity of 10, where each value's size is its length. The
 * overridden hooks log every removal, every oversize rejection and every result of create, and the
 * final assertion fixes their exact order.
 */
package com.elrilio.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemCacheTest {

	@Test
	public void evictsLeastRecentlyUsedWithinItsSize() {
		final ArrayList<String> log = new ArrayList<String>();
		MemCache<String, String> c = new MemCache<String, String>(10) {
			protected void entryRemoved(boolean evicted, String key, String oldValue, String newValue) {
				log.add((evicted ? "evict " : "drop ") + key + "=" + oldValue + ">" + newValue);
			}

			protected void onOutOfSize(String key, String obj) {
				log.add("big " + key);
			}

			protected String create(String key) {
				return key.startsWith("new") ? "nn" : null;
			}

			public int sizeOf(String key, String value) {
				return value.length();
			}
		};
		c.put("a", "aaaa");
		c.put("b", "bbbb");
		assertEquals("aaaa", c.get("a"));
		// a(4)+b(4)=8; reading a made b least recently used, so adding c(4) gives 12 > 10 and
		// evicts b.
		c.put("c", "cccc");
		assertNull(c.get("b"));
		c.put("a", "A");
		// Eleven characters exceed the whole capacity, so x goes to onOutOfSize and is never
		// stored.
		c.put("x", "xxxxxxxxxxx");
		assertEquals("nn", c.get("new"));
		// A(1)+c(4)+nn(2) created for "new" = 7.
		assertEquals(7, c.getSize());
		assertEquals("A", c.remove("a"));
		c.clear();
		assertEquals(0, c.getSize());
		assertEquals(Arrays.asList("evict b=bbbb>null", "drop a=aaaa>A", "big x", "drop a=A>null", "evict c=cccc>null",
				"evict new=nn>null"), log);
	}
}
