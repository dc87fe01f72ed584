/*
 * Reads and writes four settings in one private SharedPreferences file: the page index, toolbar
 * visibility, the sound flag and whether the ad was clicked. Each has a default for a first run:
 * page 0, toolbar shown, sound on, nothing clicked. Every call fetches the file through
 * Application.context, so that must be set first.
 */
package com.galnenia.livelybook.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, kept in SharedPreferences so that they outlive a restart.
 */
public class MagazineConfig {
	private static final String PREFERENCES = "MagazineConfig";
	private static final String KEY_IMAGE_INDEX = "imageIndex";
	private static final String KEY_SHOW_TOOLBAR = "showToolbar";
	private static final String KEY_MUTE_FLAG = "muteFlag";
	private static final String KEY_CLICKED_AD = "clickedAd";

	private static SharedPreferences preferences()	{
		return Application.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static int getImageIndex()	{
		return preferences().getInt(KEY_IMAGE_INDEX, 0);
	}

	public static void setImageIndex(int index)	{
		// apply saves in the background, but the next get already sees the new value.
		preferences().edit().putInt(KEY_IMAGE_INDEX, index).apply();
	}

	public static boolean getShowToolbar()	{
		return preferences().getBoolean(KEY_SHOW_TOOLBAR, true);
	}

	public static void setShowToolbar(boolean show)	{
		preferences().edit().putBoolean(KEY_SHOW_TOOLBAR, show).apply();
	}

	/**
	 * The sound flag: while it is true, a page's audio plays.
	 */
	public static boolean getSoundFlag()	{
		// Read from the mute key, yet the default is true, so a first run plays audio.
		return preferences().getBoolean(KEY_MUTE_FLAG, true);
	}

	public static boolean getClickedAd()	{
		return preferences().getBoolean(KEY_CLICKED_AD, false);
	}

	public static void setClickedAd(boolean clicked)	{
		preferences().edit().putBoolean(KEY_CLICKED_AD, clicked).apply();
	}
}
