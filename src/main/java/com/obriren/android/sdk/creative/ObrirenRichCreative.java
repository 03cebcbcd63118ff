/*
 * Builds a one-image ad: an ImageView is added to this frame and filled by the base class's
 * background download, which signals ready only after the image decodes.
 */
package com.obriren.android.sdk.creative;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

/**
 * An ad that is one image.
 */
public class ObrirenRichCreative extends ObrirenBaseCreative {

	public ObrirenRichCreative(Context context, String format, Handler handler, String imageUrl, String impressionUrl,
			String clickUrl, String redirectUrl) {
		super(context, handler, impressionUrl, clickUrl, redirectUrl);
		ImageView image = new ImageView(context);
		addView(image);
		loadImage(image, imageUrl);
	}
}
