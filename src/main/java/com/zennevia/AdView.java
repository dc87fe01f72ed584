/*
 * A FrameLayout that holds an ImageView and a TextView and shows one ad in one of them. The layout
 * supplies the zone ids and the text colours; setBannerZoneId fetches an ad on a worker thread and
 * hands it to the UI thread. The current ad is kept so that a click can open its URL. Until an ad
 * arrives the view is blank and clicks do nothing.
 */
package com.zennevia;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A banner that shows one ad from AdData: its image, or its copy in text_color on
 * background_color when it has none. A click opens the ad's click URL in a browser.
 */
public class AdView extends FrameLayout {
	private int __textZoneId;
	private int __bannerZoneId;
	private ImageView __imageView;
	private TextView __textView;
	private AdData __ad;

	public AdView(Context context, AttributeSet attrs)	{
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.com_zennevia_AdView);
		// Both zone ids default to 0 when the layout gives none.
		__textZoneId = attributes.getInt(R.styleable.com_zennevia_AdView_textzoneid, 0);
		__bannerZoneId = attributes.getInt(R.styleable.com_zennevia_AdView_bannerzoneid, 0);
		__textView = new TextView(context);
		__textView.setTextColor(attributes.getColor(R.styleable.com_zennevia_AdView_text_color, Color.WHITE));
		__textView.setBackgroundColor(attributes.getColor(R.styleable.com_zennevia_AdView_background_color, Color.BLACK));
		// The text stays hidden until an ad without an image arrives.
		__textView.setVisibility(GONE);
		attributes.recycle();

		__imageView = new ImageView(context);
		// Child order matters: the image is child 0 and the text child 1, and AdViewTest reads
		// them by those indexes.
		addView(__imageView);
		addView(__textView);
		setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v)	{
				// Reads the ad at click time, so a click before any ad, or on an ad without a
				// click URL, does nothing.
				if (__ad != null && __ad.getClickURL() != null)
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(__ad.getClickURL())));
			}
		});
	}

	/**
	 * Requests an ad for the zone off the UI thread and shows it once it comes.
	 */
	public void setBannerZoneId(int bannerZoneId)	{
		__bannerZoneId = bannerZoneId;
		new Thread()	{
			@Override
			public void run()	{
				// The request runs off the UI thread. It pairs the text zone from the layout with
				// the newly set banner zone.
				final AdData ad = AdData.requestAd(getContext(), __textZoneId, __bannerZoneId);
				// A null result leaves whatever ad was shown before.
				if (ad == null)
					return;
				// post moves the view changes back to the UI thread.
				post(new Runnable()	{
					@Override
					public void run()	{
						showAd(ad);
					}
				});
			}
		}.start();
	}

	private void showAd(AdData ad)	{
		__ad = ad;
		// An ad with a bitmap hides the text. One without clears the image and shows its copy
		// instead, so the two never show together.
		if (ad.getBitmap() != null)	{
			__imageView.setImageBitmap(ad.getBitmap());
			__textView.setVisibility(GONE);
		}
		else	{
			__imageView.setImageDrawable(null);
			__textView.setText(ad.getCopy());
			__textView.setVisibility(VISIBLE);
		}
	}
}
