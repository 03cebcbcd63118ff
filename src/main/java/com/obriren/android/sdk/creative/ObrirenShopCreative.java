/*
 * Builds a shop ad as one horizontal row, LinearLayout's default orientation, with the product
 * image first and its text after. The text is set at once, while the image arrives from the base
 * class's background download.
 */
package com.obriren.android.sdk.creative;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obriren.android.sdk.util.ObrirenExtra;

/**
 * A shop ad: the product's image with its text beside it.
 */
public class ObrirenShopCreative extends ObrirenBaseCreative {

	public ObrirenShopCreative(Context context, String format, Handler handler, ObrirenExtra extras, String content,
			String imageUrl, String impressionUrl, String clickUrl, String redirectUrl) {
		super(context, handler, impressionUrl, clickUrl, redirectUrl);
		LinearLayout row = new LinearLayout(context);
		ImageView image = new ImageView(context);
		TextView text = new TextView(context);
		text.setText(content);
		row.addView(image);
		row.addView(text);
		addView(row);
		// If the download or decoding fails, the row shows only the text and ready is never sent
		// to the ad view.
		loadImage(image, imageUrl);
	}
}
