/*
 * Checks that extractDatabase puts the packaged database where open() finds it, by asserting that
 * the returned database is open, then closes the helper.
 */
package com.galrenex.quickmath.objects;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	@Test
	public void extractCopiesThePackagedDatabaseAndOpenOpensIt() throws Exception {
		DbHelper h = new DbHelper(RuntimeEnvironment.getApplication());
		h.extractDatabase();
		assertTrue(h.open().isOpen());
		h.close();
	}
}
