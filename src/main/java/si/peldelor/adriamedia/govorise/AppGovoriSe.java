/*
 * Holds the app's shared state as the Android Application object: the parsed configuration, the
 * latest parsed feed and the preferences file that every getter reads. On the very first launch,
 * onCreate seeds the preferences from the manifest's config URL, then copies bundled assets, fonts
 * and config.json into internal storage and flattens that JSON into preference keys through
 * setPreferences. Later, refreshFeed first runs newConfig, which downloads the remote
 * configuration and, only when its version is higher, rewrites preferences and clears cached files
 * and images. It then fetches the feed, falling back to the cached feed.xml when the download
 * returns empty, and parses it. The font, color and image getters only read values that these
 * steps stored before.
 */
package si.peldelor.adriamedia.govorise;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import si.peldelor.adriamedia.govorise.handler.ApiHandler;
import si.peldelor.adriamedia.govorise.handler.InternalStorageHandler;
import si.peldelor.adriamedia.govorise.helpers.MCalendar;
import si.peldelor.adriamedia.govorise.rss.RSSFeed;
import si.peldelor.adriamedia.govorise.rss.RSSImage;
import si.peldelor.adriamedia.govorise.rss.RSSVideo;
import si.peldelor.adriamedia.govorise.rss.XMLHandler;

/**
 * One instance lives for the whole process, so screens can read configuration, feed and
 * preferences through their application context.
 */
public class AppGovoriSe extends Application {
	private static final String TAG = "AppGovoriSe";	
	
	// facebook app id
	private static final String fbAppID = "YOUR_FACEBOOK_APP_ID";
	private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	
	/**
	 * Set to this in onCreate and used for asset access, the files directory and the feed parser.
	 */
	Context context;
	/**
	 * Stays null until refreshFeed parses a feed; getCategoriesAll needs it to be non-null.
	 */
	RSSFeed feed = null;
	/**
	 * Parsed configuration JSON, set on first launch or when newConfig accepts a newer version;
	 * null on later launches until a newer remote version arrives.
	 */
	JSONObject config = null;
	/**
	 * Private app directory named after APP_DIR, created in onCreate through getDir.
	 */
	File appDir = null;
		
	private static final String FILE_FEED = "feed.xml";
	private static final String FILE_CONFIG = "config.json";
	private static final String FILE_TEMPLATE = "default.html";
	private static final String FILE_TEMPLATE_ABOUT = "about.html";
	
	private static final String FILE_SPLASH = "splash_screen.png";
	private static final String FILE_LOGO = "logo.png";
	private static final String FILE_LOGO_ARTICLE = "logo_article.png";
	private static final String FILE_ICON_VIDEO = "ic_video.png";
	private static final String APP_DIR = "asset";
	private static final String FILE_BUTTON_VIDEO_PLAY = "ic_video_icon.png";
	
	private static final String FILE_ICON_GALLERY = "ic_gallery.png";
	private static final String FILE_HEADER_BG = "header_bg.png";
	private static final String FILE_HEADER_ARTICLE_BG = "header_article_bg.png";
	private static final String FILE_BUTTON_ABOUT_DEFAULT = "ic_about_default.png";
	private static final String FILE_BUTTON_ABOUT_PRESSED = "ic_about_pressed.png";
	
	private static final String FILE_BUTTON_SHARE_DEFAULT = "ic_share_default.png";
	private static final String FILE_BUTTON_SHARE_PRESSED = "ic_share_pressed.png";
	
	private static final String FILE_BUTTON_REFRESH_DEFAULT = "ic_refresh_default.png";
	private static final String FILE_BUTTON_REFRESH_PRESSED = "ic_refresh_pressed.png";
	
	private static final String FILE_BUTTON_BACK_DEFAULT = "ic_back_default.png";
	private static final String FILE_BUTTON_BACK_PRESSED = "ic_back_pressed.png";
	
	/**
	 * Name of the single preferences file holding every setting written here;
	 * getSharedPrefFileName exposes it to other classes.
	 */
	private static final String SETTING_SHAREDPREFS = "config";
	
