/*
 * A collection of static helpers shared by the app. They cover stream copying, the connectivity
 * check that ReminderManager relies on, and a reverse-geocoded country tag. They also cover square
 * thumbnail decoding, text scaling from a saved font-size multiplier, and reading flags from
 * PreferencesManager. The rest are screen and device checks, HTTP image fetching, heap dumps, a
 * system marker-file check, tracking-URL macro filling, view intents and MD5 hex digests. The
 * methods keep no shared state apart from a cached default text size.
 */
package com.mitefen.android.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.WebViewActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utils {
	
	/**
	 * Name of a marker file under /system/etc and the first line it must contain for
	 * checkForACERPreloadFile to return true.
	 */
	private static final String ACER_FILENAME = "BO_ACER";
	private static final String FILE_CONTENTS = "PRELOAD_ACER"; 

	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy without
	 * notice. Neither stream is closed here, so the caller still owns both.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			byte[] bytes = new byte[1024];

			while (true) {
				int count = is.read(bytes, 0, 1024);

				if (count == -1) {
					break;
				}

				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}

	public static boolean isOffline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// No active network, or one that is not connected, counts as offline.
		if (netInfo == null
				|| !netInfo.isConnected()) {
			return true;
		}

		return false;
	}
	
	/**
	 * Reverse-geocodes the "lat,lon" string in MiteFenApplication.adLocation, such as "51.5,-0.1",
	 * to a lowercased country name. Returns "" when no address is found and null when the geocoder
	 * throws IOException.
	 */
	public static String getLocation(Context context) {
		double latitude;
		double longitude;
		String[] spl = MiteFenApplication.adLocation.split(",");
		// Fewer than two parts or an empty part means no usable location, so 0,0 is geocoded
		// instead.
		if(spl.length > 1 && spl[0].length() > 0  && spl[1].length() > 0)
		{
			latitude = Double.parseDouble(spl[0]);
			longitude = Double.parseDouble(spl[1]);
		}
		else{// no location known, fall back to 0,0
			latitude = 0.0;
			longitude = 0.0;
		}
		Geocoder geocoder = new Geocoder(context.getApplicationContext());  
		List<Address> addressList = null;
		String tag = null;
		try { 
			addressList = geocoder.getFromLocation(latitude, longitude, 1);  
			if (addressList.size() > 0) {
				Address address = addressList.get(0);
				String country = address.getCountryName();
				tag = country.toLowerCase();
			} else {
				tag = "";
			}
		} catch (IOException e) {  
			e.printStackTrace();
			tag = null;
		} 
		return tag;
	}

	/**
	 * Decodes in two passes: bounds only first, then a power-of-two subsample that keeps both
	 * sides at least 128, then crops a centered square. Example: 1000x600 halves to 500x300 and
	 * then 250x150 (scale 4), and the crop is x 50, y 0, side 150.
	 */
	public static Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so the
			// full image is never loaded just to measure it.
			o.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(f);
			BitmapFactory.decodeStream(boundsStream, null, o);
			closeQuietly(boundsStream);

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			final int REQUIRED_SIZE = 128;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;

				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			
			// decode with inSampleSize
			int size_difference = width_tmp > height_tmp ? width_tmp - height_tmp : height_tmp - width_tmp;
			// Half the difference between the sides is the offset that centers the square on the
			// longer side.
			size_difference = size_difference/2;
			int x1 = 0, y1 = 0, side = 0;
			if(width_tmp == height_tmp) {
				x1 = 0;
				y1 = 0;
				side = width_tmp;
			}else if(width_tmp > height_tmp) {
				x1 = size_difference;
				y1 = 0;
				side = height_tmp;
			}else if(width_tmp < height_tmp) {
				x1 = 0;
				y1 = size_difference;
				side = width_tmp;
			}
			

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// With inSampleSize 4 the decoder returns one quarter of each dimension, which is what
			// the crop coordinates above assume.
			o2.inSampleSize = scale;

			FileInputStream imageStream = new FileInputStream(f);
			Bitmap image = BitmapFactory
					.decodeStream(imageStream, null, o2);
			closeQuietly(imageStream);
			return Bitmap.createBitmap(image, x1, y1, side, side);
		} catch (FileNotFoundException e) {
		}
		// Reached only when the file cannot be opened.
		return null;
	}

	private static void closeQuietly(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Scales the view's current pixel size by the saved font_size multiplier, default "1.0". Each
	 * call scales the current size, so two calls at 1.2 give 1.44 times the size. The unit is
	 * pixels because getTextSize returns pixels.
	 */
	public static void setTextSizeFromPreferences(TextView textView,
			Context context) {
		SharedPreferences globalSharedPreferences = context
				.getSharedPreferences("bigovenpreferences",
						Context.MODE_PRIVATE);
		String strSize = globalSharedPreferences.getString("font_size", "1.0");
		float multiplier = Float.parseFloat(strSize);
		float originalSize = textView.getTextSize();
		float newSize = originalSize * multiplier;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
	}

	/**
	 * Scales from a caller-supplied base size instead, so repeated calls give the same result.
	 */
	public static void setTextSizeFromPreferences(TextView textView,
			Context context, float originalSize) {
		SharedPreferences globalSharedPreferences = context
				.getSharedPreferences("bigovenpreferences",
						Context.MODE_PRIVATE);
		String strSize = globalSharedPreferences.getString("font_size", "1.0");
		float multiplier = Float.parseFloat(strSize);
		float newSize = originalSize * multiplier;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
	}

	/**
	 * -1 marks "not measured yet". After that the first measured value is kept for the life of the
	 * process.
	 */
	private static float defaultTextSize = -1;

	public static float getDefaultTextSize(Context c) {
		if (defaultTextSize != -1) {
			return defaultTextSize;
		} else {
			TextView tv = new TextView(c);
			defaultTextSize = tv.getTextSize();
			return defaultTextSize;
		}
	}

	public static boolean isPro(Context context) {
		PreferencesManager prefManager = new PreferencesManager();
		MiteFenPreferences prefs = prefManager.getPreferences(context);
		return prefs.isPro;
	}

	public static boolean isAdFreeEnabled(Context context) {
		PreferencesManager prefManager = new PreferencesManager();
		MiteFenPreferences prefs = prefManager.getPreferences(context);
		return prefs.adFreeEnabled;
	}
	
	public static boolean isTestModeEnabled(Context context) {
		PreferencesManager prefsManager = new PreferencesManager();
		MiteFenPreferences prefs = prefsManager.getPreferences(context);
		return prefs.testModeEnabled;
	}

	public static int getOrientation(Context c) {
		return c.getResources().getConfiguration().orientation;
	}

	public static boolean isTablet(Context c) {
		int screenLayout = c.getResources().getConfiguration().screenLayout;
		// Only the screen-size bits of screenLayout are compared; the large and xlarge buckets
		// count as tablets.
		if (((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				|| ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Computes the physical diagonal in inches from pixels and dpi. Example: 1280x800 at 213 dpi
	 * gives about 6.01 by 3.76 inches, a diagonal near 7.09, so true.
	 */
	public static boolean is7inchTablet(Context c, Activity a) {

		// phone or 10"+ tablet is false
		// 7" tablet is true
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float x = dm.widthPixels / dm.xdpi;
		float y = dm.heightPixels / dm.ydpi;
		double diag = Math.sqrt(x * x + y * y);
		if (diag >= 7.0 && diag <= 8.0) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean isAcerPreload(Context c) {
		PreferencesManager p = new PreferencesManager();
		MiteFenPreferences prefs = p.getPreferences(c);
		return prefs.isAcerPreload;
	}

	public static int calculateDPI(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.densityDpi;
	}

	public static boolean isSonyXperiaZPreload() {
		// True only when both the model and device build strings equal this identifier.
		return Build.MODEL.equals("SGP312") && Build.DEVICE.equals("SGP312");
	}
	
	/**
	 * Buffers the whole response body before decoding and returns BitmapFactory's result, which is
	 * null for undecodable data. A malformed URI is logged and rethrown, and network errors
	 * propagate to the caller.
	 */
	public static Bitmap getBitmapWithHttpRequest(String url) throws Exception { 
		URL iUrl = new URL(url);
		HttpClient httpclient = null;
		HttpGet httpRequest = null;
        try {
                httpRequest = new HttpGet(iUrl.toURI());
        } catch (URISyntaxException e) {
                 e.printStackTrace();
                 throw e;
        }

        httpclient = new DefaultHttpClient();
        HttpResponse response = httpclient
                        .execute(httpRequest);

        HttpEntity entity = response.getEntity();
        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
        InputStream instream = bufHttpEntity.getContent();
        return BitmapFactory.decodeStream(instream);
	}

	public static void dumpHprof(String name) {
		// The heap dump lands in the external storage root, named after the given prefix plus a
		// yyyyMMdd_HHmmss timestamp.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
	    String currentDateandTime = sdf.format(new Date());
	    try {
	    	Debug.dumpHprofData(Environment.getExternalStorageDirectory().getAbsolutePath()
	    			 + "/" +
	    			name+"-"+currentDateandTime);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * True only when the file exists, is not a directory and its first line equals FILE_CONTENTS.
	 * An empty file makes readLine return null, and the exception that follows is caught, so the
	 * result is false.
	 */
	public static boolean checkForACERPreloadFile() {
        boolean isPreloadACERFile = false;
        try {
        	BufferedReader br = null;
        	File acerFile = new File("/system/etc/", ACER_FILENAME);
        	if (acerFile.exists() && !acerFile.isDirectory()) {
        		br = new BufferedReader(new InputStreamReader(new FileInputStream(acerFile)));
	        	String fileString = br.readLine();
	        	br.close();
	        	isPreloadACERFile = fileString.equals(FILE_CONTENTS) ? true : false;
        	} 
        } catch (Exception e) {
        	DebugLog.LOGI("Error reading ACER file: " + e.getMessage());
        }
        return isPreloadACERFile;
	}
	
	/**
	 * Fills timestamp macros in either brace style with the current milliseconds, and random and
	 * cachebuster macros with one shared 8-character random string. Example:
	 * "a?t={timestamp}&r=[random]" becomes "a?t=<millis>&r=<8 chars>". Null or empty input returns
	 * "".
	 */
	public static String formatTrackingUrl(String url) {
		String finalString = "";
		if(url != null && !url.equals("")) {
			String trackingReplace1 = "{timestamp}";
			String trackingReplace2 = "[timestamp]";
			String trackingReplace3 = "{random}";
			String trackingReplace4 = "[random]";
			String trackingReplace5 = "{cachebuster}";
			String trackingReplace6 = "[cachebuster]";
			
			String retVal1 = new Date().getTime() + "";
			String step1 = url.replace(trackingReplace1, retVal1);
			String step2 = step1.replace(trackingReplace2, retVal1);
			RandomString rString = new RandomString(8);
			String retVal2 = rString.nextString();
			String step3 = step2.replace(trackingReplace3, retVal2);
			String step4 = step3.replace(trackingReplace4, retVal2);
			String step5 = step4.replace(trackingReplace5, retVal2);
			finalString = step5.replace(trackingReplace6, retVal2);
		}
		return finalString;
	}
	
	public static void startActivityForIntentUri(Activity activity, String urlScheme) {
		Intent showSite = new Intent();
		showSite.setAction(Intent.ACTION_VIEW);
		showSite.setData(Uri.parse(urlScheme));
		try {
			// Opens the URI in whichever app handles ACTION_VIEW for it; if none does, the call
			// silently does nothing.
			activity.startActivity(showSite);
		} catch (ActivityNotFoundException ex) { }
	}
	
	public static void openInInternalWebview(Activity activity, String url) {
		Intent showSite = new Intent(activity, WebViewActivity.class);
		showSite.putExtra("extra_webview_url", url);
		activity.startActivity(showSite);
	}
	
	/**
	 * Calculate the MD5 representation of a string
	 * @param s string input to calculate MD5 for
	 * @return string of the MD5 of param s
	 */
	final public static String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that encoding.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255, and padding keeps two
				// digits per byte: byte 0x0A gives "a", then "0a". Sixteen bytes give 32 hex
				// characters, or "" if MD5 is unavailable.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}


}
