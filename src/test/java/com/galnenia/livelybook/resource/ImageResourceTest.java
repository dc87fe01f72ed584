/*
 * Checks ImageResource against the sample book in the assets: page count, publish id, each page's
 * audio name and frame count, full-size decoding with a 1 x 1 placeholder for a frame that cannot
 * load, the bounds checks for good and bad indexes, and ImageInfo's path list.
 */
package com.galnenia.livelybook.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galnenia.livelybook.util.Application;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageResourceTest {
	private ImageResource __book;

	@Before
	public void openTheSampleBook()	{
		// as LivelyBookActivity.onCreate does
		Application.context = RuntimeEnvironment.getApplication();
		// Instance needs Application.context, which is set just before.
		__book = ImageResource.Instance();
	}

	@Test
	public void theBookHoldsItsAnimationsInDocumentOrder()	{
		assertEquals(3, __book.imageCount());
		assertEquals("1001", Application.getPublishId());
		assertEquals("tone.wav", __book.getAudioName(0));
		// A page without audio gives an empty name, not null.
		assertEquals("", __book.getAudioName(1));
		assertEquals("tone.wav", __book.getAudioName(2));
		assertEquals(2, __book.getImages(0).size());
		assertEquals(3, __book.getImages(1).size());
		assertEquals(2, __book.getImages(2).size());
	}

	@Test
	public void framesDecodeWholeAndOneThatCannotLoadIsAPlaceholder()	{
		// The third frame of the second page. At 480 x 640 it is under the byte limit, so it is
		// decoded at full size.
		Bitmap frame = __book.getImage(1, 2);
		assertEquals(480, frame.getWidth());
		assertEquals(640, frame.getHeight());
		// Page 3 does not exist, so a 1 x 1 bitmap stands in for the frame.
		Bitmap missing = __book.getImage(3, 0);
		assertEquals(1, missing.getWidth());
		assertEquals(1, missing.getHeight());
	}

	@Test
	public void indexesAreAnsweredForGoodAndBadValues()	{
		// Audio names and the boolean checks answer bad indexes quietly. getImages throws for them
		// instead.
		assertEquals("", __book.getAudioName(-1));
		assertEquals("", __book.getAudioName(3));
		assertFalse(__book.canShow(-1));
		assertTrue(__book.canShow(2));
		assertFalse(__book.canShow(3));
		assertTrue(__book.canFlip(0, 2));
		// canFlip accepts 0 to 2 but refuses 2 to 1 and 0 to -1.
		assertFalse(__book.canFlip(2, 1));
		assertFalse(__book.canFlip(0, -1));
		assertFalse(__book.isEffective(-1));
		assertTrue(__book.isEffective(0));
		assertFalse(__book.isEffective(3));
		assertThrows(IndexOutOfBoundsException.class, () -> __book.getImages(3));
	}

	@Test
	public void anImageInfoGivesAnEmptyPathPastItsEnd()	{
		ImageInfo info = new ImageInfo();
		ArrayList<String> images = new ArrayList<String>();
		// The list is shared, not copied: addImage grows the caller's list.
		info.setImageFile(images);
		info.addImage("page.png");
		assertEquals(1, images.size());
		assertEquals("page.png", info.getImage(0));
		// One past the end gives an empty path, but a negative index throws.
		assertEquals("", info.getImage(1));
		assertThrows(IndexOutOfBoundsException.class, () -> info.getImage(-1));
	}
}