	private static final String SETTING_CONFIGURL = "configurl";
	private static final String SETTING_ASSET_URL = "asseturl";
	private static final String SETTING_FEEDURL = "feed";
	private static final String SETTING_ALLCATEGORIES = "all";
	private static final String SETTING_VERSION = "version";
	private static final String SETTING_AD_URL = "adurl";
	private static final String FONTS = "fonts";
	private static final String STYLE = "style";
	private static final String NAME = "name";
	private static final String SIZE = "size";
	private static final String TRANSF = "transf";
	private static final String LIST_ITEM_TITLE = "listItemTitle";
	private static final String LIST_ITEM_SUBTITLE = "listItemSubtitle";
	private static final String SECTION_LABEL = "sectionLabel";
	private static final String LIST_ITEM_DATE = "listItemDate";
	private static final String COLORS = "colors";
	private static final String LIST_ITEM_BACKGROUND = "listItemBackground";
	private static final String SECTION_BACKGROUND = "sectionBackground";
	private static final String SECTION_TEXT = "sectionText";
	private static final String SECTION_TEXT_SELECTED = "sectionTextSelected";
	private static final String BUTTON_ABOUT_BG = "buttonAboutBackground";
	private static final String BUTTON_REFRESH_BG = "buttonRefreshBackground";
	private static final String BUTTON_BACK_BG = "buttonBackBackground";
	private static final String BUTTON_SHARE_BG = "buttonShareBackground";
	
	private static final String AD_SPLASH_TIME = "adSplashTime";
	private static final String SHOW_SECTION = "showSection";
	private static final String SHOW_DESCRIPTION = "showDescription";
	private static final String AD_SPLASH_URL = "sponsoradimg";
	
	/**
	 * Length limit that other classes read through the static getTweetLen.
	 */
	private static final int TWEET_LEN = 128;
	
		
	SharedPreferences sharedPrefs;
	
	/**
	 * Only the first-launch branch does work here; on later launches the preferences are already
	 * filled and nothing below runs.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		this.appDir = getDir(APP_DIR, Context.MODE_PRIVATE);
		
		context = this;
		
		sharedPrefs = getSharedPreferences(SETTING_SHAREDPREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();	
		
		// An empty preferences file marks the first launch, since every later run has at least the
		// config URL stored.
		if (sharedPrefs.getAll().size() == 0) {
			
			// Clears the ad image state and the image loader cache before any configuration
			// exists.
			this.clearCacheAd();		
			
			// get configuration URL from manifest
            ApplicationInfo ai = null;
			try {
				// Reads the "configurl" entry from the manifest meta-data and commits it at once,
				// so newConfig can later download the remote configuration from it.
				ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				String cURL = ai.metaData.getString("configurl"); 
	            editor.putString(SETTING_CONFIGURL, cURL);
	            editor.commit();       
	            
			} catch (PackageManager.NameNotFoundException e) {
				// Without package info the method stops, leaving the preferences empty, so the
				// next launch enters this branch again.
				return;
			}
			
			editor.remove(SHOW_SECTION);
			editor.remove(SHOW_DESCRIPTION);
			
			MCalendar cal = new MCalendar();
			
			// Stores the ad splash date from MCalendar.getDateYes; newConfig writes the same value
			// again whenever it accepts a new version.
			editor.putString(AD_SPLASH_TIME, cal.getDateYes());
			
			// After this commit the file holds exactly two keys, configurl and adSplashTime,
			// because the removes above only dropped keys that were not yet set.
			editor.commit();
						
			// copy play button image
			InternalStorageHandler ih = new InternalStorageHandler(AppGovoriSe.this);
			// Copies the play button image under the same name; newConfig deletes this file when a
			// new version arrives.
			ih.copy("ic_video_icon.png", "ic_video_icon.png");		
			
			
			// Fetches the preferences again so the count below sees the commits made above.
			this.sharedPrefs = getSharedPreferences(SETTING_SHAREDPREFS, Context.MODE_PRIVATE);
		
			// The count is 2 when both commits above succeeded, and only then are assets copied
			// and the configuration parsed.
			if (this.sharedPrefs.getAll().size() == 2) {				
					
				try {
					// copy all files from android assets/asset/ to internal storage
					try{
						// Copies each file in the "asset" folder of the APK's assets into internal
						// storage under its bare name, so "asset/logo.png" becomes "logo.png", the
						// name the image getters later read.
						String[] files = getAssets().list(APP_DIR);
						
						for(int i = 0; i < files.length; i++) {
							ih.copy(APP_DIR+"/"+files[i], files[i]);
						}
						
						// copy font files from android assets to internal storage
						files = getAssets().list("");
						// Copies only files in the assets root whose names end in "otf" or "ttf",
						// keeping the file name unchanged.
						for(int i = 0; i < files.length; i++) {
							if (files[i].endsWith("otf") || files[i].endsWith("ttf")){
								ih.copy(files[i], files[i]);
							}
					    }
						
					}catch(FileNotFoundException fnfe1){}catch(IOException ioe){}
					
					// read configuration file
					String content="";
					try {
						InputStream is = context.getAssets().open(FILE_CONFIG);
						InternalStorageHandler wds = new InternalStorageHandler();
						// If opening or reading config.json fails, content stays "" and the parse
						// below fails; the outer catch then skips setPreferences.
						content = wds.ReadFile(is);
						
						(new InternalStorageHandler(this)).copy(FILE_CONFIG, FILE_CONFIG);
												
					}catch(FileNotFoundException fnfe){}catch(IOException ioe){}
					  
					// parse configuration
					config = (JSONObject) new JSONParser().parse(content);
					
				
					// save preferences to shared file	
					setPreferences();
						
				} catch (ParseException e) {}
			
			}
		}
	}
	
	// internet connecion check
	public boolean isInternet() {
		// Stays false when there is no active network, or when its state is neither CONNECTED nor
		// CONNECTING.
		boolean connected = false;
	 
		// Looks up the state by the active network's type, so a network still CONNECTING already
		// counts as connected.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			int nt = cm.getActiveNetworkInfo().getType();
			if (cm.getNetworkInfo(nt).getState() == NetworkInfo.State.CONNECTED
					|| cm.getNetworkInfo(nt).getState() == NetworkInfo.State.CONNECTING) {
				connected = true;
			}
		}
		
		return connected;	 
	}
	

	
	/**
	 * Resets a WebImageView and clears the droid-fu ImageLoader cache; it runs on first launch
	 * and, in newConfig, both before and after a new configuration is applied.
	 */
	private void clearCacheAd(){
			WebImageView wiv = new WebImageView(AppGovoriSe.this, SETTING_AD_URL, false);
			wiv.reset();
		
			ImageLoader.clearCache();		
	}

