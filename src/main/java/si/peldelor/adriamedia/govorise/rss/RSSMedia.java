/*
 * Describes one media reference, with its URL, title and whether it is an image, and makes it
 * Parcelable. writeToParcel and readFromParcel must keep the same order: title, URL, then a
 * one-element boolean array. CREATOR always rebuilds a plain RSSMedia, so RSSImage and RSSVideo
 * come back as RSSMedia with isImage kept.
 */
package si.peldelor.adriamedia.govorise.rss;

import android.os.Parcel;
import android.os.Parcelable;

public class RSSMedia implements Parcelable {
	String URL = null;
	String title = "";
	boolean isImage = true;
	
	private RSSMedia(Parcel in) {
		readFromParcel(in);
	}
	
	public RSSMedia(String URL, String title, boolean isImage) {
		this.URL = URL;
		this.title = title;
		this.isImage = isImage;
	}
	
	public void setURL(String URL) {
		this.URL = URL;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getURL() {
		return URL;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean isImage() {
		return isImage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(URL);
		// The flag travels as a one-element boolean array, and readFromParcel reads it back the
		// same way.
		out.writeBooleanArray(new boolean[] {isImage});
	}
	
	private void readFromParcel(Parcel in) {
		title = in.readString();
		URL = in.readString();
		
		boolean[] arr = new boolean[1];
		in.readBooleanArray(arr);
		isImage = arr[0];
	}
	
	public static final Parcelable.Creator<RSSMedia> CREATOR = new Parcelable.Creator<RSSMedia>() {

		@Override
		public RSSMedia createFromParcel(Parcel in) {
			return new RSSMedia(in);
		}

		@Override
		public RSSMedia[] newArray(int size) {
			return new RSSMedia[size]; 
		}
	};

}
