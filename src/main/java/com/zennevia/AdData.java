/*
 * Fetches one ad for a view. requestAd picks an endpoint from the zone ids and reads the whole
 * text reply, using a 5-second connect and read timeout. It then passes the reply to the private
 * constructor. Each reply line is a pipe-separated record of id, image URL, click URL and text.
 * The constructor keeps the first line whose image downloads and decodes, and otherwise the first
 * line with non-empty text. requestAd returns the object only when it carries an id other than
 * "0", and null otherwise.
 */
package com.zennevia;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.lang.Entities;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A banner ad, which contains the image, url, and ad id.  You get one of these
 * with the requestAd static method
 */
class AdData {
	/**
	 * Set only for a non-empty reply.
	 */
	private Context context;
	private String adId;  // can be null
	private String imageURL;  // can be null
	private Bitmap bitmap;  // can be null
	private String clickURL; // can be null
	private String copy; // can be null if not selected for
	
	/**
	 * Both strings are built on first use and then shared by all requests in the process.
	 */
	private static String userAgent;
	private static String languageCountryCode;
	final private static String LIBRARY_VERSION = "1.1";
	final private static String TEXT_REQUEST_URL = "http://ads.adultmoda.com/ads/android_text.php";
	final private static String BANNER_REQUEST_URL = "http://ads.adultmoda.com/ads/android.php";
	final private static String BOTH_REQUEST_URL = "http://ads.adultmoda.com/ads/multi_fetch.php";
	final public static int MIN_SCREEN_WIDTH_FOR_IMAGE_ADS = 300;
	

	/**
	 * A null or empty reply leaves every field null, so requestAd rejects the result.
	 */
	private AdData(Context context,String rawAd){
		if ((rawAd==null) || ("".equals(rawAd))) {
			Log.w("createAd","Couldn't populate ad, rawAd is empty/null");
			return;
		}
		
		this.context = context;
		
		// A response could have multiple ads, each on its own line
		String[] ads = rawAd.split("\\n");
		int i;
		// try each ad to see if it has a valid image -- take the first one that does
		for(i=0; i<ads.length; i++) {
			String thisAd = ads[i];
			// The default split drops trailing empty strings, so "12|a|b|" yields three fields and
			// the text stays null.
			String[] fields = thisAd.split("\\|");
			// could have fewer than 4 fields for a text ad
			adId = imageURL = clickURL = copy = null;
			try {
				adId = fields[0];	
				imageURL = fields[1];	
				clickURL = fields[2];
				// One numeric entity is replaced by another before HTML 4.0 entities are
				// unescaped.
				copy = Entities.HTML40.unescape(fields[3].replace("&#65533;","&#163;"));
			} catch (ArrayIndexOutOfBoundsException e) {}

			// now download imageURL so we can try to use it
			if ((imageURL!=null) && (! "".equals(imageURL))) {	
				// A fresh client is made for each image attempt and shut down right after it.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet(imageURL);

				InputStream in = null;
				try {
					in = httpClient.execute(request).getEntity()
					.getContent();
					// decodeStream returns null for data it cannot decode, which keeps the loop
					// going to the next line.
					bitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					Log.w("Zennevia","Couldn't download image from "+imageURL);
				}
				httpClient.getConnectionManager().shutdown();

				// If it's a valid image, we're done; otherwise continue the loop
				if (bitmap != null) {
					Log.i("Zennevia","Successfully downloaded image from "+imageURL);
					break;
				}
			}
		}
		
		// Did we find anything?
		if (bitmap == null) {
			// If we can't find a valid image ad, drop back to a text ad (if we have one)
			for(i=0; i<ads.length; i++) {
				String thisAd = ads[i];
				String[] fields = thisAd.split("\\|");
				adId = clickURL = copy = null;
				try {
					adId = fields[0];	
					clickURL = fields[2];
					copy = Entities.HTML40.unescape(fields[3].replace("&#65533;","&#163;"));
				} catch (ArrayIndexOutOfBoundsException e) {}
  
				// If it's a valid ad, we're done; otherwise continue the loop
				if ((copy!=null) && (! "".equals(copy))) {
					break;
				}
			}
		}

		if ((imageURL==null) || (copy==null)) {
			Log.i("Zennevia","Response from Zennevia did not contain an ad");
			return;
		}

	}
	
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * The ad id - unique ID number of this ad on the Zennevia servers
	 *  
	 * @return The Zennevia ad ID (can be null) 
	 */
	public String getAdId() {		
		return adId;
	}
	
	/**
	 * The URL where the ad will go once clicked
	 * @return the click URL, can be null
	 */
	public String getClickURL() {
		return clickURL;
	}
 	  	
	
	
	public String getImageURL() {
		return imageURL;
	}
	
