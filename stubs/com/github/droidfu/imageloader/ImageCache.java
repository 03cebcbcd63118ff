package com.github.droidfu.imageloader;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for droid-fu's image cache: the bitmaps loaded so far, by their URL, in memory.
 */
public final class ImageCache {
	private static final String TAG = "ImageCache";

	private final ConcurrentHashMap<String, Bitmap> bitmaps = new ConcurrentHashMap<String, Bitmap>();

	public Bitmap getBitmap(String imageUrl) {
		return bitmaps.get(imageUrl);
	}

	void put(String imageUrl, Bitmap bitmap) {
		bitmaps.put(imageUrl, bitmap);
	}

	void clear() {
		bitmaps.clear();
	}
}
