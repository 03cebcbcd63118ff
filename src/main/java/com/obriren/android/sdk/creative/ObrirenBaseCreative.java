package com.obriren.android.sdk.creative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obriren.android.sdk.BrowserActivity;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The view of one ad. Once its content is ready it sends the ad view's handler the message 1337,
 * it reports its impression once when it is first shown, and a click goes through the click URL
 * to the landing page in the BrowserActivity.
 */
public abstract class ObrirenBaseCreative extends FrameLayout implements View.OnClickListener {
	private static final String TAG = "Obriren Ad SDK";
	/** Message to the ad view: this creative is ready to be shown. */
	public static final int READY = 1337;

	protected final Handler handler;
	private final String impressionUrl;
	private final String clickUrl;
	private final String redirectUrl;
	private boolean impressionReported = false;

	protected ObrirenBaseCreative(Context context, Handler handler, String impressionUrl, String clickUrl, String redirectUrl) {
		super(context);
		this.handler = handler;
		this.impressionUrl = impressionUrl;
		this.clickUrl = clickUrl;
		this.redirectUrl = redirectUrl;
		if (redirectUrl != null) {
			setOnClickListener(this);
		}
	}

	protected void ready() {
		handler.sendEmptyMessage(READY);
	}

	/** Downloads the image in the background, shows it, then tells the ad view. */
	protected void loadImage(final ImageView view, final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpEntity entity = new DefaultHttpClient().execute(new HttpGet(url)).getEntity();
					InputStream in = entity.getContent();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) {
						throw new Exception("Not an image");
					}
					handler.post(new Runnable() {
						public void run() {
							view.setImageBitmap(bitmap);
							ready();
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "Failed to load the ad image " + url + ": " + e.getMessage());
				}
			}
		}.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!impressionReported) {
			impressionReported = true;
			report(impressionUrl);
			Log.i(TAG, "Ad impression reported");
		}
	}

	public void onClick(View v) {
		report(clickUrl);
		BrowserActivity.launchWebView(getContext(), Uri.parse(redirectUrl));
	}

	private static void report(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					new DefaultHttpClient().execute(new HttpGet(url)).getEntity().consumeContent();
				} catch (Exception e) {
					Log.e(TAG, "Failed to report " + url, e);
				}
			}
		}.start();
	}
}
