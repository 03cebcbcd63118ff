/*
 * Holds one feed entry: title, link, description, categories, and lists of image and video media.
 * Publication dates are parsed from RSS or Atom text by trying fixed patterns, and getPubDate
 * reformats them for display. The category and media lists are returned live, so callers see later
 * additions.
 */
package si.peldelor.adriamedia.govorise.rss;

import android.text.format.DateFormat;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RSSItem implements Comparable<RSSItem>{
	
	private static final String TAG = "RSSItem";
	
	/**
	 * The formatters are tried in order, RSS1 to RSS4. The MM variants accept a numeric month, and
	 * the ones without Z accept text whose offset has been stripped.
	 */
	static SimpleDateFormat FORMATTER_RSS1	= new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	static SimpleDateFormat FORMATTER_RSS2	= new SimpleDateFormat("EEE, dd MM yyyy HH:mm:ss Z", Locale.ENGLISH);
	static SimpleDateFormat FORMATTER_RSS3	= new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
	static SimpleDateFormat FORMATTER_RSS4	= new SimpleDateFormat("EEE, dd MM yyyy HH:mm:ss", Locale.ENGLISH);	
	static SimpleDateFormat FORMATTER_ATOM 	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat FORMATTER_OUT 	= new SimpleDateFormat("EEEE, dd. MM. yyyy hh:mm:ss");
	
	private String title;
	private URL link;
	private Date pubDate;
	private String description;
	private String template;
	private List<String> category = new ArrayList<String>();	
	private List<RSSImage> imageURL = new ArrayList<RSSImage>();
	private List<RSSVideo> videoURL = new ArrayList<RSSVideo>();	
		
	public RSSItem() {	
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Throws a RuntimeException wrapping MalformedURLException for any link that java.net.URL
	 * rejects.
	 */
	public void setLink(String link) {
		try {
			this.link = new URL(link);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void setTemplate(String template) {
		this.template = template;
	}
	
	/**
	 * An input ending in +0100 loses that offset, so RSS1 and RSS2 fail for lack of a zone and
	 * RSS3 parses it. An offset like +0530 is not stripped and is read by RSS1. If every pattern
	 * fails, pubDate ends null.
	 */
	public void setPubDateRSS(String date) {
		//remove time zone offsets such as +0100 and -0800
		String s = date.replaceAll("\\+0([0-9]){1}00", "");
		s = s.replaceAll("\\-0([0-9]){1}00", "");
		
		try {
			pubDate = FORMATTER_RSS1.parse(s.trim());
		} catch (ParseException e) {
			pubDate = null;
			try {
				pubDate = FORMATTER_RSS2.parse(s.trim());
			} catch (ParseException e1) {
				pubDate = null;
				try {
					pubDate = FORMATTER_RSS3.parse(s.trim());
				} catch (ParseException e2) {
					pubDate = null;
						try {
							pubDate = FORMATTER_RSS4.parse(s.trim());
						} catch (ParseException e3) {
							pubDate = null;
					}
				}
			}
		}	
	}
	
	/**
	 * Turns the ISO form yyyy-MM-ddTHH:mm:ssZ into "yyyy-MM-dd HH:mm:ss". parse ignores any text
	 * after the seconds, such as an offset, and a failure leaves pubDate null.
	 */
	public void setPubDateAtom(String date) {
		String s = date.replace("T", " ");
		s = s.replace("Z", " ");
		try {
			pubDate = FORMATTER_ATOM.parse(s.trim());
		} catch (ParseException e) {
			pubDate = null;
		}
	}
	
	public void addCategory(String category) {
		this.category.add(category);
	}

	public void addImageURL(String URL, String title) {
		imageURL.add(new RSSImage(URL, title));
	}
	
	public void addVideo(String URL, String title) {
		videoURL.add(new RSSVideo(URL, title));
	}
	
	/**
	 * Returns "" when no date was parsed; otherwise the day name, day, month number, year and
	 * 24-hour time.
	 */
	public String getPubDate() {
		String date;
		if(pubDate == null)
			date = "";
		else
			date = DateFormat.format("EEEE, dd. MM. yyyy HH:mm", pubDate).toString();
		return date; 
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getLink() {	
		return link.toString();
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getTemplate() {
		return template;
	}
	
	public List<String> getCategoryAll() {
		return category;
	}
	
	public List<RSSImage> getImageURLAll() {
		return imageURL;
	}
	
	/**
	 * Returns a copy without the first image when there are at least two images; otherwise it
	 * returns null rather than an empty list.
	 */
	public List<RSSImage> getImageURLWithoutFirst() {
		
		List<RSSImage> imageURL2 = null;	
		
		if(imageURL.size() != 0 && imageURL.size() != 1) {
			imageURL2 = new ArrayList<RSSImage>(imageURL);
			imageURL2.remove(0);
		} 
		
		return imageURL2;
	}
	
	public List<RSSVideo> getVideoURLAll() {
		return videoURL;
	}
	
	public String getImageURLFirst() {
		return imageURL.size() > 0 ? imageURL.get(0).getURL() : null;
	}
	
	/**
	 * Joins the categories with ", " in insertion order, so ["News", "Sport"] gives "News, Sport".
	 */
	public String getCategoryAllString() {
		String categoryString = "";
		if(category.size() != 0) {
			for(int i = 0; i < category.size(); i++) {
				categoryString = categoryString.concat(category.get(i)).concat(", ");
			}
			if(categoryString.length() > 2) categoryString = categoryString.substring(0, categoryString.length() - 2);
		} 
		
		return categoryString;
	}
	
	public boolean isCategory(String category) {
		return this.category.contains(category);
	}

	/**
	 * Every pair compares equal, so a stable sort such as Collections.sort keeps the original
	 * order.
	 */
	@Override
	public int compareTo(RSSItem item) {
		return 0;
	}
}
