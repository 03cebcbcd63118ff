package com.github.droidfu.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for droid-fu's ImageLoader (com.github.droidfu, not on Maven Central): downloads
 * images and keeps them in its image cache. Only what GovoriSe and WebImageView use.
 */
public final class ImageLoader {
	private static final String TAG = "ImageLoader";

	private static final ImageCache imageCache = new ImageCache();

	public static ImageCache getImageCache() {
		return imageCache;
	}

	public static void clearCache() {
		imageCache.clear();
	}

	/** The image of the URL, from the cache or else downloaded and cached; null if it is no image. */
	public static Bitmap load(String imageUrl) throws IOException {
		Bitmap bitmap = imageCache.getBitmap(imageUrl);
		if (bitmap == null) {
			InputStream in = new URL(imageUrl).openStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bitmap != null) {
				imageCache.put(imageUrl, bitmap);
			}
		}
		return bitmap;
	}
}
