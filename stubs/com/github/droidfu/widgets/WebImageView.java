/*
 * In this stub WebImageView is an ImageView that shows nothing while loading, unlike droid-fu's,
 * which is a ViewSwitcher that shows a progress spinner until the image arrives.
 */
package com.github.droidfu.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.github.droidfu.imageloader.ImageLoader;

/**
 * Stand-in for droid-fu's WebImageView (com.github.droidfu, not on Maven Central): an image view
 * that downloads its image in the background through ImageLoader, which caches it, and shows it.
 */
public class WebImageView extends ImageView {
	private static final String TAG = "WebImageView";

	private String imageUrl;
	private volatile boolean loaded = false;

	public WebImageView(Context context, String imageUrl, boolean autoLoad) {
		super(context);
		this.imageUrl = imageUrl;
		if (autoLoad) {
			loadImage();
		}
	}

	public WebImageView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void loadImage() {
		final String url = imageUrl;
		new Thread() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = ImageLoader.load(url);
					if (bitmap != null && url.equals(imageUrl)) {
						loaded = true;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					Log.w(TAG, "image not loaded: " + url);
				}
			}
		}.start();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void reset() {
		imageUrl = null;
		loaded = false;
		setImageDrawable(null);
	}
}