	// new application configuration
	private void newConfig() {
		
		
		// newConfig compares the stored version with the remote one and only applies the remote
		// configuration when that number is strictly higher.
		Log.i(TAG, "sharedPrefs.getString(SETTING_CONFIGURL = "+sharedPrefs.getString(SETTING_CONFIGURL, ""));
				
		// get remote configuration
		ApiHandler ws = new ApiHandler();
		
		// A download that yields "" leaves every setting unchanged and only logs; the
		// configuration must be a JSON object with a "version" field.
		String result = ws.httpRequest(sharedPrefs.getString(SETTING_CONFIGURL, ""));
		if (!result.equals("")) {
			try {
				JSONObject json;
				// The version check that follows compares integers, so "10" beats "9" even though
				// "10" sorts lower as a string; with stored "3" and remote "4" the update runs,
				// and with equal numbers nothing changes. Any parse or number failure falls
				// through to the catch below, which only logs it.
				json = (JSONObject) new JSONParser().parse(result);
			
				// compare version
				if(Integer.parseInt(sharedPrefs.getString(SETTING_VERSION,"")) < Integer.parseInt(json.get("version").toString())) {
					
					// clear ad image
					this.clearCacheAd();
					
					// use new config
					config = json;
					
					// save new config file
					InternalStorageHandler ih1 = new InternalStorageHandler(AppGovoriSe.this);
					// Overwrites the internal config.json with the raw downloaded text, so that
					// copy matches the JSON now in config.
					ih1.write(FILE_CONFIG, result);	
					
					// save preferences
					setPreferences();
	            	
					// setPreferences has already stored the new version, feed URL, asset URL and
					// style keys by the time this editor resets the splash date.
					SharedPreferences.Editor editor = sharedPrefs.edit();
					
					// reset ad splash date
					MCalendar cal = new MCalendar();
					editor.putString(AD_SPLASH_TIME, cal.getDateYes());
					editor.commit();
					
					// Clears the image cache a second time, now after the new ad URL has been
					// stored.
					this.clearCacheAd();
					
					// remove html
	                for(int i = 0; i < fileList().length; i++) {	                	
	                	// Deletes each internal file ending in "html" except default.html and
	                	// about.html, so those two template files stay.
	                	if (fileList()[i].endsWith("html") && !fileList()[i].equals(FILE_TEMPLATE) && !fileList()[i].equals(FILE_TEMPLATE_ABOUT)) {
	                		deleteFile(fileList()[i]);	                    		 
	                    }
	                }
					
	                // The splash and play button images are deleted here, so getSplash finds no
	                // file until the zip below supplies them again.
	                deleteFile(FILE_SPLASH);
	                
	                deleteFile(FILE_BUTTON_VIDEO_PLAY);
					
					// download and save assets images zip file
					ApiHandler ws1 = new ApiHandler();
					// Reads the asset URL only after setPreferences, so the zip comes from the URL
					// in the new configuration and not the old one.
					ws1.httpRequestZip(sharedPrefs.getString(SETTING_ASSET_URL, ""), this);
				} 
				
			} catch (Exception exc) {Log.d(TAG, "Big fat exception ", exc);}
			
		} else {
			Log.d(TAG, "have no result");
		}

	}
	
