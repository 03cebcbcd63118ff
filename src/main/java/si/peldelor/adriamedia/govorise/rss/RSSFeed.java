/*
 * Holds one parsed RSS channel: its title, link, description, image, the items in arrival order,
 * and a category map from category name to the slug that items carry. RSSHandler fills it, and
 * getCategoryFeed filters the items by the slug mapped to a category.
 */
package si.peldelor.adriamedia.govorise.rss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import si.peldelor.adriamedia.govorise.Image;

public class RSSFeed {
	private static final String TAG = "RSSFeed";
	
	/**
	 * Number of items appended through addItem, and the index used for the next insert.
	 */
	int count = 0;
	private String title = "";
	private String link = "";
	private String description = "";
	private String language = "";
	private String pubDate = "";
	private String ttl = "";
	private HashMap<String, String> categories = null;
	private ArrayList<RSSItem> items = new ArrayList<RSSItem>();
	private Image image; 
	
	public RSSFeed() {
		categories = new HashMap<String, String>();
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public void setImage(Image image) {
		this.image = image;
	}
	
	public void addCategory(String category, String label) {
		categories.put(category, label);
	}
	
	public void addItem(RSSItem item) {
		items.add(count, item);
		count++;
	}
	
	public int getItemCount() {
		return count;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<RSSItem> getAllItems() {
		return items;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getLink() {
		return link;
	}
	
	public RSSItem getItem(int position) {
		return items.get(position);
	}
	
	public Image getImage() {
		return image;
	}
	
	public HashMap<String, String> getCategoriesAll() {
		return categories;
	}
	
	public void resetCategories() {
		categories = new HashMap<String, String>();
	}
	
	public void initCategories(String key, String value) {
		categories = new HashMap<String, String>();
		categories.put(key, value);
	}
	
	/**
	 * Joins the map keys with ", " in the map's iteration order, for example "News, Sport"; an
	 * empty map gives "".
	 */
	public String getCategoriesAllString() {
		Iterator<String> iterCategory;
		String categoriesString = "";
		
		if(categories.size() != 0) {
			iterCategory = categories.keySet().iterator();
			while (iterCategory.hasNext()) {
				categoriesString = categoriesString.concat(iterCategory.next()).concat(", ");
			}
			categoriesString = categoriesString.substring(0, categoriesString.length() - 2);
		}
		
		return categoriesString;
	}
	
	/**
	 * Looks up the slug for category and keeps, in feed order, the items whose category list
	 * contains it. An unknown category yields a null slug and so an empty list, unless some item
	 * holds a null category.
	 */
	public ArrayList<RSSItem> getCategoryFeed(String category) {
		String categorySlug = categories.get(category);
		ArrayList<RSSItem> catItems = new ArrayList<RSSItem>();
		
		for(int i = 0; i < items.size(); i++) {
			RSSItem item = items.get(i);
			if (item.getCategoryAll().contains(categorySlug)) {
				catItems.add(item);
			}
		}
		return catItems;
	}
}
