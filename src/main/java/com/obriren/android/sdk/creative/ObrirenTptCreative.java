/*
 * Shows HTML ad content in a WebView and signals ready straight away, without waiting for the page
 * to render; the click URLs passed up are null, so no click listener is set.
 */
package com.obriren.android.sdk.creative;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

/**
 * An ad given as HTML, shown in a WebView.
 */
public class ObrirenTptCreative extends ObrirenBaseCreative {

	public ObrirenTptCreative(Context context, String format, Handler handler, String content, String impressionUrl) {
		super(context, handler, impressionUrl, null, null);
		WebView web = new WebView(context);
		web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		addView(web);
		ready();
	}
}