	// get feed
	@SuppressWarnings("unused")
	public RSSFeed refreshFeed() {
		
		// new config
		newConfig();
		
		// get data from feed
		ApiHandler ws = new ApiHandler();
		// newConfig has run first, so this feed URL already reflects any newer configuration.
		String rss = ws.httpRequest(sharedPrefs.getString(SETTING_FEEDURL, ""));
		// Each non-empty download replaces feed.xml, which becomes the offline copy for later
		// empty downloads.
		if (!rss.equals("")) {	
			// save file
			InternalStorageHandler ih1 = new InternalStorageHandler(AppGovoriSe.this);
			ih1.write(FILE_FEED, rss);
		} else {
			// offline storage
			InternalStorageHandler ih1 = new InternalStorageHandler(AppGovoriSe.this);
			// With no download, the last saved feed.xml is used; if that is empty too, the method
			// returns null and the feed field keeps its old value.
			rss = ih1.getContent(FILE_FEED);	
			
			if (rss.equals("")) {
				return null;
			}
		}
		
		// parse
		XMLHandler xmlh = new XMLHandler(this.context);
		
		// Stores the parsed feed so getFeed, getCategoriesAll and printFeed can read it after this
		// returns.
		this.feed = xmlh.parse(rss);
		
		return this.feed;		
	}
	
