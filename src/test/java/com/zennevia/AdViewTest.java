package com.zennevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnenia.livelybook.main.LivelyBookActivity;
import com.galnenia.livelybook.main.LivelyBookHost;
import com.galnenia.livelybook.main.R;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The ad host that AdData names is 127.0.0.1 here (stubs/hosts), where each test serves its own ad.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdViewTest {
	private HttpServer __server;
	/**
	 * Ad lines as the server returns them: id, image URL, click URL and copy, separated by |, one
	 * ad a line.
	 */
	private String __adLine;
	/**
	 * The last requested URI, kept so that the query can be checked.
	 */
	private String __asked;

	@Before
	public void serveAds() throws IOException	{
		Bitmap banner = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
		banner.eraseColor(Color.MAGENTA);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		banner.compress(Bitmap.CompressFormat.PNG, 100, png);

		// Port 80 means the plain http ad URLs reach this server.
		__server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		__server.createContext("/ads/", exchange -> {
			__asked = exchange.getRequestURI().toString();
			reply(exchange, __adLine.getBytes());
		});
		__server.createContext("/banner.png", exchange -> reply(exchange, png.toByteArray()));
		__server.start();
	}

	@After
	public void stop()	{
		__server.stop(0);
	}

	@Test
	public void theBannerShowsTheServedImageAndATouchOpensItsClickUrl() throws Exception	{
		__adLine = "7|http://ads.adultmoda.com/banner.png|http://example.com/offer|An offer";
		LivelyBookActivity activity = LivelyBookHost.start().get();
		AdView ad = activity.findViewById(R.id.admodaad);
		ImageView image = (ImageView)ad.getChildAt(0);
		// Polls up to 10 s for the banner to appear in the image child.
		waitFor(() -> image.getDrawable() != null);
		// z carries the book's publish id, 1001.
		assertTrue(__asked.startsWith("/ads/android.php?z=1001&"));
		Bitmap shown = ((BitmapDrawable)image.getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());
		assertEquals(Color.MAGENTA, shown.getPixel(0, 0));

		ad.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/offer", intent.getDataString());
	}

	@Test
	public void aTextAdIsShownWholeWhenNoBannerLoadsAndAnAdWithIdZeroIsRefused() throws Exception	{
		// The first ad has no image URL, so its copy is shown, with the HTML entity decoded. The
		// second line names a path this server does not serve.
		__adLine = "5||http://example.com/text|Fish &amp; chips\n4|http://ads.adultmoda.com/missing.png|http://example.com/banner";
		LivelyBookActivity activity = LivelyBookHost.start().get();
		AdView ad = activity.findViewById(R.id.admodaad);
		TextView text = (TextView)ad.getChildAt(1);
		waitFor(() -> text.getVisibility() == View.VISIBLE);
		assertEquals("Fish & chips", text.getText().toString());
		assertNull(((ImageView)ad.getChildAt(0)).getDrawable());
		ad.performClick();
		assertEquals("http://example.com/text", shadowOf(activity).getNextStartedActivity().getDataString());

		__adLine = "0||http://example.com/text|Fish";
		// With id 0 the request gives no ad at all.
		assertNull(AdData.requestAd(activity, 0, 1001));
	}

	/**
	 * The ad comes on a background thread in real time, then on the main looper.
	 */
	private static void waitFor(BooleanSupplier shown) throws InterruptedException	{
		// 100 rounds of 100 ms, with the main looper drained each time so that the posted showAd
		// runs.
		for (int i = 0; i < 100 && !shown.getAsBoolean(); i++)	{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException	{
		// The exact length is declared before the body is written.
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())	{
			out.write(body);
		}
	}
}
