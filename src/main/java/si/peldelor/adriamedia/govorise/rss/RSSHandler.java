/*
 * Turns an RSS XML string into an RSSFeed with a pull parser. One loop walks the parser events:
 * START_DOCUMENT creates the feed, start tags route element text to the current item, image or
 * channel, and end tags attach the finished item or image. The loop stops at </channel>. The feed
 * is kept in a field, so a handler given null input returns its previous feed.
 */
package si.peldelor.adriamedia.govorise.rss;

import android.content.Context;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import si.peldelor.adriamedia.govorise.Image;
import si.peldelor.adriamedia.govorise.R;

public class RSSHandler {
	private static final String TAG = "RSSHandler";
	
	// tag identifiers
    static final String CHANNEL = "channel";
    static final String PUB_DATE = "pubDate";
    static final String DESCRIPTION = "description";
    static final String LINK = "link";
    static final String IMAGE = "image";
    static final String TITLE = "title";
    static final String ITEM = "item";
    static final String ENCLOSURE = "enclosure";
    static final String CATEGORY = "category";
    static final String URL = "url";
    
	int count = 0;
	RSSFeed feed = null;
	
    private Context context = null;

    public RSSHandler(Context context) {
            this.context = context;
    }
    
    public RSSFeed parse(String rss) {
    	XmlPullParser parser = Xml.newPullParser();
    	// With null input nothing is parsed and the field is returned as it is, which is null on a
    	// new handler.
    	if(rss != null) {
	    	// Any exception, including one thrown by setLink for a malformed item link, ends
	    	// parsing; the feed built so far is returned.
	    	try {
				parser.setInput(new StringReader(rss));
				int eventType = parser.getEventType();
				RSSItem item = null;
				Image image = null;
				boolean done = false;
				// done is set at </channel>, so anything after it is ignored.
				while (eventType != XmlPullParser.END_DOCUMENT && !done){
					 String name = null;
					 switch (eventType){
						case XmlPullParser.START_DOCUMENT:
							feed = new RSSFeed();
							break;
						case XmlPullParser.START_TAG:
							name = parser.getName();
							if (name.equalsIgnoreCase(CHANNEL)) {
								//Ignore start tag
							} else if (name.equalsIgnoreCase(ITEM)) {
								// A new item starts here. item is never reset to null afterwards,
								// so channel-level tags that follow are read as fields of the last
								// item.
								item = new RSSItem();
							} else if (name.equalsIgnoreCase(IMAGE)) {
								// Once set, image stays non-null, so channel title and link seen
								// later go to the image, not to the feed.
								image = new Image();
							} else if (item != null){
								if (name.equalsIgnoreCase(LINK)){
									// nextText reads the element's text and leaves the parser on
									// its end tag, so the following parser.next moves past it.
									String link = parser.nextText();
									item.setLink(link);
								} else if (name.equalsIgnoreCase(DESCRIPTION)){
									String description = parser.nextText();
									item.setDescription(description);
								} else if (name.equalsIgnoreCase(PUB_DATE)){
									// publication date is ignored
								} else if (name.equalsIgnoreCase(TITLE)){
									String title = parser.nextText();
									item.setTitle(title);
								} else if (name.equalsIgnoreCase(ENCLOSURE)){
									// Only the url attribute of an enclosure is kept, stored as an
									// image with an empty title whatever the enclosure type.
									for(int i = 0; i < parser.getAttributeCount(); i++) {
										if (parser.getAttributeName(i).equals(URL)) {
											String url= parser.getAttributeValue(i);
											item.addImageURL(url, "");

										}
									}
								} else if (name.equalsIgnoreCase(CATEGORY)) {
									String category = parser.nextText();
									
									item.addCategory(category);
									// Each new item category is also registered on the feed with
									// itself as slug, so getCategoryFeed can find it.
									if(!feed.getCategoriesAll().containsKey(category)) {
										feed.addCategory(category, category);
									}
								}	
							} else if(item == null) {
								if (name.equalsIgnoreCase(TITLE)) {
									if(image == null) {
										feed.setTitle(parser.nextText());
									} else {
										image.setTitle(parser.nextText());
									}
								} else if(name.equalsIgnoreCase(DESCRIPTION)){
									feed.setDescription(parser.nextText());
								} else if(name.equalsIgnoreCase(LINK)){
									if(image == null) {
										feed.setLink(parser.nextText());
									} else {
										image.setLink(parser.nextText());
									}
								} else if (name.equalsIgnoreCase(PUB_DATE)){
									// publication date is ignored
								} else if(name.equalsIgnoreCase(URL)){
									image.setURL(parser.nextText());
									
								} else if(name.equalsIgnoreCase(CATEGORY)) {
									String category = parser.nextText();
									feed.addCategory(category, category);
								}
							}
							break;
						case XmlPullParser.END_TAG:
							name = parser.getName();
							
							if (name.equalsIgnoreCase(ITEM) && item != null){
								// Each finished item also gets the localized R.string.all text as
								// a category before it is appended to the feed.
								item.addCategory(context.getString(R.string.all));
								feed.addItem(item);
							} else if(name.equalsIgnoreCase(IMAGE)) {
								feed.setImage(image);
							} else if(name.equalsIgnoreCase(CHANNEL)) {
								done = true;
							} 
							break;
						}	
						eventType = parser.next();
					}	
				} catch (Exception e) {			
				}
				}
    	
    	return feed;
    }
}
