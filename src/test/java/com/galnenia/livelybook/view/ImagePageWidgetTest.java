/*
 * Checks the page view's gestures on the sample book's first page by dispatching synthetic touches
 * to the root view and measuring the drawn frame. The frame's height comes from counting non-black
 * pixels down the middle column, and its position from the first non-black pixel.
 */
package com.galnenia.livelybook.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.galnenia.livelybook.main.LivelyBookHost;
import com.galnenia.livelybook.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePageWidgetTest {
	// the sample book's frames are 480 x 640
	private View __page;
	private float __fit;
	/**
	 * Event times only grow, each touch 100 ms after the last, so the gesture detector sees a
	 * plausible timeline.
	 */
	private long __time;

	@Before
	public void startOnTheFirstPage()	{
		__page = LivelyBookHost.start().get().findViewById(R.id.main_view);
		// The whole-frame fit for this page size; the frame's drawn height at the fit is 640 times
		// this.
		__fit = Math.min(__page.getWidth() / 480f, __page.getHeight() / 640f);
		// The first draw is what fits the frame, so measurements start from the fit.
		LivelyBookHost.draw(__page);
	}

	@Test
	public void theFirstDrawFitsAndADragMovesTheImageWithTheFinger()	{
		assertEquals(640 * __fit, imageHeight(), 2);
		int iLeft = edge(true), iTop = edge(false);
		// A 30 x 40 drag must move the left and top edges by the same amounts.
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_MOVE, 130, 240);
		touch(MotionEvent.ACTION_UP, 130, 240);
		assertEquals(iLeft + 30, edge(true), 1);
		assertEquals(iTop + 40, edge(false), 1);
	}

	@Test
	public void addZoomAndAPinchZoomByFiveToTheRelativeChangeInFingerDistance()	{
		((ImagePageWidget)__page).addZoom(0.05f);
		// addZoom adds to the zoom, so the height grows by 640 x 0.05 = 32 px.
		assertEquals(640 * (__fit + 0.05), imageHeight(), 2);
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		pinch(MotionEvent.ACTION_POINTER_2_DOWN, 200);
		pinch(MotionEvent.ACTION_MOVE, 195);
		// Spacing goes from 200 to 195, a relative change of -0.025, so the zoom is scaled by
		// 5^-0.025, about 0.961.
		assertEquals(640 * (__fit + 0.05) * Math.pow(5, -0.025), imageHeight(), 2);
	}

	@Test
	public void aDoubleTapInTheMiddleTogglesBetweenTheFitAndOneToOne()	{
		float fMiddle = __page.getHeight() / 2f;
		// A double tap a tenth of the way down does not toggle, so the frame stays at the fit.
		doubleTap(__page.getHeight() / 10f);
		assertEquals(640 * __fit, imageHeight(), 2);
		doubleTap(fMiddle);
		// At 1:1 the frame is taller than the page, so every row of the middle column is frame.
		assertEquals(__page.getHeight(), imageHeight());
		doubleTap(fMiddle);
		assertEquals(640 * __fit, imageHeight(), 2);

		// at 1:1 the 640 px high frame overflows the page; a drag of 200 px brings its top in
		doubleTap(fMiddle);
		touch(MotionEvent.ACTION_DOWN, 160, 100);
		touch(MotionEvent.ACTION_MOVE, 160, 300);
		// At 1:1 the centred frame's top is 320 px above the middle; a 200 px drag down brings it
		// to middle - 120.
		assertEquals(fMiddle - 320 + 200, edge(false), 1);
	}

	private void touch(int action, float x, float y)	{
		MotionEvent event = MotionEvent.obtain(0, __time += 100, action, x, y, 0);
		// Sent to the root view so that the event reaches the page by normal dispatch.
		__page.getRootView().dispatchTouchEvent(event);
		event.recycle();
	}

	private void doubleTap(float y)	{
		// The one-second gap keeps this tap pair from joining the previous taps.
		__time += 1000;
		touch(MotionEvent.ACTION_DOWN, 160, y);
		touch(MotionEvent.ACTION_UP, 160, y);
		touch(MotionEvent.ACTION_DOWN, 160, y);
		touch(MotionEvent.ACTION_UP, 160, y);
	}

	/**
	 * Two fingers on a row, the second the given distance right of the first at (100, 200).
	 */
	private void pinch(int action, float distance)	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++)	{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 + i * distance;
			coords[i].y = 200;
		}
		// Two pointers with no meta state, unit precision and default device, source and flags.
		MotionEvent event = MotionEvent.obtain(0, __time += 100, action, 2, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
		__page.getRootView().dispatchTouchEvent(event);
		event.recycle();
	}

	private int imageHeight()	{
		Bitmap screen = LivelyBookHost.draw(__page);
		int iRows = 0;
		// Counts rows in the middle column that are not black, so it assumes a black background
		// and frames with no black in that column.
		for (int y = 0; y < screen.getHeight(); y++)
			if ((screen.getPixel(screen.getWidth() / 2, y) & 0xFFFFFF) != 0)
				iRows++;
		return iRows;
	}

	/**
	 * The first column (or row) of the image along the page's middle row (or column).
	 */
	private int edge(boolean left)	{
		Bitmap screen = LivelyBookHost.draw(__page);
		int iLength = left ? screen.getWidth() : screen.getHeight();
		for (int i = 0; i < iLength; i++)	{
			int iPixel = left ? screen.getPixel(i, screen.getHeight() / 2) : screen.getPixel(screen.getWidth() / 2, i);
			if ((iPixel & 0xFFFFFF) != 0)
				return i;
		}
		// -1 when the line holds no frame pixel at all.
		return -1;
	}
}
