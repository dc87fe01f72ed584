/*
 * Starts the activity and lets three seconds pass, advancing real time and the looper together. It
 * then renders the whole window to a PNG and prints the state of the counter, hint, countdown and
 * buttons, plus the centre pixel's colour.
 */
package com.galnenia.livelybook.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: LivelyBookActivity launched under Robolectric, its host. It lets a few seconds pass,
 * prints what the screen shows and writes it to target/screen.png. Not a test: mvn test leaves it
 * out, and the README runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivelyBookStart {
	@Test
	public void start() throws Exception	{
		LivelyBookActivity activity = LivelyBookHost.start().get();
		// the ad comes on a background thread in real time, the countdown on the looper's clock
		for (int i = 0; i < 3; i++)	{
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}

		// The decor view covers the whole window, toolbar and ad included.
		Bitmap screen = LivelyBookHost.draw(activity.getWindow().getDecorView());
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))	{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The alpha channel is masked off below so that the printout shows only RGB.
		int iFrame = screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
		System.out.println("index:   " + shown(activity.findViewById(R.id.text_index)));
		System.out.println("hint:    " + shown(activity.findViewById(R.id.text_click_hint)));
		System.out.println("seconds: " + shown(activity.findViewById(R.id.text_seconds)));
		System.out.println("back:    " + (activity.findViewById(R.id.btn_back).isEnabled() ? "enabled" : "disabled")
				+ ", next: " + (activity.findViewById(R.id.btn_next).isEnabled() ? "enabled" : "disabled"));
		System.out.println(String.format("frame:   #%06X at the centre", iFrame & 0xFFFFFF));
		System.out.println("screen:  target/screen.png");
	}

	private static String shown(TextView view)	{
		// Quoted text for a visible view, so that an empty text is told apart from a hidden one.
		return view.getVisibility() == View.VISIBLE ? "\"" + view.getText() + "\"" : "(hidden)";
	}
}
