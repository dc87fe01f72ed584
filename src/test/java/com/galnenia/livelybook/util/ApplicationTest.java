/*
 * Checks computeSampleSize against the real byte limit, for a large frame and for a sample-book
 * frame.
 */
package com.galnenia.livelybook.util;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
	@Test
	public void aFramePastTheByteLimitIsDownsampledByPowersOfTwo()	{
		// 4000 x 3000 takes 48 MB; halved 12 MB; quartered 3 MB
		assertEquals(4, Application.computeSampleSize(bounds(4000, 3000), -1, Constants.MAX_BITMAP_BYTE));
		// 480 x 640 x 4 = 1,228,800 bytes, which is within the limit, so no downsampling.
		assertEquals(1, Application.computeSampleSize(bounds(480, 640), -1, Constants.MAX_BITMAP_BYTE));
	}

	/**
	 * Sets only the two bounds fields, which are all that computeSampleSize reads.
	 */
	private static BitmapFactory.Options bounds(int width, int height)	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return options;
	}
}