	// set preferences
	private void setPreferences(){		
		// setPreferences flattens the config object into preference keys; config must be non-null
		// and hold a "fonts" and a "colors" object with every key used below.
		SharedPreferences.Editor editor = sharedPrefs.edit();			
		// The casts expect JSON strings; a JSON number in these top-level fields would make the
		// cast throw.
		editor.putString(SETTING_FEEDURL, (String) config.get(SETTING_FEEDURL));						
		editor.putString(SETTING_VERSION, (String) config.get(SETTING_VERSION));		
		// Writes the "all" label through its setter, which commits on its own editor apart from
		// this one.
		this.setAllCategoriesLabelName((String) config.get(SETTING_ALLCATEGORIES));		
		editor.putString(SETTING_ASSET_URL, (String) config.get(SETTING_ASSET_URL));
		editor.putString(SETTING_AD_URL, (String) config.get(SETTING_AD_URL));
		editor.putString(AD_SPLASH_URL, (String) config.get(AD_SPLASH_URL));
		// Commits the top-level settings before the font section, so they stay saved even if the
		// font parsing below throws.
		editor.commit();
		
		// custom pref
		JSONObject fonts = (JSONObject) config.get(FONTS);
		
		// Keys join prefix, group and field, for example "fonts" + "listItemTitle" + "name" =
		// "fontslistItemTitlename"; the font getters rebuild the same strings.
		editor.putString("fonts"+LIST_ITEM_TITLE+NAME, ((JSONObject) fonts.get(LIST_ITEM_TITLE)).get(NAME).toString().trim());
		editor.putString("fonts"+LIST_ITEM_TITLE+STYLE, ((JSONObject) fonts.get(LIST_ITEM_TITLE)).get(STYLE).toString().trim());
		// Size is stored as an int: " 14 " trims to "14" and is saved as 14; a missing or
		// non-numeric size throws and stops the rest of setPreferences.
		editor.putInt("fonts"+LIST_ITEM_TITLE+SIZE, Integer.parseInt(((JSONObject) fonts.get(LIST_ITEM_TITLE)).get(SIZE).toString().trim()));
        
		//LIST_ITEM_SUBTITLE
		editor.putString("fonts"+LIST_ITEM_SUBTITLE+NAME, ((JSONObject) fonts.get(LIST_ITEM_SUBTITLE)).get(NAME).toString().trim());
		editor.putString("fonts"+LIST_ITEM_SUBTITLE+STYLE, ((JSONObject) fonts.get(LIST_ITEM_SUBTITLE)).get(STYLE).toString().trim());
        editor.putInt("fonts"+LIST_ITEM_SUBTITLE+SIZE, Integer.parseInt(((JSONObject) fonts.get(LIST_ITEM_SUBTITLE)).get(SIZE).toString().trim()));
		
		//SECTION_LABEL
        editor.putString("fonts"+SECTION_LABEL+NAME, ((JSONObject) fonts.get(SECTION_LABEL)).get(NAME).toString().trim());
		editor.putString("fonts"+SECTION_LABEL+STYLE, ((JSONObject) fonts.get(SECTION_LABEL)).get(STYLE).toString().trim());
        editor.putInt("fonts"+SECTION_LABEL+SIZE, Integer.parseInt(((JSONObject) fonts.get(SECTION_LABEL)).get(SIZE).toString().trim()));
        editor.putString("fonts"+SECTION_LABEL+TRANSF, ((JSONObject) fonts.get(SECTION_LABEL)).get(TRANSF).toString().trim());
        		
		//LIST_ITEM_DATE
        editor.putString("fonts"+LIST_ITEM_DATE+NAME, ((JSONObject) fonts.get(LIST_ITEM_DATE)).get(NAME).toString().trim());
		editor.putString("fonts"+LIST_ITEM_DATE+STYLE, ((JSONObject) fonts.get(LIST_ITEM_DATE)).get(STYLE).toString().trim());
        editor.putInt("fonts"+LIST_ITEM_DATE+SIZE, Integer.parseInt(((JSONObject) fonts.get(LIST_ITEM_DATE)).get(SIZE).toString().trim()));
		
		// Commits the fonts before the colors, so a missing color entry still leaves the font
		// settings saved.
		editor.commit();
		
		// custom pref
		JSONObject colors = (JSONObject) config.get(COLORS);
		// Color values are stored as trimmed text, such as "colorslistItemTitle" = "FF0000";
		// parseColor turns them into ints only when a getter reads them.
		editor.putString("colors"+LIST_ITEM_TITLE, colors.get(LIST_ITEM_TITLE).toString().trim());
		editor.putString("colors"+LIST_ITEM_SUBTITLE, colors.get(LIST_ITEM_SUBTITLE).toString().trim());
		editor.putString("colors"+LIST_ITEM_DATE, colors.get(LIST_ITEM_DATE).toString().trim());
		editor.putString("colors"+LIST_ITEM_BACKGROUND, colors.get(LIST_ITEM_BACKGROUND).toString().trim());
		editor.putString("colors"+SECTION_BACKGROUND, colors.get(SECTION_BACKGROUND).toString().trim());
		editor.putString("colors"+SECTION_TEXT, colors.get(SECTION_TEXT).toString().trim());
		editor.putString("colors"+SECTION_TEXT_SELECTED, colors.get(SECTION_TEXT_SELECTED).toString().trim());
		editor.putString("colors"+BUTTON_ABOUT_BG, colors.get(BUTTON_ABOUT_BG).toString().trim());
		editor.putString("colors"+BUTTON_SHARE_BG, colors.get(BUTTON_SHARE_BG).toString().trim());
		editor.putString("colors"+BUTTON_BACK_BG, colors.get(BUTTON_BACK_BG).toString().trim());
		editor.putString("colors"+BUTTON_REFRESH_BG, colors.get(BUTTON_REFRESH_BG).toString().trim());
		
		
		// The same editor can commit again; this commit writes only the color keys added since the
		// last one.
		editor.commit();
		
	}
	
	// private preferences debug
	@SuppressWarnings("unused")
	private void printPreferencesSettings(){
		// Debug helper that logs the stored URLs, version and labels, using "" for any unset key.
		Log.d(TAG, "customPref, configurl: " + sharedPrefs.getString(SETTING_CONFIGURL, "")
				+", version: "+sharedPrefs.getString(SETTING_VERSION, "")
				+", feed: "+sharedPrefs.getString(SETTING_FEEDURL, "")
				+", all: "+sharedPrefs.getString(SETTING_ALLCATEGORIES, "")
				+", asseturl: "+sharedPrefs.getString(SETTING_ASSET_URL, "")
				+", adurl: "+sharedPrefs.getString(SETTING_AD_URL, "")
				+", sponsoradimg: "+sharedPrefs.getString(AD_SPLASH_URL, "")
				);
	}
	
