/*
 * Runs LivelyBookActivity on the three-page sample book through LivelyBookHost and checks what the
 * reader sees. That covers the page counter, the back and next buttons' state and icons, the
 * cycling frames, the ad lock and its countdown, page audio, the saved toolbar state and opening
 * URLs. A page is recognised by matching the colour at the page view's centre against
 * PAGE_COLOURS. Most tests touch the ad first, because until then next and back are refused. Saved
 * settings carry from one start to the next within a test.
 */
package com.galnenia.livelybook.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnenia.livelybook.view.ImagePageWidget;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivelyBookActivityTest {
	// the sample book's frame colours, page by page
	private static final int[][] PAGE_COLOURS = {
		{0xE53935, 0xFB8C00}, {0x43A047, 0x00ACC1, 0xC0CA33}, {0x1E88E5, 0x8E24AA}};

	@Test
	public void theStartShowsTheFirstPageWithItsFramesCyclingUntilItIsDestroyed() throws Exception	{
		// A snapshot taken before the start, so that the threads the activity creates can be
		// picked out afterwards.
		Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
		ActivityController<LivelyBookActivity> controller = LivelyBookHost.start();
		LivelyBookActivity activity = controller.get();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals("1 / 3", text(activity, R.id.text_index));
		ImageView back = activity.findViewById(R.id.btn_back);
		assertFalse(back.isEnabled());
		assertTrue(shows(back, R.drawable.back_disable));
		assertTrue(activity.findViewById(R.id.btn_next).isEnabled());

		View page = activity.findViewById(R.id.main_view);
		// Polls for up to 3 s of real time, not looper time, because the frames change on a thread
		// of the widget's own.
		int iFirst = frameOnShow(page, 0);
		long lEnd = System.currentTimeMillis() + 3000;
		while (frameOnShow(page, 0) == iFirst && System.currentTimeMillis() < lEnd)
			Thread.sleep(50);
		assertNotEquals(iFirst, frameOnShow(page, 0));

		List<Thread> frameThreads = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
		frameThreads.removeAll(threadsBefore);
		// Keeps only threads whose class name begins with ImagePageWidget's, which includes its
		// nested and anonymous classes.
		frameThreads.removeIf(thread -> !thread.getClass().getName().startsWith(ImagePageWidget.class.getName()));
		assertEquals(1, frameThreads.size());
		controller.pause().stop().destroy();
		// Destroying the activity must end the frame thread within 2 s.
		frameThreads.get(0).join(2000);
		assertFalse(frameThreads.get(0).isAlive());
	}

	@Test
	public void nextAndBackMoveOnePageAndANewStartResumesThere()	{
		ActivityController<LivelyBookActivity> controller = LivelyBookHost.start();
		LivelyBookActivity activity = controller.get();
		// Without this touch the ad lock would refuse every flip below.
		touchAd(activity);
		ImageView back = activity.findViewById(R.id.btn_back);
		ImageView next = activity.findViewById(R.id.btn_next);

		next.performClick();
		assertEquals("2 / 3", text(activity, R.id.text_index));
		// Throws if the centre pixel is none of page 2's colours, so this checks that page 2 is
		// drawn.
		frameOnShow(activity.findViewById(R.id.main_view), 1);
		assertTrue(back.isEnabled() && shows(back, R.drawable.back));
		next.performClick();
		assertEquals("3 / 3", text(activity, R.id.text_index));
		assertTrue(!next.isEnabled() && shows(next, R.drawable.next_disable));
		back.performClick();
		assertEquals("2 / 3", text(activity, R.id.text_index));
		assertTrue(next.isEnabled() && shows(next, R.drawable.next));

		// While busy, both buttons are ignored and the counter stays at 2 / 3.
		activity.setBusy(true);
		next.performClick();
		back.performClick();
		assertEquals("2 / 3", text(activity, R.id.text_index));

		controller.pause().stop().destroy();
		// A fresh activity resumes on the page saved by the last one.
		assertEquals("2 / 3", text(LivelyBookHost.start().get(), R.id.text_index));
	}

	@Test
	public void theAdLockHoldsThePagesUntilTheCountdownEnds()	{
		LivelyBookActivity activity = LivelyBookHost.start().get();
		String sHint = activity.getString(R.string.info_click_ad);
		TextView hint = activity.findViewById(R.id.text_click_hint);
		TextView seconds = activity.findViewById(R.id.text_seconds);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(sHint, hint.getText().toString());
		assertEquals(Color.RED, hint.getCurrentTextColor());
		// The countdown starts at 60 and runs on the main looper's clock, which the idleFor calls
		// below advance.
		assertEquals("60", seconds.getText().toString());

		activity.findViewById(R.id.btn_next).performClick();
		// A flip during the lock only shows the hint as a toast.
		assertEquals(sHint, ShadowToast.getTextOfLatestToast());
		assertEquals("1 / 3", text(activity, R.id.text_index));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59", seconds.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		// At 0 the hint is still up; it goes only one second later.
		assertEquals("0", seconds.getText().toString());
		assertEquals(View.VISIBLE, hint.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, hint.getVisibility());
		assertEquals(View.GONE, seconds.getVisibility());
		activity.findViewById(R.id.btn_next).performClick();
		assertEquals("2 / 3", text(activity, R.id.text_index));
	}

	@Test
	public void touchingTheAdUnlocksAtOnceAndLeavingLocksAgain()	{
		ActivityController<LivelyBookActivity> controller = LivelyBookHost.start();
		touchAd(controller.get());
		controller.get().findViewById(R.id.btn_next).performClick();
		assertEquals("2 / 3", text(controller.get(), R.id.text_index));
		controller.pause().stop().destroy();

		// A new start is locked again, but the saved page 2 is kept.
		LivelyBookActivity activity = LivelyBookHost.start().get();
		activity.findViewById(R.id.btn_next).performClick();
		assertEquals(activity.getString(R.string.info_click_ad), ShadowToast.getTextOfLatestToast());
		assertEquals("2 / 3", text(activity, R.id.text_index));
	}

	@Test
	public void aPagePlaysItsAudioUntilTheActivityStops()	{
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer the activity creates, in order.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<LivelyBookActivity> controller = LivelyBookHost.start();
		LivelyBookActivity activity = controller.get();
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

		// page 2 has no audio
		touchAd(activity);
		activity.findViewById(R.id.btn_next).performClick();
		// Leaving page 1 ends its player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		activity.replayAudio();
		// Page 2 has no audio, so replaying creates no player.
		assertEquals(1, players.size());

		activity.findViewById(R.id.btn_back).performClick();
		assertEquals(2, players.size());
		controller.pause().stop();
		// Stopping the activity ends the playing page's player. A replay afterwards starts a third
		// player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		activity.replayAudio();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(2)).getState());
	}

	@Test
	public void theToolbarToggleIsSavedForTheNextStart()	{
		ActivityController<LivelyBookActivity> controller = LivelyBookHost.start();
		controller.get().showOrHideToolbar();
		assertToolbar(controller.get(), View.GONE);
		controller.pause().stop().destroy();

		LivelyBookActivity activity = LivelyBookHost.start().get();
		assertToolbar(activity, View.GONE);
		activity.showOrHideToolbar();
		assertToolbar(activity, View.VISIBLE);
	}

	@Test
	public void startUrlOpensABrowserOnlyForAUrl()	{
		LivelyBookActivity activity = LivelyBookHost.start().get();
		// A blank string starts nothing.
		activity.startUrl("  ");
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.startUrl("http://example.com/book");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/book", intent.getDataString());
	}

	private static void touchAd(LivelyBookActivity activity)	{
		long lNow = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, and that is enough for the activity to count the ad as
		// touched.
		activity.findViewById(R.id.admodaad).dispatchTouchEvent(
				MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	private static String text(LivelyBookActivity activity, int id)	{
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	private static boolean shows(ImageView button, int drawableId)	{
		BitmapDrawable expected = (BitmapDrawable)button.getContext().getDrawable(drawableId);
		// Drawables are new instances each time, so the icons are compared by bitmap pixels. Both
		// must be BitmapDrawables.
		return ((BitmapDrawable)button.getDrawable()).getBitmap().sameAs(expected.getBitmap());
	}

	/**
	 * The frame at the page's centre, as its index among the page's frame colours.
	 */
	private static int frameOnShow(View page, int pageIndex)	{
		int iPixel = LivelyBookHost.draw(page).getPixel(page.getWidth() / 2, page.getHeight() / 2);
		for (int i = 0; i < PAGE_COLOURS[pageIndex].length; i++)	{
			int iColour = PAGE_COLOURS[pageIndex][i];
			// A tolerance of under 8 a channel absorbs the colour shifts of scaling and filtering.
			if (Math.abs(Color.red(iPixel) - Color.red(iColour)) < 8
					&& Math.abs(Color.green(iPixel) - Color.green(iColour)) < 8
					&& Math.abs(Color.blue(iPixel) - Color.blue(iColour)) < 8)
				return i;
		}
		// The mask drops alpha so that the message shows only RGB.
		throw new AssertionError(String.format("#%06X is no frame of page %d", iPixel & 0xFFFFFF, pageIndex + 1));
	}

	/**
	 * The toolbar is the back and next buttons and the page counter, all shown or hidden together.
	 */
	private static void assertToolbar(LivelyBookActivity activity, int visibility)	{
		assertEquals(visibility, activity.findViewById(R.id.btn_back).getVisibility());
		assertEquals(visibility, activity.findViewById(R.id.btn_next).getVisibility());
		assertEquals(visibility, activity.findViewById(R.id.text_index).getVisibility());
	}
}
