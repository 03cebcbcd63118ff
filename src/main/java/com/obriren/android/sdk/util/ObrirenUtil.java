/*
 * Static helpers for an ad SDK, sharing one private SharedPreferences file that holds a device
 * identifier and per-zone extras strings. getDeviceId returns the stored identifier when one
 * exists. Otherwise it derives one from the platform's Android ID or a random UUID, hashes it
 * through hash and convertToHex, and stores it, so later calls return the same value. The other
 * helpers load images bundled with the classes, build gradient backgrounds and read a stream into
 * text, and ANDROID_API_LEVEL is worked out once when the class loads.
 */
package com.obriren.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class ObrirenUtil {

	public static final int SDK_VERSION = 100;
	public static final String SDK_PLATFORM = "android";

	public static final String AD_SERVER_URL = "http://a.mobile.adserver.example/get";

	public static final String TAG = "Obriren Ad SDK";
	public static final boolean DEBUG = true;

	/* Store data to internal PREFERENCE storage */
	private static final String TAG_PREFERENCES = "TBA_STORAGE";

	/**
	 * Reads SDK_INT by reflection, so the class still loads where that field is absent; on any
	 * failure it parses the older string field VERSION.SDK instead.
	 */
	private static int getSDKVersion() {    
	    try {
	        return android.os.Build.VERSION.class.getField("SDK_INT").getInt(null);
	    } catch (Exception ignored) {
	        return Integer.parseInt(android.os.Build.VERSION.SDK);
	    }
	}   
	public final static int ANDROID_API_LEVEL = getSDKVersion();

	/* Stores DEVICE GUID */
	public static void setGUID(Context context,String guid) {
		SharedPreferences settings = context.getSharedPreferences(TAG_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("GUID", guid);
		// commit writes synchronously, so a getGUID call made right after this returns the new
		// value.
		editor.commit();
	}

	/* Retrieve stored DEVICE GUID */
	public static String getGUID(Context context) {
		SharedPreferences settings = context.getSharedPreferences(TAG_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getString("GUID", null);
	}

	/* Retrive devices GUID based on android_id, or if not returned uses
	 * randomd generated uuid */
	public static String getDeviceId(Context context) {
		String deviceId = getGUID(context);
		// A new identifier is derived only when nothing, or an empty string, is stored; a stored
		// value is returned as-is and is not hashed again.
		if(TextUtils.isEmpty(deviceId)) {
			try {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
				// An empty Android ID is sent to the same catch as a failed lookup, so both cases
				// fall back to a random UUID.
				if(TextUtils.isEmpty(deviceId))
					throw new Exception("Invalid UUID");
			}
			catch (Exception ex) {
				deviceId = UUID.randomUUID().toString();
			}
			//store DEVICE ID to internal preferences
			deviceId = hash(deviceId);
			// The raw identifier is hashed before it is stored, so the stored and returned value
			// is normally 32 lowercase hex characters, or the raw identifier itself if MD5 is
			// unavailable.
			setGUID(context, deviceId);
		}
        return deviceId;
	}

	/* Retrieve manufacturer via reflection, falling back to "Android" */
	public static String getManufacturer() {
		String manufacturer = "Android";
		try {
			// Any reflection failure, or a null field value failing in toString, leaves the
			// default "Android".
			manufacturer = Build.class.getField("MANUFACTURER").get(null).toString();
		} catch (Exception e) {
		}
		return manufacturer;
	}

	/* Hash strings to MD5 */
	public static String hash(String value) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuffer deviceIDString = new StringBuffer(value);
			// A fixed suffix is appended before digesting, so the result differs from a plain MD5
			// of the input; getBytes uses the platform default charset.
			deviceIDString.append("SALT_PLACEHOLDER");
			md.update(deviceIDString.toString().getBytes());
			byte[] resultByte = md.digest();
			return convertToHex(resultByte);
		}
		catch (NoSuchAlgorithmException e) {
			// Failed to calculate MD5
		}
		// Reached only when MD5 is unavailable; the input is then returned unhashed.
		return value;
	}

	/* Convert byte array to hex */
	public static String convertToHex(byte[] data) { 
		StringBuffer buf = new StringBuffer(); 
		for (int i = 0; i < data.length; i++) { 
			// The high nibble is written first. Shifting a negative byte sign-extends it, and the
			// 0x0F mask keeps only four bits; for example, byte 0xA3 gives 10 ('a') and then 3
			// ('3'), making "a3".
			int halfbyte = (data[i] >>> 4) & 0x0F; 
			int	two_halfs = 0; 
			// The body runs exactly twice (two_halfs 0, then 1), once for each nibble.
			do { 
				if ((0 <= halfbyte) && (halfbyte <= 9)) 
					buf.append((char) ('0' + halfbyte)); 
				else 
					buf.append((char) ('a' + (halfbyte - 10))); 
				halfbyte = data[i] & 0x0F; 
			} while(two_halfs++ < 1); 
		} 
		return buf.toString(); 
	} 

	/* Retrieve drawable bundled with the SDK classes under /com/obriren/android/assets/ */
	public static Drawable getDrawable(Context ctx, String target) {
		Drawable drawable = null;
		String dir = "/com/obriren/android/assets/";
		// The absolute path is resolved through the class of the given context; try-with-resources
		// closes the stream after decoding, and any exception makes the method return null.
		try (InputStream ims = ctx.getClass().getResourceAsStream(dir + target)) {
			drawable = new BitmapDrawable(ims);
		}
		catch(Exception e1) {
			e1.printStackTrace();
		}
		return drawable;
	}
	
	  public static GradientDrawable getGradientDrawable(int topColor, int bottomColor) {
		  GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
		          new int[] {topColor, bottomColor});
		  gradient.setShape(GradientDrawable.RECTANGLE);
		  gradient.setDither(true);
		  return gradient;
	  }

    /* Returns null if reading or closing the stream fails */
    public static String convertStreamToString(java.io.InputStream is) {
	    // Each line read gets a trailing "\n", so "a\r\nb" becomes "a\nb\n". The stream is closed
	    // in finally, and a failed close returns null even after a successful read.
	    String line = "";
	    StringBuilder total = new StringBuilder();
	    
	    // Wrap a BufferedReader around the InputStream
	    BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);

	    // Read response until the end
	    try {
	        while ((line = rd.readLine()) != null) { 
	            total.append(line + "\n"); 
	        }
	    } 
	    catch (IOException e) {
	    	if (DEBUG)
	        	Log.e(TAG, "Caught IOException in convertStreamToString()", e);
	    	return null;
	    }
	    finally {
	        try {
	            is.close();
	        }
	        catch (IOException e2) {
	        	if (DEBUG)
	            	Log.e(TAG, "Caught IOException in convertStreamToString()", e2);
	        	return null;
	        }
	    }

	    // Return full string
	    return total.toString();
	}

    public static void storeExtras(Context ctx, String zoneId, String extras) {
    	// A null zoneId is ignored. The "EXTRA_" prefix keeps zone entries apart from the "GUID"
    	// key in the same file.
    	if(zoneId != null) {
			SharedPreferences settings = ctx.getSharedPreferences(TAG_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("EXTRA_" + zoneId, extras);
			editor.commit();
    	}
    }
    
    public static String getStoredExtras(Context ctx, String zoneId) {
		SharedPreferences settings = ctx.getSharedPreferences(TAG_PREFERENCES, Context.MODE_PRIVATE);
		// String concatenation turns a null zoneId into the key "EXTRA_null".
		return settings.getString("EXTRA_" + zoneId, null);
    }
}