	// getter setter 
	public String getTemplate() { 
		 
		// When a file exists at this built path it is read; otherwise default.html is read by name
		// from internal storage.
		File internalStorageFile = new File("file://"+context.getFilesDir().getAbsolutePath()+"/"+FILE_TEMPLATE);
		String res = "";
		if (internalStorageFile.exists()){
			// custom file
			res = new InternalStorageHandler(AppGovoriSe.this).getContent(internalStorageFile.getAbsolutePath());
		} else {
			// default file
			res = new InternalStorageHandler(AppGovoriSe.this).getContent(FILE_TEMPLATE);
		}
		return res; 
	}
	
	/**
	 * Reads about.html from internal storage; newConfig never deletes it.
	 */
	public String getTemplateAbout() { 
		 
		return new InternalStorageHandler(AppGovoriSe.this).getContent(FILE_TEMPLATE_ABOUT);
	}
	
	
	
	/**
	 * The splash file is removed when a new configuration is accepted, so this reads whatever the
	 * downloaded asset zip wrote back.
	 */
	public Bitmap getSplash() {
		return new InternalStorageHandler(this).getImage(FILE_SPLASH);
	}
	
	/**
	 * Returns the file name only, not an image, so callers load the play button themselves.
	 */
	public String getVideoPlay(){
		return FILE_BUTTON_VIDEO_PLAY;
	}
	
	/**
	 * Each image getter builds a new InternalStorageHandler and reads the named file, which was
	 * copied from the asset folder at first launch or written later.
	 */
	public Bitmap getLogo() {
		return new InternalStorageHandler(this).getImage(FILE_LOGO); 
	}
	
	public Bitmap getLogoArticle() {
		return new InternalStorageHandler(this).getImage(FILE_LOGO_ARTICLE); 
	}
	
	public Bitmap getIconVideo() {
		return new InternalStorageHandler(this).getImage(FILE_ICON_VIDEO); 
	}
	
	public Bitmap getIconGallery() {
		return new InternalStorageHandler(this).getImage(FILE_ICON_GALLERY); 
	}
	
	public Bitmap getHeaderBackground() {
		return new InternalStorageHandler(this).getImage(FILE_HEADER_BG); 
	}
	
	public Bitmap getHeaderArticleBackground() {
		return new InternalStorageHandler(this).getImage(FILE_HEADER_ARTICLE_BG); 
	}
	
	// about button
	public Bitmap getButtonAboutDefault() {
			return new InternalStorageHandler(this).getImage(FILE_BUTTON_ABOUT_DEFAULT); 
	}
	
	public Bitmap getButtonAboutPressed() {
			return new InternalStorageHandler(this).getImage(FILE_BUTTON_ABOUT_PRESSED); 
	}
	
	// refresh button
	public Bitmap getButtonRefreshDefault() {
			return new InternalStorageHandler(this).getImage(FILE_BUTTON_REFRESH_DEFAULT); 
	}
	
	public Bitmap getButtonRefreshPressed() {
			return new InternalStorageHandler(this).getImage(FILE_BUTTON_REFRESH_PRESSED); 
	}
	
	// back button
	public Bitmap getButtonBackDefault() {
			return new InternalStorageHandler(this).getImage(FILE_BUTTON_BACK_DEFAULT); 
	}
	public Bitmap getButtonBackPressed() {
			return new InternalStorageHandler(this).getImage(FILE_BUTTON_BACK_PRESSED); 
	}
	
	// share button
	public Bitmap getButtonShareDefault() {
			return new InternalStorageHandler(this).getImage(FILE_BUTTON_SHARE_DEFAULT); 
	}
	
	public Bitmap getButtonSharePressed() {
			return new InternalStorageHandler(this).getImage(FILE_BUTTON_SHARE_PRESSED); 
	}
	
	/**
	 * Returns "" until setPreferences has run.
	 */
	public String getAllCategoriesLabelName() {
		return sharedPrefs.getString(SETTING_ALLCATEGORIES, "");		
	}

	/**
	 * Commits at once; setPreferences calls this while filling the other settings.
	 */
	public void setAllCategoriesLabelName(String allCategories) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
			
