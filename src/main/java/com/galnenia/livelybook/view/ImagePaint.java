/*
 * Holds one page's zoom, pan and gesture state, and draws a frame with it. The first draw fits and
 * centres the frame. Every draw then re-derives the fit for the current view and frame and clamps
 * the zoom to it. Position is stored as ratios of the image, not pixels, so it survives a change
 * of zoom or view size.
 */
package com.galnenia.livelybook.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.galnenia.livelybook.util.Point;

/**
 * A page's zoom and position, and the drawing of a frame with them. The zoom is screen pixels per
 * image pixel and never goes below the fit that shows the whole frame. The move ratios are the
 * fractions of the image's width and height that sit at the view's centre, 0.5 when centred.
 */
public class ImagePaint {
	private float __zoom = 1;
	/**
	 * Stays 0 until getMinZoom runs, so until then setZoom only turns a negative zoom into 0.
	 */
	private float __minZoom = 0;
	private float __moveRatioX = 0.5f;
	private float __moveRatioY = 0.5f;
	/**
	 * Stored by getMinZoom. pointPosition divides by them, so it needs a draw or fit first.
	 */
	private int __imageWidth, __imageHeight;
	private boolean __init = true;
	/**
	 * The last finger and the two-finger spacing, kept between touch events for the gesture code.
	 */
	private Point __finger = new Point(0, 0);
	private float __distance;
	private Paint __paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * The first draw fits the whole frame, centred.
	 */
	public void draw(int viewWidth, int viewHeight, Bitmap image, Canvas canvas)	{
		if (__init)	{
			fit(viewWidth, viewHeight, image);
			endInit();
		}
		// Re-fitting on every draw means a smaller view or another frame never leaves the zoom
		// below the whole-frame fit.
		getMinZoom(viewWidth, viewHeight, image);
		setZoom(__zoom);

		float fWidth = image.getWidth() * __zoom;
		float fHeight = image.getHeight() * __zoom;
		// The ratio point of the image lands on the view's centre. For a 480 px wide view and a
		// 480 px frame at zoom 1 with ratio 0.5, the left edge is 240 - 240 = 0.
		float fLeft = viewWidth / 2f - __moveRatioX * fWidth;
		float fTop = viewHeight / 2f - __moveRatioY * fHeight;
		canvas.drawBitmap(image, null, new RectF(fLeft, fTop, fLeft + fWidth, fTop + fHeight), __paint);
	}

	public void fit(int viewWidth, int viewHeight, Bitmap image)	{
		// For a 1080 x 1920 view and a 480 x 640 frame the fit is min(2.25, 3.0) = 2.25, limited
		// by the width.
		__zoom = getMinZoom(viewWidth, viewHeight, image);
		__moveRatioX = 0.5f;
		__moveRatioY = 0.5f;
	}

	/**
	 * The zoom at which the whole frame fits the view, which becomes the lowest zoom allowed.
	 */
	public float getMinZoom(int viewWidth, int viewHeight, Bitmap image)	{
		__imageWidth = image.getWidth();
		__imageHeight = image.getHeight();
		__minZoom = Math.min((float)viewWidth / __imageWidth, (float)viewHeight / __imageHeight);
		return __minZoom;
	}

	public boolean isInit()	{
		return __init;
	}

	public void endInit()	{
		__init = false;
	}

	public void copyPosition(ImagePaint paint)	{
		// The minimum zoom is not copied; the next draw clamps the copied zoom to this page's own
		// fit.
		__zoom = paint.__zoom;
		__moveRatioX = paint.__moveRatioX;
		__moveRatioY = paint.__moveRatioY;
	}

	public float getZoom()	{
		return __zoom;
	}

	/**
	 * A zoom below the fit becomes the fit, so 0 shows the whole frame.
	 */
	public void setZoom(float zoom)	{
		__zoom = Math.max(zoom, __minZoom);
	}

	public void addZoom(float zoom)	{
		setZoom(__zoom + zoom);
	}

	public boolean isMinZoom()	{
		return __zoom <= __minZoom;
	}

	public float getMoveRatioX()	{
		return __moveRatioX;
	}

	public void setMoveRatioX(float moveRatioX)	{
		__moveRatioX = moveRatioX;
	}

	public float getMoveRatioY()	{
		return __moveRatioY;
	}

	public void setMoveRatioY(float moveRatioY)	{
		__moveRatioY = moveRatioY;
	}

	public Point getFinger()	{
		return __finger;
	}

	public void setFinger(float x, float y)	{
		// Builds a new Point, so a Point returned earlier by getFinger keeps the old coordinates.
		__finger = new Point(x, y);
	}

	public float getDistance()	{
		return __distance;
	}

	public void setDistance(float distance)	{
		__distance = distance;
	}

	public void setDistance(float x1, float y1, float x2, float y2)	{
		__distance = distanceBetween(x1, y1, x2, y2);
	}

	public float distanceBetween(float x1, float y1, float x2, float y2)	{
		return (float)Math.hypot(x2 - x1, y2 - y1);
	}

	/**
	 * The point of the image, as fractions of its width and height, that shows at (x, y) of the
	 * view.
	 */
	public Point pointPosition(float x, float y, int viewWidth, int viewHeight)	{
		// Offset from the view's centre, turned into image fractions. At zoom 1 with a 480 x 640
		// frame centred, x = 0 gives 0.5 + (-240 / 480) = 0.
		return new Point(__moveRatioX + (x - viewWidth / 2f) / (__imageWidth * __zoom),
				__moveRatioY + (y - viewHeight / 2f) / (__imageHeight * __zoom));
	}
}
