package com.obriren.android.sdk.provider;

/**
 * Content of the screen the ad is shown on, sent with the ad request for better targeting.
 */
public interface ContentProvider {
	/**
	 * Paired with getLanguage(), which names the language of this text.
	 */
	public String getContent();

	/** Two letter language code of the content. */
	public String getLanguage();
}
