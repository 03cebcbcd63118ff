/*
 * Turns a list of RSSMedia items into full-size pages for a Gallery widget. Each page is a
 * FrameLayout that holds one of two views: a remote image view that starts loading its URL at
 * once, or a VideoView with playback controls pointed at the URL. getView picks the builder from
 * the item's isImage flag.
 */
package si.peldelor.adriamedia.govorise.gallery;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.MediaController;
import android.widget.VideoView;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

import si.peldelor.adriamedia.govorise.rss.RSSMedia;

public class ArticleGalleryAdapter extends BaseAdapter {
	private static final String TAG = "ArticleGalleryAdapter";
	Context context;
	String[] urls;
	/**
	 * Backs the count, the items and the views, so it must be set through the list constructor
	 * before the adapter is attached.
	 */
	ArrayList<RSSMedia> links;
	
	public ArticleGalleryAdapter(Context context, String[] urls) {
		this.context = context;
		this.urls = urls;
	}

	public ArticleGalleryAdapter(Context context, ArrayList<RSSMedia> links) {
		this.context = context;
		this.links = links;
	}

	public int getCount() {
		return this.links.size();
	}

	public Object getItem(int position) {
		return links.get(position);
	}

	/**
	 * Item ids are just positions, so an item's id changes when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		String url;
		View v;
		// Both branches read the same URL, and only the kind of view built from it differs.
		boolean isImage = ((RSSMedia) getItem(position)).isImage();
		if (isImage) {
			url = ((RSSMedia) getItem(position)).getURL();
			v = getImageView(convertView, url);
		} else {
			url = ((RSSMedia) getItem(position)).getURL();
			v = getVideoView(convertView, url);
		}

		return v;
	}

	private View getImageView(View convertView, String url) {
		WebImageView viewHolder;
		viewHolder = new WebImageView(context, null, false);
		viewHolder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		FrameLayout f = new FrameLayout(context);
		f.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));

		f.addView(viewHolder, 0);
		f.setBackgroundColor(Color.BLACK);
		// The recycled convertView is replaced by the new frame, so every call builds fresh views;
		// the inner view is kept as the frame's tag.
		convertView = f;
		convertView.setTag(viewHolder);

		// The new view is reset, given its URL and told to load, so the download starts as soon as
		// the page is built.
		viewHolder.reset();
		viewHolder.setImageUrl(url);
		viewHolder.loadImage();

		return convertView;
	}

	private View getVideoView(View convertView, String url) {
		VideoView videoView;
		videoView = new VideoView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		videoView.setLayoutParams(lp);

		FrameLayout f = new FrameLayout(context);
		f.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		

		f.addView(videoView, 0);
		convertView = f;
		convertView.setTag(videoView);

		// The controller is anchored to the video view and drives it, and setVideoURI only sets
		// the source; no call here starts playback.
		MediaController mc = new MediaController(context);
		mc.setAnchorView(videoView);
		mc.setMediaPlayer(videoView);
		Uri video = Uri.parse(url);
		
		videoView.setMediaController(mc);
		videoView.setVideoURI(video);

		return convertView;
	}

}
