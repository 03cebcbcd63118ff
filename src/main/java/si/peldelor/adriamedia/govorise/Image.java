/*
 * A plain holder for a feed channel image's title, link and URL; each starts as an empty string,
 * but a setter given null stores null.
 */
package si.peldelor.adriamedia.govorise;

// channel image of a feed
public class Image {
	private static final String TAG = "Image";
	
	private String title = "";
	private String link = "";
	private String URL = "";
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public void setURL(String URL) {
		this.URL = URL;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getLink() {
		return link;
	}
	
	public String getURL() {
		return URL;
	}
}
