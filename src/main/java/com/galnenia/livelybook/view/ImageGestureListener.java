/*
 * Returns true from onDown so that the detector keeps sending the touch; every other callback
 * keeps the default listener's behaviour.
 */
package com.galnenia.livelybook.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The page's gesture listener. It claims each touch at its start, so that the view is sent the
 * rest of it: the drag, the pinch and the taps of a double tap.
 */
public class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
	@Override
	public boolean onDown(MotionEvent e)	{
		return true;
	}
}
