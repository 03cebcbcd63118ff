/*
 * Turns an RSS or Atom XML string into an RSSFeed by walking it with a pull parser. Start tags go
 * to the current item once an item or entry has opened, and otherwise to the feed or its image.
 * End tags add finished items and the image to the feed, and the channel end stops parsing.
 * Category names pass through getCategoryCase, which applies the case rule set in the app context,
 * and the app's all-categories label is added to each finished item and to the feed. Parser and
 * read errors are swallowed, so a partly built feed can be returned.
 */
package si.peldelor.adriamedia.govorise.rss;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import si.peldelor.adriamedia.govorise.AppGovoriSe;
import si.peldelor.adriamedia.govorise.Image;

@SuppressWarnings("unchecked")
public class XMLHandler {
	private static final String TAG = "XMLHandler";
	
	private Context context;

	//RSS
	static final String CHANNEL = "channel";
	static final String PUB_DATE = "pubDate";
	static final String DESCRIPTION = "description";
	static final String LINK = "link";
	static final String TITLE = "title";
	static final String ITEM = "item";
	static final String AUTHOR = "author";
	static final String IMAGE = "image";
	static final String CATEGORY = "category";
	static final String URL = "url";
	static final String CATEGORYTITLE = "categorytitle";
	static final String ENCLOSURE = "enclosure";
	
	//MOBILE.INFO
	static final String TEMPLATE = "template";

	//ATOM
	static final String ENTRY = "entry";
	static final String ID = "id";
	static final String PUBLISHED = "published";
	static final String SUMMARY = "summary";
	
	int count =0;
	/**
	 * Created at the start-document event of each parse; if xml is null, the field keeps what an
	 * earlier call left.
	 */
	RSSFeed feed = null;
	
	/**
	 * Feed-level category terms and titles, split on ';' and paired by index after parsing; they
	 * persist across calls on the same handler.
	 */
	String[] tmpCatArrRSS = null;
	String[] tmpCatTitleArrRSS = null;

	public XMLHandler(Context context){
		this.context = context;
	}
	
