/*
 * Media entry flagged as not an image; its URL and title are kept by RSSMedia.
 */
package si.peldelor.adriamedia.govorise.rss;

public class RSSVideo extends RSSMedia {
	public RSSVideo(String URL, String title) {
		super(URL, title, false);
	}
}