		editor.putString(SETTING_ALLCATEGORIES, allCategories);			
		editor.commit();
	}
	
	
	
	/**
	 * The font getters read the keys setPreferences wrote; sizes return -1 and names, styles and
	 * transforms return "" when nothing was stored.
	 */
	public int getConfigFontListItemTitleSize() {
		return sharedPrefs.getInt("fonts"+LIST_ITEM_TITLE+SIZE, -1);
	}
	
	public String getConfigFontListItemTitleName() {
		return sharedPrefs.getString("fonts"+LIST_ITEM_TITLE+NAME, "");
	}
	public String getConfigFontListItemTitleStyle() {
		return sharedPrefs.getString("fonts"+LIST_ITEM_TITLE+STYLE, "");
	}
	
	public int getConfigFontListItemSubtitleSize() {
		return sharedPrefs.getInt("fonts"+LIST_ITEM_SUBTITLE+SIZE, -1);
	}
	
	public String getConfigFontListItemSubtitleName() {
		return sharedPrefs.getString("fonts"+LIST_ITEM_SUBTITLE+NAME, "");
	}
	
	public String getConfigFontListItemSubtitleStyle() {
		return sharedPrefs.getString("fonts"+LIST_ITEM_SUBTITLE+STYLE, "");
	}
	
	public int getConfigFontListItemDateSize() {
		return sharedPrefs.getInt("fonts"+LIST_ITEM_DATE+SIZE, -1);
	}
	
	public String getConfigFontListItemDateName() {
		return sharedPrefs.getString("fonts"+LIST_ITEM_DATE+NAME, "");
	}
	
	public String getConfigFontListItemDateStyle() {
		return sharedPrefs.getString("fonts"+LIST_ITEM_DATE+STYLE, "");
	}
	
	public int getConfigFontSectionLabelSize() {
		return sharedPrefs.getInt("fonts"+SECTION_LABEL+SIZE, -1);
	}
	
	public String getConfigFontSectionLabelName() {
		return sharedPrefs.getString("fonts"+SECTION_LABEL+NAME, "");
	}
	
	public String getConfigFontSectionLabelStyle() {
		return sharedPrefs.getString("fonts"+SECTION_LABEL+STYLE, "");
	}								
	
	public String getConfigFontSectionLabelTransf() {
		return sharedPrefs.getString("fonts"+SECTION_LABEL+TRANSF, "");
	}
	
	
	
	/**
	 * Each color getter passes the stored text to parseColor, so an unset key gives 1 and not a
	 * real color.
	 */
	public int getConfigColorsListItemBackground() {
		return parseColor(sharedPrefs.getString("colors"+LIST_ITEM_BACKGROUND, ""));
	}
	
	public int getConfigColorsListItemTitle() {
		return parseColor(sharedPrefs.getString("colors"+LIST_ITEM_TITLE, ""));
	}
	
	public int getConfigColorsListItemSubtitle() {
		return parseColor(sharedPrefs.getString("colors"+LIST_ITEM_SUBTITLE, ""));
	}
	
	public int getConfigColorsListItemDate() {
		return parseColor(sharedPrefs.getString("colors"+LIST_ITEM_DATE, ""));
	}
	
	public int getConfigColorsSectionBackground() {
		return parseColor(sharedPrefs.getString("colors"+SECTION_BACKGROUND, ""));		
	}
	
	public int getConfigColorsSectionText() {
		return parseColor(sharedPrefs.getString("colors"+SECTION_TEXT, ""));		
	}
	
	public int getConfigColorsSectionTextSelected() {
		return parseColor(sharedPrefs.getString("colors"+SECTION_TEXT_SELECTED, ""));		
	}
	
	public int getConfigColorButtonAboutBackground() {
		return parseColor(sharedPrefs.getString("colors"+BUTTON_ABOUT_BG, ""));		
	}
	
	public int getConfigColorButtonRefreshBackground() {
		return parseColor(sharedPrefs.getString("colors"+BUTTON_REFRESH_BG, ""));
	}
	
	public int getConfigColorButtonBackBackground() {
		return parseColor(sharedPrefs.getString("colors"+BUTTON_BACK_BG, ""));		
	}
	
	public int getConfigColorButtonShareBackground() {
		return parseColor(sharedPrefs.getString("colors"+BUTTON_SHARE_BG, ""));		
	}	
	
	/**
	 * Null on launches that neither were the first nor accepted a newer remote version.
	 */
	public JSONObject getConfig() {
		return config;
	}
	
	
	public String getConfigVersion() {
		return sharedPrefs.getString(SETTING_VERSION, "");
	}
	
	/**
	 * Null until refreshFeed has parsed a feed.
	 */
	public RSSFeed getFeed() {
		return feed;
	}
	
	/**
	 * Requires refreshFeed to have returned a feed first; with a null feed this call throws.
	 */
	public HashMap<String, String> getCategoriesAll() {
		return feed.getCategoriesAll();
	}
	
	public String getFBAppID() {
		return fbAppID;
	}
		
	public static String getFlurryKey() {
		return FLURRY_KEY;
	}
	
	public String getAdURL() {
		return sharedPrefs.getString(SETTING_AD_URL, "");
	}
	
	/**
	 * Exposes the preference key name so other classes can read or write the splash date in the
	 * same file.
	 */
	public String getAdSplashTimePrefName(){
		 return AD_SPLASH_TIME;
	};
	
	/**
	 * Other classes need this name to open the same preferences file directly.
	 */
	public String getSharedPrefFileName(){
		 return SETTING_SHAREDPREFS;
	};
	
	public String getAdSplashURL() {
		return sharedPrefs.getString(AD_SPLASH_URL, "");
	}
	
	/**
	 * Static, so it can be read without the application instance.
	 */
	public static int getTweetLen(){
		return TWEET_LEN;
	}
	
	// debug of feed and other
	@SuppressWarnings("unused")
	public void printFeed() {
		// Debug dump of the feed's metadata, items, image and video URLs and categories; it only
		// logs and changes no state.
		Log.d(TAG,"printFeed");
		
		Log.d(TAG,"META");		
		if (this.feed !=null) {
			Log.d(TAG,"meta link = "+ feed.getLink());
			Log.d(TAG,"title = "+feed.getTitle());
			Log.d(TAG,"description = "+feed.getDescription());
			Log.e(TAG,"categories = "+feed.getCategoriesAllString());
			if (feed.getImage()!=null) {
				Log.d(TAG,"IMAGE");
				Log.d(TAG,"link = "+feed.getImage().getLink());
				Log.d(TAG,"title = "+feed.getImage().getTitle());
				Log.d(TAG,"url = "+feed.getImage().getURL());
			}
						
			Log.d(TAG,"ITEMS, count = " + feed.getItemCount());
			for (int i=0; i<feed.getItemCount(); i++) {
				
				Log.d(TAG,"items ("+ i +"), title = " +feed.getItem(i).getTitle());
				Log.d(TAG,"description = " + feed.getItem(i).getDescription());
				Log.d(TAG,"date = " + feed.getItem(i).getPubDate());
				Log.d(TAG,"link = " + feed.getItem(i).getLink());
				Log.d(TAG,"categories = " + feed.getItem(i).getCategoryAllString());
				Iterator<RSSImage> iterImageURL = feed.getItem(i).getImageURLAll().iterator();
				while (iterImageURL.hasNext()) {
					RSSImage key = iterImageURL.next();
					Log.d(TAG,"i = "+i+", imageURL = " + key.getURL());
				}
				
				Iterator<RSSVideo> iterVideoURL = feed.getItem(i).getVideoURLAll().iterator();
				while (iterVideoURL.hasNext()) {
					RSSVideo key = iterVideoURL.next();
					Log.d(TAG,"i = "+i+", videoURL = " + key.getURL());
				}				
			}
			
			Log.d(TAG,"CATEGORIES");
			Log.d(TAG,"distinct categories = " + feed.getCategoriesAll().size());
			// Looks up the count stored under the localized "all" string, which the feed's
			// category map is expected to hold.
			Log.d(TAG,"items = " + feed.getItemCount() + ", all = " + feed.getCategoriesAll().get(context.getString(R.string.all)));
			
			Iterator<String> iterCategory = feed.getCategoriesAll().keySet().iterator();
			while (iterCategory.hasNext()) {
				String mCategory = iterCategory.next();
				Log.d(TAG,"categories = " + mCategory);
			}			
		} else {
			Log.d(TAG,"FEED IS NULL!!");	
		}
	}
	
	/**
	 * Returns 1 for empty or unparseable text, so callers get 1 in those cases and no exception.
	 */
	private int parseColor(String color){
		int color_default = 1;
		if(!color.equals("")){
			
			// Adds "#" when the text has none: "FF0000" becomes "#FF0000", while "#00FF00" is
			// passed on unchanged.
			String color_pr = "#" + color;
			if (color.contains("#")) {
				color_pr = color;
			}
			try {
				// Color.parseColor throws IllegalArgumentException for unknown formats; the catch
				// keeps the default of 1.
				color_default = Color.parseColor(color_pr);
			} catch (IllegalArgumentException iae) {
				
			}	
		}
		
		return color_default;
	}
}
