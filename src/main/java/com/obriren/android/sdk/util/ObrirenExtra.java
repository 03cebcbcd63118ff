package com.obriren.android.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's extra parameters of a zone: the transition animation (one of ObrirenAdView's
 * ANIMATION_ codes) and the refresh time, given in seconds.
 */
public class ObrirenExtra {
	private final int animationTransition;
	private final long refreshTime;

	public ObrirenExtra(String json) throws JSONException {
		JSONObject extra = new JSONObject(json);
		animationTransition = extra.optInt("animation", 0);
		refreshTime = extra.optLong("refresh", 0) * 1000;
	}

	public int getAnimationTransition() {
		return animationTransition;
	}

	/** Refresh time in milliseconds, 0 for none. */
	public long getRefreshTime() {
		return refreshTime;
	}
}
