/*
 * Shows an animated picture by cycling through a list of frame bitmaps every 400 ms, and lets the
 * user pan with one finger, pinch-zoom with two, or double-tap to toggle zoom. A background thread
 * advances __currentIndex and __mainImage, setBitmaps swaps in a new frame list, and onDraw
 * renders the current frame; all three touch that shared frame state only while holding
 * __bitmapLock. onDraw does nothing until setBitmaps has supplied at least one frame. Touch,
 * gesture and zoom calls set __drawState, and onDraw uses it to pick a drawing path. Each path
 * paints through __mainPaint into the offscreen buffer __mainBitmap, which is sized to the view,
 * then copies that buffer to the screen.
 */
package com.galnenia.livelybook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zennevia.R;
import com.galnenia.livelybook.resource.ImageResource;
import com.galnenia.livelybook.util.Application;
import com.galnenia.livelybook.util.MagazineConfig;
import com.galnenia.livelybook.util.Point;

import java.io.IOException;
import java.util.ArrayList;

public class ImagePageWidget extends View {
	/**
	 * Opaque black, filled behind every frame so uncovered areas of the view are not left with
	 * stale pixels.
	 */
	private final int	MAIN_PAGE_BACKGROUND	= 0xff000000;
	private final int	BACK_PAGE_BACKGROUND	= 0xff000000;

	/**
	 * Zero until the first onSizeChanged calls initRect; the offscreen buffer is allocated at
	 * exactly this size.
	 */
	private int			__viewWidth, __viewHeight;
	private DrawState	__drawState;										// Draw
																			// State

	private ArrayList<Bitmap> __bitmaps;
	/**
	 * Frame currently on screen; written by setBitmaps and the cycling thread under __bitmapLock,
	 * read by onDraw under the same lock.
	 */
	private Bitmap		__mainImage;
	private int			__currentIndex;
	private Paint		__paint = new Paint();
	private ImagePaint	__mainPaint = new ImagePaint();					// main
																			// page
																			// paint
	private ImagePaint	__initPaint = new ImagePaint();					// init
																			// paint
	private Bitmap		__mainBitmap;
	private int			__imageIndex;
	/**
	 * Set by refresh and moveTo, cleared by drawMainBitmap once it has reloaded the page image.
	 */
	private boolean		__needUpdateMain;
	private boolean		__isResize;
	private boolean		__isAutoFlipping;
	private boolean		__mainCompleted;
	private int			__pageStep;
	private Object __bitmapLock=new Object();
	/**
	 * Started in init and interrupted in onDetachedFromWindow; an interrupt during its sleep makes
	 * it return.
	 */
	private Thread		__replaceThread;

	public ImagePageWidget(Context context) {
		super(context);
		init();
	}

