package com.obriren.android.sdk.provider;

import com.obriren.android.sdk.ObrirenAdInterstitial;

/**
 * Gets called when an ObrirenAdInterstitial has preloaded its ad or failed to.
 */
public interface InterstitialAdListener {
	public void onSuccessfulReceive(ObrirenAdInterstitial interstitial);

	/**
	 * Unlike AdListener's failure callback, no status is passed here.
	 */
	public void onFailedReceive(ObrirenAdInterstitial interstitial);
}