	public String getCopy() {
		return copy;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	
	/**
	 * Applied to both the connect and the read of the ad request.
	 */
	final private static int timeout = 5000; // connect and read timeout in milliseconds
	
	/**
	 * Request a banner ad from the Zennevia servers  (blocks until it either gets data or gives up)
	 * @param context a context (e.g. the current Activity)
	 * @param textZone a zone where you want a text ad.  Set to 0 if you don't want text ads.
	 * @param bannerZone a zone where you want a banner ad.  Set to 0 if you don't want banner ads.
	 * @return a new AdData object on success; null otherwise (bad URL, bad connection,...)
	 * 
	 * 
	 */
	public static AdData requestAd(Context context, int textZone, int bannerZone) {
		
		// the INTERNET permission is required
		if (context.checkCallingOrSelfPermission(
				   Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED)
		{
			throw new IllegalStateException("Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
		}


		long adRequestStarted = System.currentTimeMillis();
		AdData ad = null;
		StringBuilder response = new StringBuilder();
		String url;
		


		// Figure out which Zennevia URL we hit:  TEXT_REQUEST_URL, BANNER_REQUEST_URL, or BOTH_REQUEST_URL
		
		if ((bannerZone<0) && (textZone<0)) // one of the two zones is required
			throw new IllegalStateException ("Zone IDs not set.  You need to set a text zone id, banner zone id, or both in your layout xml, with the attribute zennevia:textzoneid=\"xxxx\" or zennevia:bannerzoneid=\"xxxx\" (remember to define the namespace too.  See the documentation for details.)");
		
		String requestUrl;
		String params;
		
		// E.g. text zone 5 and banner zone 7 use the combined endpoint with "tz=5&bz=7&nb=1&nt=1";
		// banner zone 7 alone uses the banner endpoint with "z=7".
		if ((bannerZone>0) && (textZone>0)) {
			// both banner and text
			requestUrl = BOTH_REQUEST_URL;
			params = "?tz=" + textZone + "&bz=" + bannerZone + "&nb=1&nt=1&l="+getLanguageCountryString()+"&v="+LIBRARY_VERSION;

		} else if (bannerZone>0) {
			// just banner
			requestUrl = BANNER_REQUEST_URL;
			params = "?z=" + bannerZone + "&l="+getLanguageCountryString()+"&v="+LIBRARY_VERSION;
			
		} else if (textZone>0) {
			// just text
			requestUrl = TEXT_REQUEST_URL;
			params = "?z=" + textZone + "&l="+getLanguageCountryString()+"&v="+LIBRARY_VERSION;  
		} else {
			// no positive zone id
			Log.e("Zennevia","Logic error in requestAd.  Please report this to Zennevia along with what you were up to that made this happen.");
			return null;
		}
		url = requestUrl + params;

		Log.d("Zennevia","full request url: "+url);
		    
		URL serverURL;
		try {
			serverURL = new URL(url);
		} catch (MalformedURLException e) {
			Log.e("Zennevia","Malformed URL exception on "+url);
			return null;
		}
		
		HttpURLConnection conx;
		try {
			conx = (HttpURLConnection)serverURL.openConnection();
		} catch (IOException e) {
			Log.e("Zennevia","IOException opening connection to "+ serverURL + " (probably don't have an active/stable internet connection)");
			return null;
		}
		
		// The cached user-agent string describes the device's Android release, locale and model.
		conx.addRequestProperty("User-Agent",getUserAgent());
		
		conx.setConnectTimeout(timeout);
		conx.setReadTimeout(timeout);
		
		// Pull all characters from the response and put them in a StringBuilder
		try {
			InputStream is = conx.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader in = new BufferedReader(isr);
				
			String inputLine;
			// readLine strips line ends, so each line is re-appended with "\n", which the
			// constructor splits on to separate ads.
			while ((inputLine = in.readLine()) != null) {
				Log.d("requestAd", inputLine);
				response.append(inputLine+"\n");
			}
			is.close();
			
		} catch (IOException e) { 			
			Log.e("Zennevia","IOException opening/writing/closing the input (reply from server) stream (probably don't have an active/stable internet connection)",e);
			return null;
		}		
		
		
		
		Log.d("Zennevia","response: "+response);


		// Create a new object holding this specific ad
		if (response != null && response.toString()!=null) {
			ad = new AdData(context,response.toString());
		}
		
		// Elapsed time
		long adRequestEnded = System.currentTimeMillis();
		long milliseconds = (adRequestEnded - adRequestStarted);
		
		
		Log.i("Zennevia","Ad returned in "+ milliseconds +"ms:  "+ad);

		// Reject ads without a valid id
		if ((ad != null && ad.getAdId()!=null) && (! ad.getAdId().equals("0"))) {
		   return ad;
		} else return null;		
	}

	
	/**
	 * Built once; an empty release string becomes "1.0".
	 */
	public static String getUserAgent()
	{
		if (userAgent==null)
		{
			String version = Build.VERSION.RELEASE;
	   		if (version.length()==0) version="1.0";
	   		userAgent = "Mozilla/5.0 (Linux; U; Android "+version+"; "+getLanguageCountryString()+"; "+ Build.MODEL +")"; 
		}
   		return userAgent;
	}
	
	
    /**
     * Cached as language and country joined by a hyphen, e.g. "en-US", or empty when there is no
     * default locale.
     */
    private static String getLanguageCountryString() {
    	if (languageCountryCode==null) {
			Locale l = Locale.getDefault();
			if (l!=null) {
				languageCountryCode=l.getLanguage()+"-"+l.getCountry();
			} else languageCountryCode="";
    	}
		return languageCountryCode;
	}

}