	public ImagePageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImagePageWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * DRAW_HAND_SCALE makes the next onDraw repaint through __mainPaint once and then drop back to
	 * DRAW_STATIC.
	 */
	public void addZoom(float zoom) {
		__mainPaint.addZoom(zoom);
		__drawState = DrawState.DRAW_HAND_SCALE;
		postInvalidate();
	}
	
	
	/**
	 * Recycles every bitmap of the old list, then adopts the caller's list as is and restarts at
	 * frame 0. Holding the lock keeps the cycling thread and onDraw from seeing a half-swapped
	 * list. A null or empty list throws at bitmaps.get(0).
	 */
	public void setBitmaps(ArrayList<Bitmap> bitmaps){
		synchronized (__bitmapLock){
			if(__bitmaps!=null&&__bitmaps.size()>0){
				for(int i=0;i<__bitmaps.size();i++){
					__bitmaps.get(i).recycle();
				}
				__bitmaps.clear();
			}
			
			__bitmaps=bitmaps;
			__currentIndex=0;
			__mainImage=bitmaps.get(__currentIndex);
			
			postInvalidate();
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Records the new size first, so the next draw allocates a buffer that matches the view.
		initRect(w, h);
		__drawState = DrawState.DRAW_STATIC;
		__isResize = true;
		refresh();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDetachedFromWindow() {
		__replaceThread.interrupt();
		super.onDetachedFromWindow();
	}

	private void init() {
		__imageIndex = MagazineConfig.getImageIndex();
		checkImageIndex();

		__drawState = DrawState.DRAW_STATIC;
		__isAutoFlipping = false;

		__mainBitmap = null;
		__needUpdateMain = true;

		__paint.setAntiAlias(true);
		__paint.setLinearText(true);
		__paint.setFakeBoldText(true);
		__paint.setFilterBitmap(true);

		__mainPaint = new ImagePaint();
		__initPaint = new ImagePaint();
		__isResize = false;
		__mainCompleted = true;
		__gesture = new GestureDetector(new ImageGestureListener());
		__gesture.setOnDoubleTapListener(__doubleTap);
		
		// cycles through the frame bitmaps every 400 ms until the view is detached
		__replaceThread = new Thread() {
	    	@Override
	    	public void run() {
		    		while (true) {
		    			try{
		    				Thread.sleep(400);
		    			}catch(Exception ex){
		    				return;
		    			}
		    			// Checked without the lock so that no lock is taken while there are no
		    			// frames, then checked again inside the lock because setBitmaps may have
		    			// swapped the list in between. Finding an empty list ends the thread for
		    			// good.
		    			if (__bitmaps != null) {
							synchronized (__bitmapLock) {
								if ( __bitmaps==null || __bitmaps.size() == 0 ){
									return;
								}
								
								// Wraps around the list; with 3 frames the index goes 0, 1, 2, 0
								// and so on.
								__currentIndex = ( ++__currentIndex ) % __bitmaps.size();
								__mainImage = __bitmaps.get(__currentIndex);
								// A recycled frame is skipped rather than invalidated; onDraw has
								// the same guard.
								if(__mainImage.isRecycled()==false){
									postInvalidate();
								}
							}
		    			}
		    		}
	    	}
	    };
	    
	    __replaceThread.start();
	}

	public void initRect(int width, int height) {
		__viewWidth = width;
		__viewHeight = height;
	}

	public float ViewWidth() {
		return __viewWidth;
	}

	public float ViewHeight() {
		return __viewHeight;
	}

	public int ImageCount() {
		return ImageResource.Instance().imageCount();
	}
	
	/**
	 * Only stops the flip sound; the frame bitmaps stay as they are.
	 */
	public void freeBitmaps(){
		stopFlipAudio();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn, not even the background, until a live frame exists.
		if(__mainImage==null || __mainImage.isRecycled()){
			return;
		}

		canvas.drawColor(MAIN_PAGE_BACKGROUND);
		super.onDraw(canvas);
		
		// Held for the whole draw so that setBitmaps cannot recycle the frame while it is being
		// painted.
		synchronized (__bitmapLock) {
			
			if (__drawState == DrawState.DRAW_STATIC || __drawState==DrawState.DRAW_START_MOVE
				|| __drawState==DrawState.DRAW_START_SCALE) {
				drawStatic(canvas);
			} else if (__drawState == DrawState.DRAW_MOVING || __drawState==DrawState.DRAW_SCALING
				|| __drawState==DrawState.DRAW_HAND_SCALE) {
				Canvas pageCanvas = new Canvas(__mainBitmap);
				pageCanvas.drawColor(MAIN_PAGE_BACKGROUND);
				__mainPaint.draw(__viewWidth, __viewHeight, __mainImage,
						pageCanvas);
				
				canvas.drawBitmap(__mainBitmap, 0, 0, __paint);
				// A hand-triggered zoom is a one-shot redraw; later frames go back through
				// drawStatic.
				if (__drawState == DrawState.DRAW_HAND_SCALE)
					__drawState = DrawState.DRAW_STATIC;
			}
		}
		
	}
	
	private void drawStatic(Canvas canvas) {
		if (__mainBitmap != null) {
			if (__mainBitmap.getWidth() != __viewWidth
					|| __mainBitmap.getHeight() != __viewHeight || __mainBitmap.isRecycled())
				__mainBitmap = null;
		}
		// RGB_565 has no alpha channel and uses two bytes per pixel, which is enough because the
		// background is opaque.
		if (__mainBitmap == null)
			__mainBitmap = Bitmap.createBitmap(__viewWidth, __viewHeight,
					Bitmap.Config.RGB_565);
		Canvas pageCanvas = new Canvas(__mainBitmap);
		pageCanvas.drawColor(MAIN_PAGE_BACKGROUND);
		__mainPaint.draw(__viewWidth, __viewHeight, __mainImage, pageCanvas);
		canvas.drawBitmap(__mainBitmap, 0, 0, __paint);
	}
	
	/**
	 * Reloads the page image from ImageResource at __imageIndex, recycling the old one first. The
	 * init branch fits the image to the view and ends init. The other branch copies the position
	 * from __initPaint unless a resize is pending, then calls getMinZoom. Both branches clear
	 * __needUpdateMain.
	 */
	private void drawMainBitmap(){
		if (__needUpdateMain || __mainImage==null || __mainImage.isRecycled()) {
			if (__mainBitmap != null) {
				if (__mainBitmap.getWidth() != __viewWidth
						|| __mainBitmap.getHeight() != __viewHeight || __mainBitmap.isRecycled())
					__mainBitmap = null;
			}
			if (__mainBitmap == null)
				__mainBitmap = Bitmap.createBitmap(__viewWidth, __viewHeight,
						Bitmap.Config.RGB_565);
			Canvas pageCanvas;
			if (__mainPaint.isInit()) {
				// fit init transaction
				if(__mainImage!=null && __mainImage.isRecycled()==false)
					__mainImage.recycle();
				__mainImage = ImageResource.Instance().getImage(__imageIndex,0);
				pageCanvas = new Canvas(__mainBitmap);
				__mainPaint.fit(__viewWidth, __viewHeight, __mainImage);
				__mainPaint.endInit();
				pageCanvas.drawColor(MAIN_PAGE_BACKGROUND);
				__mainPaint.draw(__viewWidth, __viewHeight, __mainImage,
						pageCanvas);

				__needUpdateMain = false;
				if (__isResize)
					__isResize = false;
			} else {
				if(__mainImage!=null && __mainImage.isRecycled()==false)
					__mainImage.recycle();
				__mainImage = ImageResource.Instance().getImage(__imageIndex,0);
				pageCanvas = new Canvas(__mainBitmap);
				if (!__isResize)
					__mainPaint.copyPosition(__initPaint);
				__mainPaint.getMinZoom(__viewWidth, __viewHeight, __mainImage);
				pageCanvas.drawColor(MAIN_PAGE_BACKGROUND);
				__mainPaint.draw(__viewWidth, __viewHeight, __mainImage,
						pageCanvas);

				__isResize = false;
				__needUpdateMain = false;
			}
		}
	}

	public void refresh() {
		__needUpdateMain = true;
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One pointer pans and two pointers pinch; any other pointer count reaches only the
		// gesture detector.
		int iPointCount = event.getPointerCount();
		if (iPointCount == 1) {
			float finger_x = event.getX();
			float finger_y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pan starts only from the static state, so a down event during a pinch does not
				// reset the zoom state.
				if (__drawState == DrawState.DRAW_STATIC) {
					initDrawState(finger_x, finger_y);
					postInvalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (__drawState == DrawState.DRAW_START_MOVE || __drawState == DrawState.DRAW_MOVING) {
					__drawState = DrawState.DRAW_MOVING;
					Point finger = __mainPaint.getFinger();
					if (__mainImage != null) {
						float fWidth = __mainImage.getWidth()
								* __mainPaint.getZoom();
						float fHeight = __mainImage.getHeight()
								* __mainPaint.getZoom();

						// The finger delta is divided by the on-screen image size. For example, a
						// 1000 px wide image at zoom 0.5 spans 500 px, so a 50 px drag gives dx
						// 0.1, and the horizontal move ratio drops by 0.1. Storing the new finger
						// position keeps each move relative to the previous one.
						float dx = (finger_x - finger.getX()) / fWidth;
						float dy = (finger_y - finger.getY()) / fHeight;

						float moveRatioX = __mainPaint.getMoveRatioX();
						float moveRatioY = __mainPaint.getMoveRatioY();

						__mainPaint.setMoveRatioX(moveRatioX - dx);
						__mainPaint.setMoveRatioY(moveRatioY - dy);

						__mainPaint.setFinger(finger_x, finger_y);
					}
					postInvalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (__drawState == DrawState.DRAW_MOVING || __drawState == DrawState.DRAW_START_MOVE)
					__drawState = DrawState.DRAW_STATIC;
				else
					__drawState = DrawState.DRAW_STATIC;
				break;
			default:
				break;
			}
		} else if (iPointCount == 2) {
			float finger_x1 = event.getX(0);
			float finger_y1 = event.getY(0);
			float finger_x2 = event.getX(1);
			float finger_y2 = event.getY(1);
			float fDistance = __mainPaint.distanceBetween(finger_x1, finger_y1,
					finger_x2, finger_y2);
			switch (event.getAction()) {
			// Records the starting finger distance, which later move events measure their zoom
			// change against.
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
				__drawState = DrawState.DRAW_START_SCALE;
				__mainPaint.setDistance(finger_x1, finger_y1, finger_x2,
						finger_y2);
				break;
			// Pointer 0 lifted, so panning continues from the finger that remains; the next case
			// does the same when pointer 1 lifts.
			case MotionEvent.ACTION_POINTER_UP:
				__drawState = DrawState.DRAW_START_MOVE;
				__mainPaint.setFinger(finger_x2, finger_y2);
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				__drawState = DrawState.DRAW_START_MOVE;
				__mainPaint.setFinger(finger_x1, finger_y1);
				break;
			case MotionEvent.ACTION_MOVE:
				if (__drawState != DrawState.DRAW_STATIC) {
					__drawState = DrawState.DRAW_SCALING;
					// The zoom is multiplied by 5 raised to the relative change in distance. For
					// example, a spread from 200 to 240 px gives 0.2 and a factor of about 1.38.
					// The stored distance is then updated, so each move compounds on the last.
					float dgap = (fDistance - __mainPaint.getDistance())
							/ __mainPaint.getDistance();
					__mainPaint.setZoom(__mainPaint.getZoom()
							* (float) Math.pow(5.0, dgap));
					__mainPaint.setDistance(fDistance);
					postInvalidate();
				}
				break;
			default:
				break;
			}
		}

		// Every event is also fed to the detector, which is how double taps reach __doubleTap.
		return __gesture.onTouchEvent(event);
		
	}

	GestureDetector	__gesture;

	GestureDetector.OnDoubleTapListener __doubleTap = new GestureDetector.OnDoubleTapListener() {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Only the middle three fifths of the height react; with a height of 1000 that is
			// between 200 and 800. The division is integer division.
			float fMinY = __viewHeight / 5;
			float fMaxY = fMinY * 4;
			if (e.getY() > fMinY && e.getY() < fMaxY) {
				if (__mainPaint.isMinZoom())
					__mainPaint.setZoom(1);
				else
					__mainPaint.setZoom(0);
				__drawState = DrawState.DRAW_HAND_SCALE;
				postInvalidate();
			}

			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

	};

	/**
	 * Anchors the pan at the touch point, so the first ACTION_MOVE measures its delta from there.
	 */
	public void initDrawState(float x, float y) {
		__mainPaint.pointPosition(x, y, __viewWidth, __viewHeight);
		__drawState = DrawState.DRAW_START_MOVE;
		__mainPaint.setFinger(x, y);
	}

	public void moveTo(int index) {
		// Indexes that ImageResource rejects are ignored; an accepted index is saved to
		// MagazineConfig, clamped, and flagged for reload.
		if (ImageResource.Instance().canShow(index)) {
			MagazineConfig.setImageIndex(index);
			__imageIndex = index;
			checkImageIndex();
			__needUpdateMain = true;
			__isAutoFlipping = false;
			__drawState = DrawState.DRAW_STATIC;
			postInvalidate();
		}
	}

	/**
	 * Clamps the index into 0 to count-1; with 10 images, 12 becomes 9. With 0 images it ends at
	 * -1, because the upper check runs last.
	 */
	private void checkImageIndex() {
		if (__imageIndex < 0) {
			__imageIndex = 0;
		}
		if (__imageIndex >= ImageResource.Instance().imageCount()) {
			__imageIndex = ImageResource.Instance().imageCount() - 1;
		}
	}

	private MediaPlayer __player = null;
	
	private void playFlipAudio() {
		// Any sound already playing is stopped first, and a new player is created only when the
		// sound flag is on.
		stopFlipAudio();
		boolean bSound = MagazineConfig.getSoundFlag();
		if (bSound) {
			__player = MediaPlayer.create(Application.context, R.id.admodaad);
			try {
				__player.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			__player.start();
		}
	}
	
	private MediaPlayer.OnCompletionListener __onFlipComplete = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			stopFlipAudio();
		}
	};
	
	/**
	 * Stops and then releases the player; an exception from either call is caught and ignored.
	 */
	private void stopFlipAudio(){
		if(__player!=null){
			try{
				__player.stop();
				__player.release();
			}catch(Exception ex){
				
			}
		}
	}
}
