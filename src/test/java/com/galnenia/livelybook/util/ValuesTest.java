/*
 * Checks the two small value types: how RGBColor truncates each component and compares, and how
 * Point compares.
 */
package com.galnenia.livelybook.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValuesTest {
	@Test
	public void anRGBColorKeepsEightBitsAComponentAndDropsAlpha()	{
		// Each component keeps its low 8 bits: 300 becomes 44, 256 becomes 0, -1 becomes 255.
		RGBColor color = new RGBColor(300, 256, -1);
		assertEquals(44, color.__red);
		assertEquals(0, color.__green);
		assertEquals(255, color.__blue);

		// The int constructor drops alpha and splits the rest into bytes, and getIntValue rebuilds
		// it without alpha.
		RGBColor read = new RGBColor(0xFF102030);
		assertEquals(16, read.__red);
		assertEquals(32, read.__green);
		assertEquals(48, read.__blue);
		assertEquals(0x102030, read.getIntValue());
		assertEquals(new RGBColor(16, 32, 48), read);
		// Equal colours must also hash alike.
		assertEquals(new RGBColor(16, 32, 48).hashCode(), read.hashCode());
		assertNotEquals(new RGBColor(16, 32, 49), read);
	}

	@Test
	public void pointsAreEqualOnlyAtTheSameCoordinates()	{
		Point point = new Point(1.5f, 2f);
		assertTrue(point.equals(new Point(1.5f, 2f)));
		assertFalse(point.equals(new Point(1.5f, 2.5f)));
		assertFalse(point.equals(new Point(2f, 2f)));
		// an overload, so Object's equals still compares identity
		assertFalse(point.equals((Object)new Point(1.5f, 2f)));
	}
}
