/*
 * Checks that a four-part version prints with dots, returns its parts as ints and compares part by
 * part as numbers, from left to right.
 */
package pl.com.galnolix.appversioncontrol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TAppVersionFactoryTest {

	@Test
	void versionsComparePartByPartAsNumbers() {
		IAppVersion v = TAppVersionFactory.createAppVersion(7, 6, 62, 136);
		assertEquals("7.6.62.136", v.toStringFormatted());
		assertArrayEquals(new int[] { 7, 6, 62, 136 }, v.asIntTab());
		assertEquals(0, v.compareTo(TAppVersionFactory.createAppVersion(7, 6, 62, 136)));
		assertTrue(v.compareTo(TAppVersionFactory.createAppVersion(7, 6, 62, 137)) < 0);
		// 62 against 9 decides before the last part is reached, so 999 doesn't matter.
		assertTrue(v.compareTo(TAppVersionFactory.createAppVersion(7, 6, 9, 999)) > 0, "62 > 9, not as text");
		// The first part outranks all the rest.
		assertTrue(v.compareTo(TAppVersionFactory.createAppVersion(8, 0, 0, 0)) < 0);
	}
}
