package com.obriren.android.sdk.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;

/**
 * Gives the last known location of the device for geo aware ad requests.
 */
public class LocationManager {
	private static final String TAG = "Obriren Ad SDK";

	private static LocationManager instance = null;
	private final android.location.LocationManager manager;

	private LocationManager(Context context) {
		manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManager(context.getApplicationContext());
		}
		return instance;
	}

	/** The newest of the last locations known to the enabled providers, or null. */
	public Location getLastLocation() {
		Location last = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "No permission for the location");
		}
		return last;
	}
}
