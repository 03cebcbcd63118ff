/*
 * Helpers for ad layout and links: dip-to-pixel conversion and opening a URL in whatever app
 * handles ACTION_VIEW.
 */
package com.obriren.android.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class AdUtil {
	private static final String TAG = "Obriren Ad SDK";

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 before the cast rounds to nearest: 33 dip at density 1.5 gives 49.5 + 0.5 =
		// 50 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void openUrlInExternalBrowser(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No browser for " + uri);
		}
	}
}