	public RSSFeed parse(String xml) {
		String allCategory;
		// The all-categories label is case-transformed and written back to the app context, so
		// parsing changes the stored label as a side effect.
		allCategory = ((AppGovoriSe) context).getAllCategoriesLabelName(); 
		allCategory = getCategoryCase(allCategory);
		((AppGovoriSe) context).setAllCategoriesLabelName(allCategory); 
		allCategory = ((AppGovoriSe) context).getAllCategoriesLabelName();
		try {	    
			XmlPullParser myParser = Xml.newPullParser();

			if(xml!=null) {
				myParser.setInput(new StringReader(xml));

				int event = myParser.getEventType();
				RSSItem item = null;
				Image image = null;
				boolean done = false;

				// Once the channel end tag sets done, everything after it is ignored.
				while (event != XmlPullParser.END_DOCUMENT && !done) {
					String name = null;
					switch (event) {
					case XmlPullParser.START_DOCUMENT:       	
						feed = new RSSFeed();		            
						break;
					case XmlPullParser.START_TAG:
						name = myParser.getName();
						
						if (name.equalsIgnoreCase(CHANNEL)){ 
							break;
						} 
						// item is never reset to null, so after the first item or entry opens,
						// every later start tag, even one between items, goes to the item branch
						// below.
						if ((name.equalsIgnoreCase(ITEM)) || (name.equalsIgnoreCase(ENTRY))) {                 		 
							item = new RSSItem();
							break;
						} 
						if (name.equalsIgnoreCase(IMAGE)) {                    	 
							image = new Image();
							break;
						}   
						if (item != null) {
							if (name.equalsIgnoreCase(LINK)) {
								// A link with no attributes carries its URL as text (RSS); with
								// attributes, the URL comes from href and the media kind from any
								// attribute value.
								if (myParser.getAttributeCount() == 0) {
									item.setLink(myParser.nextText());
								} else {
		                			String linkURL = "";
		                			String linkTitle = "";
		                			boolean imgURL = false;
		                			boolean videoURL = false;
		                			
		                			for (int i = 0; i < myParser.getAttributeCount(); i++) {
		                				if (myParser.getAttributeName(i).trim().equals("href")) {
		                					linkURL = myParser.getAttributeValue(i);
		                				} else if (myParser.getAttributeName(i).trim().equals("title")) {
		                					linkTitle = myParser.getAttributeValue(i);
		                				}
		                				
		                				// Every attribute value is compared, not only type; e.g.
		                				// href="a.png" type="image/png" title="T" leads to
		                				// addImageURL("a.png", "T").
		                				if (myParser.getAttributeValue(i).trim().equals("image/jpeg") || myParser.getAttributeValue(i).trim().equals("image/jpg") || myParser.getAttributeValue(i).trim().equals("image/png")) {
		                					imgURL = true;
		                				} else if (myParser.getAttributeValue(i).trim().equals("video/h264")) {
		                					videoURL = true;
		                				}
		                			}
		                			
		                			// Image wins over video; a link that is neither, such as a
		                			// plain alternate link, is dropped.
		                			if (imgURL) {
		                				item.addImageURL(linkURL, linkTitle);
		                			} else {
		                				if (videoURL) item.addVideo(linkURL, linkTitle);
		                			}
		                		}
							} else if ((name.equalsIgnoreCase(DESCRIPTION)) || (name.equalsIgnoreCase(SUMMARY))) {                                                  
								item.setDescription(myParser.nextText());
							} else if ((name.equalsIgnoreCase(PUB_DATE))) { 
								item.setPubDateRSS(myParser.nextText());
							}  else if ((name.equalsIgnoreCase(PUBLISHED))) { 
								item.setPubDateAtom(myParser.nextText());
							} else if (name.equalsIgnoreCase(TITLE)) {                                                   
								item.setTitle(myParser.nextText());
							} else if (name.equalsIgnoreCase(TEMPLATE)) {                                                   
								item.setTemplate(myParser.nextText());		 
							} else if (name.equalsIgnoreCase(ID)) {                                                   
								// The Atom id is stored as the link, replacing any link set
								// earlier in the same entry.
								item.setLink(myParser.nextText()); // Atom
							} else if (name.equalsIgnoreCase(ENCLOSURE)) { 
								for(int i=0;i<myParser.getAttributeCount();i++){
									// Only an attribute named exactly url, compared
									// case-sensitively, is taken; other enclosure attributes are
									// ignored.
									if(myParser.getAttributeName(i).equals(URL)){
										item.addImageURL(myParser.getAttributeValue(i), ""); 
									}
								}
							} else if (name.equalsIgnoreCase(CATEGORY)) {
								// The text content (RSS) or each term attribute (Atom) becomes an
								// item category after case transformation.
								if (myParser.getAttributeCount() == 0) {
									String catRSS = myParser.nextText();
									item.addCategory(getCategoryCase(catRSS));
								} else {
									for(int j=0;j<myParser.getAttributeCount();j++){
										if(myParser.getAttributeName(j).equals("term")){
											item.addCategory(getCategoryCase(myParser.getAttributeValue(j)));

										}
									}
								}
							} 
						} else if (item==null) {
							if (name.equalsIgnoreCase(TITLE)) {
								// Before any item, title and link go to the image once an image
								// tag has opened, because image is not cleared at its end tag;
								// otherwise they go to the feed.
								if (image!=null) {
									image.setTitle(myParser.nextText());
								} else {
									feed.setTitle(myParser.nextText());
								}
							} else if (name.equalsIgnoreCase(DESCRIPTION)) {
								feed.setDescription(myParser.nextText());
							} else if (name.equalsIgnoreCase(LINK)) {
								if (image!=null) {
									image.setLink(myParser.nextText());
								} else {
									feed.setLink(myParser.nextText());
								}
							} else if (name.equalsIgnoreCase(PUB_DATE)) {
								// feed-level publication date is ignored
							} else if (name.equalsIgnoreCase(URL)) {
								image.setURL(myParser.nextText());
							} else if (name.equalsIgnoreCase(CATEGORY))  {
								if (myParser.getAttributeCount() == 0) {
									String catRSS = myParser.nextText();
									// A text list such as "news;sport" becomes two terms, matched
									// later with the categorytitle list.
									tmpCatArrRSS = catRSS.split(";");
								} else {
									String term = ""; String label = ""; 
									for (int j = 0; j < myParser.getAttributeCount(); j++) {
										if (myParser.getAttributeName(j).equals("term")) {
											term = myParser.getAttributeValue(j);
										} else if (myParser.getAttributeName(j).equals("label")) {
											label = myParser.getAttributeValue(j);
										}
									}								
									// An Atom category is added only when both term and label are
									// non-empty.
									if ((!term.equals("")) && (!label.equals(""))) {
										label = getCategoryCase(label);
										term = getCategoryCase(term);
										feed.addCategory(label, term);
									}
								}

							} else if (name.equalsIgnoreCase(CATEGORYTITLE)) { 
								String catRSS =  myParser.nextText();
								tmpCatTitleArrRSS = catRSS.split(";");
							}
						}	    
						break;
					case XmlPullParser.END_TAG:
						name = myParser.getName();
						
						if (((name.equalsIgnoreCase(ITEM)) || (name.equalsIgnoreCase(ENTRY))) && (item != null)) {
							// allCategory was already transformed, and each transform gives the
							// same result when applied twice, so this repeats its stored form.
							item.addCategory(getCategoryCase(allCategory));

							feed.addItem(item);
						} else if (name.equalsIgnoreCase(IMAGE)) {
							feed.setImage(image);
						} else if (name.equalsIgnoreCase(CHANNEL)) {
							done = true;
						}
						break;
					}
					event = myParser.next();
				}
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		// Stays null only when no start-document event was handled, such as a null xml on a
		// handler's first parse.
		if (feed == null) {
			return null;
		}

		// Terms "a;b" and titles "A;B" give the pairs (a, A) and (b, B); a count mismatch or a
		// missing list adds none of them.
		if ((tmpCatArrRSS != null) && (tmpCatTitleArrRSS != null) && (tmpCatArrRSS.length == tmpCatTitleArrRSS.length)) {
			for (int k = 0; k < tmpCatArrRSS.length; k++) {
				feed.addCategory(getCategoryCase(tmpCatArrRSS[k]), getCategoryCase(tmpCatTitleArrRSS[k]));
			}
		}
		//Add the default all category
		feed.addCategory(getCategoryCase(allCategory), getCategoryCase(allCategory));

		return feed;
	}

	/**
	 * Applies the configured case rule: "U" gives upper case, "L" lower case, and "C" an upper
	 * first letter with the rest lower, e.g. "sPORT news" becomes "Sport news"; any other setting
	 * leaves the text unchanged.
	 */
	private String getCategoryCase(String cat) {
		String caseTransform = "";
		// The length check keeps an empty string away from substring(0, 1) and returns it as is.
		if (cat.length() > 0) {
			caseTransform = ((AppGovoriSe) context).getConfigFontSectionLabelTransf();
			
			if (caseTransform.equals("U")) {
				cat = cat.toUpperCase();
			} else if (caseTransform.equals("L")) {
				cat = cat.toLowerCase();
			} else if (caseTransform.equals("C")) {
				cat = cat.substring(0, 1).toUpperCase() + cat.substring(1).toLowerCase(); 
			}
		}
		
		return cat;
	}
}
