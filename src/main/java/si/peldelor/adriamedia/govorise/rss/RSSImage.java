/*
 * Media entry flagged as an image; its URL and title are kept by RSSMedia.
 */
package si.peldelor.adriamedia.govorise.rss;

public class RSSImage extends RSSMedia {
	public RSSImage(String URL, String title) {
		super(URL, title, true);
	}
}
