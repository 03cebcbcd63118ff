package com.obriren.android.sdk.provider;

import com.obriren.android.sdk.ObrirenAdView;

/**
 * Gets called when an ObrirenAdView has shown a new ad or failed to get one.
 */
public interface AdListener {
	public void onSuccessfulLoad(ObrirenAdView view);

	/**
	 * status may be an HTTP status such as 404, or a negative value.
	 */
	public void onFailedLoad(ObrirenAdView view, int status);
}
