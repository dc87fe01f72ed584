/*
 * Shared test plumbing. It starts LivelyBookActivity the way Android would, and it renders any
 * view into a bitmap so that tests can read pixels. The tests and the LivelyBookStart runner both
 * depend on it.
 */
package com.galnenia.livelybook.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric as the host: what Android does for a start of LivelyBookActivity (the manifest's
 * INTERNET permission granted, the media player told of the audio), then the start itself.
 */
public class LivelyBookHost {
	public static ActivityController<LivelyBookActivity> start()	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// Every audio source reports a 500 ms duration and no preparation delay, so players can
		// start at once.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// setup runs the activity through create, start, resume and being made visible, so the
		// views are laid out when this returns.
		return Robolectric.buildActivity(LivelyBookActivity.class).setup();
	}

	/**
	 * What the view shows, drawn into a bitmap.
	 */
	public static Bitmap draw(View view)	{
		// The view must have a size; a 0 x 0 view cannot give a bitmap. ARGB_8888 gives pixels
		// that getPixel can compare exactly.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
