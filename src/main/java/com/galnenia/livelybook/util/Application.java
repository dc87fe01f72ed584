/*
 * Static state and helpers that the rest of the app reaches without an instance: the context and
 * resources, the book's name and publish id, an asset opener, a full-screen switch, a toast
 * helper, a mounted-storage check and the power-of-two factor used to downsample a frame before it
 * is decoded. Every method that touches context needs it set first. That covers assets, hints and
 * MagazineConfig's preferences.
 */
package com.galnenia.livelybook.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's shared state: the context and resources that the activity sets, and the book's name
 * and publish id that the loader reads from the images asset.
 */
public class Application {
	/**
	 * Null until set. LoadAssetFile, showHint and MagazineConfig all dereference it.
	 */
	public static Context context;
	public static Resources res;
	private static String __name;
	/**
	 * Set by the loader and read back by getPublishId. ImageResourceTest expects 1001 for the
	 * sample book.
	 */
	private static String __publishId;

	/**
	 * Removes the title bar and the status bar, so it is called before setContentView.
	 */
	public static void setFullScreen(Activity activity)	{
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static InputStream LoadAssetFile(String name) throws IOException	{
		return context.getAssets().open(name);
	}

	public static void setName(String name)	{
		__name = name;
	}

	public static void setPublishId(String publishId)	{
		__publishId = publishId;
	}

	public static String getPublishId()	{
		return __publishId;
	}

	/**
	 * The smallest power of two that keeps the frame whose bounds the options hold within maxBytes
	 * once decoded at 4 bytes a pixel. A positive minSideLength keeps the shorter side from going
	 * below it; -1 sets no side limit.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxBytes)	{
		int iSampleSize = 1;
		// Doubles the factor while the frame is still over maxBytes, and, when a side limit is
		// set, only while halving again keeps the shorter side at or above it. Take 4000 x 3000
		// with maxBytes 4,000,000: it is 48,000,000 at 1, 12,000,000 at 2 and 3,000,000 at 4, so
		// the result is 4. With minSideLength 1000 it stops at 2, because 3000 / 4 = 750 is below
		// 1000.
		while (decodedBytes(options, iSampleSize) > maxBytes
				&& (minSideLength < 0
					|| Math.min(options.outWidth, options.outHeight) / (iSampleSize * 2) >= minSideLength))	{
			iSampleSize *= 2;
		}
		return iSampleSize;
	}

	private static long decodedBytes(BitmapFactory.Options options, int sampleSize)	{
		// Rounds each side up, so a 481 px side at factor 2 counts as 241. When the bounds were
		// never read, both sides are 0 and the loop returns 1.
		long lWidth = (options.outWidth + sampleSize - 1) / sampleSize;
		long lHeight = (options.outHeight + sampleSize - 1) / sampleSize;
		// Computed in long so that a large frame, such as 30000 x 30000 x 4, cannot overflow int.
		return lWidth * lHeight * 4;
	}

	public static boolean SDCardExists()	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void showHint(int resId)	{
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
