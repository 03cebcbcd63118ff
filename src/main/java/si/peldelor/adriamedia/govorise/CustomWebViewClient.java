/*
 * Watches the article WebView for gallery and video anchors and sends any link the user follows to
 * an external viewer. Each instance is tied to one RSSItem and its list position. onPageFinished
 * uses the item to open the image gallery or the video player, while shouldOverrideUrlLoading
 * keeps all navigation out of the WebView.
 */
package si.peldelor.adriamedia.govorise;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import si.peldelor.adriamedia.govorise.gallery.ArticleGalleryMedia;
import si.peldelor.adriamedia.govorise.rss.RSSItem;
import si.peldelor.adriamedia.govorise.rss.RSSMedia;
import si.peldelor.adriamedia.govorise.video.Video;

final class CustomWebViewClient extends WebViewClient {
	Context mContext;
	RSSItem mItem;
	/**
	 * Position of the item in its list, used only in log output.
	 */
	int mIndex;
	
	public CustomWebViewClient(Context context, RSSItem item, int i){
		mContext = context;
		mItem = item;
		mIndex = i;
	}
	
    private static final String TAG = "CustomWebViewClient";

        	    	
    @Override
    public void onPageFinished(WebView view, String url) {
		Log.i(TAG,"onPageFinished, i = " + mIndex + ", url = " + url);
		
        // The selected index is the first run of digits anywhere in the URL, defaulting to 0; a
        // URL ending in "#gallery3" with no earlier digits selects 3.
        if(url.contains("#gallery")){
        	Intent intent = new Intent(mContext, ArticleGalleryMedia.class);
        	Pattern pattern = Pattern.compile("\\d+");
        	Matcher matcher = pattern.matcher(url);
        	if(matcher.find())
        		intent.putExtra("selected", Integer.parseInt(matcher.group()));
        	else
        		intent.putExtra("selected", 0);

        	ArrayList<RSSMedia> list = new ArrayList<RSSMedia>();
        	list.addAll(mItem.getImageURLAll());
        	intent.putExtra("links", list);
        	
        	// The gallery opens only when the item has at least two images.
        	if(list.size() > 1){
        		mContext.startActivity(intent);        		
        		
        	}
        }
        if(url.contains("#video")){
        	Intent intent = new Intent(mContext, Video.class);
        	Pattern pattern = Pattern.compile("\\d+");
        	Matcher matcher = pattern.matcher(url);
        	
        	int selected = 0;
        	if(matcher.find())
        		selected = Integer.parseInt(matcher.group());

        	// The index must be below the video count; the digit pattern cannot yield a negative
        	// number, so there is no lower bound check.
        	if(selected < mItem.getVideoURLAll().size()){
        		intent.putExtra("video" , mItem.getVideoURLAll().get(selected).getURL());    		
        		mContext.startActivity(intent);
        	}
        }

    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
    	Log.i(TAG,"shouldOverrideUrlLoading, i = " + mIndex + ", url = " + url);

        
    	// Returning true keeps the WebView from loading any URL itself; with a connection the URL
    	// goes to an external viewer, otherwise only a short toast is shown.
    	if(((AppGovoriSe)mContext.getApplicationContext()).isInternet()){
    		Intent i = new Intent(Intent.ACTION_VIEW);
    		i.setData(Uri.parse(url));
    		mContext.startActivity(i);
    	}
    	else
    		Toast.makeText(mContext,"Ni dostopa do interneta." ,Toast.LENGTH_SHORT).show();
    	
      return true;
    }

}
