/*
 * Shows one article of a category feed at a time in a WebView and lets the user page through the
 * category, share the article or open its link. onCreate reads the category and start position
 * from the intent extras, takes that category's item list from the application object and calls
 * setRefreshableUi. setRefreshableUi skins the header and buttons and then calls setData. setData
 * renders the item at position through a Mustache template and installs a CustomWebViewClient for
 * it; the left and right buttons change position and call setData again. The share and link
 * methods all act on feedItems.get(position), so position must stay within 0..size-1.
 */
package si.peldelor.adriamedia.govorise;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import si.peldelor.adriamedia.govorise.handler.InternalStorageHandler;
import si.peldelor.adriamedia.govorise.rss.RSSItem;
import si.peldelor.adriamedia.govorise.tasks.RenderTaskListener;
import si.peldelor.adriamedia.govorise.twitter.PrepareRequestTokenActivity;
import si.peldelor.adriamedia.govorise.twitter.TwitterUtils;

public class ArticleSingleView extends BaseActivity {

    /**
     * Items of the selected category, fetched once in onCreate; position indexes into this list.
     */
    ArrayList<RSSItem> feedItems;
    
    ImageButton backButton, shareButton;
    ImageButton leftButton, rightButton;
    ImageView logo;
    TextView label;
    RelativeLayout header;
    WebView wv;
    /**
     * Index of the shown item, taken from the "position" extra or 0 when there are no extras; the
     * arrow buttons keep it within 0..size-1.
     */
    int position;
    /**
     * Passed with encoding to loadDataWithBaseURL as the type of the rendered page.
     */
    final String mimeType = "text/html";
    final String encoding = "utf-8";
    String category;
    Bundle extras;
    RenderTaskListener mCallback;
    
    RelativeLayout articleInflated;    
    private static final String TAG = "ArticleSingleView";
        
    /** Starts the Flurry session when the activity starts. */
    @Override
    protected void onStart() {
      super.onStart();
      FlurryAgent.onStartSession(this, AppGovoriSe.getFlurryKey());
    }
    /** Ends the Flurry session when the activity stops. */
    @Override
    protected void onStop() {
      super.onStop();
      FlurryAgent.onEndSession(this);
    }
    /**
     * Counts each return to the screen as a Flurry page view, including the first one after
     * onCreate.
     */
    @Override
    protected void onResume() {
    	  super.onResume();
    	  FlurryAgent.onPageView();
    	}
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.articlesingleview);
        Log.i(TAG,"ArticleSingleView");
        
        backButton 	= (ImageButton) findViewById(R.id.back);
        shareButton	= (ImageButton) findViewById(R.id.share);
		label 		= (TextView) findViewById(R.id.label);
                
        logo		= (ImageView) findViewById(R.id.logo);
        header		= (RelativeLayout) findViewById(R.id.header);
        
        wv		= (WebView) findViewById(R.id.articlecontent);
        leftButton	= (ImageButton) findViewById(R.id.buttonleft);
        rightButton	= (ImageButton) findViewById(R.id.buttonright);
		    
        backButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		finish();
        	}
		});
        
        leftButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Log.d(TAG, "left");
        		// No wrap-around: on the first item the left button does nothing.
        		if(position > 0){
        			position--;
        			setData();
        		}
        	}
		});
        	        
        rightButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Log.d(TAG, "right");
        		if(feedItems != null){
        			// Stops at the last item, e.g. with 12 items position never goes past 11.
        			if(position < (feedItems.size() - 1)  ){
        				position++;
        				setData();
        			}
        		}
        	}
		});
        		    		    		  
		// The share button both carries a context menu and opens a dialog on a normal click.
		registerForContextMenu(shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("share");
				displayDialog(ArticleSingleView.this);
			}    		
        });
		
        // Without extras, category stays null and position stays 0.
        extras = getIntent().getExtras();
        if (extras != null) {
        	category = extras.getString("category");
        	position = extras.getInt("position");
        }
		
		// Must be set before setRefreshableUi, because that method ends in setData, which reads
		// feedItems.get(position).
		feedItems = ((AppGovoriSe)getApplicationContext()).getFeed().getCategoryFeed(category);
		
		setRefreshableUi();	    	  
		
           
    }
    
    private void setRefreshableUi() {
    	Bitmap image;
    	
    	image = ((AppGovoriSe)getApplicationContext()).getLogoArticle();
    	logo.setImageBitmap(image); 
    	
        image = ((AppGovoriSe)getApplicationContext()).getHeaderArticleBackground();
        header.setBackgroundDrawable(new BitmapDrawable(image));
        
        // Dark grey default for the page-counter label, replaced by the configured section
        // background unless the configuration returns -1.
        int color = Color.parseColor("#404040");
        if(((AppGovoriSe)getApplicationContext()).getConfigColorsSectionBackground() != -1)
        	color = ((AppGovoriSe)getApplicationContext()).getConfigColorsSectionBackground()  ;
        
        label.setBackgroundColor(color);
        
        // The pressed state is added before the empty state set because a StateListDrawable uses
        // the first matching entry and the empty set matches every state; in reverse order the
        // pressed image would never show.
        StateListDrawable backStates = new StateListDrawable();
        backStates.addState(new int[] {android.R.attr.state_pressed},
            new BitmapDrawable(((AppGovoriSe)getApplicationContext()).getButtonBackPressed()));
        backStates.addState(new int[] { },
	        new BitmapDrawable(((AppGovoriSe)getApplicationContext()).getButtonBackDefault()));
        
        backButton.setImageDrawable(backStates);
        // -1 means no configured color, in which case the button background is made transparent.
        if(((AppGovoriSe)getApplicationContext()).getConfigColorButtonBackBackground() != -1)
        	backButton.setBackgroundColor(((AppGovoriSe)getApplicationContext()).getConfigColorButtonBackBackground()); 
        else
        	backButton.setBackgroundColor(Color.TRANSPARENT);
        
        StateListDrawable shareStates = new StateListDrawable();
        shareStates.addState(new int[] {android.R.attr.state_pressed},
            new BitmapDrawable(((AppGovoriSe)getApplicationContext()).getButtonSharePressed()));
        shareStates.addState(new int[] { },
	        new BitmapDrawable(((AppGovoriSe)getApplicationContext()).getButtonShareDefault()));
        
        shareButton.setImageDrawable(shareStates);
        if(((AppGovoriSe)getApplicationContext()).getConfigColorButtonShareBackground() != -1)
        	shareButton.setBackgroundColor(((AppGovoriSe)getApplicationContext()).getConfigColorButtonShareBackground());
        else
        	shareButton.setBackgroundColor(Color.TRANSPARENT);
        

        // The first render happens only after all skin views are set.
        setData();
    }
    
    /**
     * Renders feedItems.get(position) into the WebView and updates the counter label, and is
     * called again on every left or right step.
     */
    private void setData(){
    	
    	
    	// The application template is the fallback when the item names no template or the stored
    	// file for it is empty.
    	String html = ((AppGovoriSe) getApplicationContext()).getTemplate();
        
      	RSSItem item = feedItems.get(position);
      	
        if(item.getTemplate() != null){
        	// The item's template is read from internal storage as its name plus ".html"; it is
        	// used only when that content is non-empty.
        	if(!new InternalStorageHandler(this).getContent(item.getTemplate() + ".html").equals("")){
                html = new InternalStorageHandler(this).getContent(item.getTemplate() + ".html");
        	}else{
        		html = ((AppGovoriSe) getApplicationContext()).getTemplate();
        	}
        
        }
        
        // HTML escaping is off, so the title, summary and other feed values go into the page as
        // raw markup.
        Template tmpl = Mustache.compiler().escapeHTML( false ).compile(html);

        Map<String, Object>  data = new HashMap<String, Object>(); 
        
    	data.put("title", item.getTitle());
    	data.put("date", item.getPubDate());
    	data.put("summary", item.getDescription());
    	data.put("link", item.getLink());
    	// Placeholder for the enclosures key; the image list replaces it below.
    	data.put("enclosures", null);
     	data.put("video-icon", ((AppGovoriSe) getApplicationContext()).getVideoPlay() );

     	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
     	
     	int i;
       	// Images after the first go into enclosures and the first is exposed as first-enclosure;
       	// with three images, indices 1 and 2 become two url entries and index 0 sets
       	// first-enclosure from getImageURLFirst().
       	for(i = 0; i < item.getImageURLAll().size(); i++){
    		HashMap<String, String>  urls = new HashMap<String, String> ();
    		urls.put("url", item.getImageURLAll().get(i).getURL());
    		
    		if(i != 0)
    			list.add(urls);
    		
    		if(i == 0)
    			data.put("first-enclosure", item.getImageURLFirst() );
    		    		
    	}
       	
       	// Gives the template an empty string instead of null when there is no first image URL.
       	if(item.getImageURLFirst() == null )
       		data.put("first-enclosure", "");
    	
     	data.put("enclosures", list );
     	
     	// Videos are passed only as their indices, e.g. two videos give entries with video 0 and
     	// video 1; CustomWebViewClient later maps a #video index back to the item's URL.
     	List<HashMap<String, Integer>> videoList = new ArrayList<HashMap<String, Integer>>();
       	for(i = 0; i < item.getVideoURLAll().size(); i++){
    		HashMap<String, Integer>  urls = new HashMap<String, Integer>();
    		
    		urls.put("video", i );
    		
    		videoList.add(urls);
    	}
       	   	
     	data.put("videos", videoList);
     
    	wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
       	wv.setHorizontalScrollBarEnabled(false);
    	// Passing false clears only the in-memory cache and keeps the disk files.
    	wv.clearCache(false);
    	
    	// The base URL is the app's internal files directory, so relative references in the
    	// template resolve against files stored there.
    	String mBaseUrl = "file://" + this.getFilesDir().getAbsolutePath() + "/";
    	String mData = tmpl.execute(data);
    	
    	// JavaScript runs in the page, and zooming is turned off for the article view.
    	wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(false);
		wv.getSettings().setSupportZoom(false);

    	wv.loadDataWithBaseURL(mBaseUrl, mData, mimeType, encoding, "");
    	
    	// A new client is installed on each render so gallery and video links act on the item and
    	// index shown now.
    	CustomWebViewClient webViewClient = new CustomWebViewClient(this, item, position);
    	wv.setWebViewClient(webViewClient);
    	
        setLabel(position);
    }

	/**
	 * Shows a one-based counter, e.g. position 0 of 12 items reads "1/12".
	 */
	private void setLabel(int i){
		
		if(feedItems != null)
			label.setText(i + 1 + "/" + feedItems.size());
    	
    }
	
	//email
	public void shareEmail(){
		// Shares through any app that handles plain text, with the title as subject and the link
		// as body; the recipient list is empty, so the user picks one.
		Intent i = new Intent(Intent.ACTION_SEND);  
		i.setType("text/plain"); 
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {}); 
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, feedItems.get(position).getTitle()); 
		i.putExtra(android.content.Intent.EXTRA_TEXT, feedItems.get(position).getLink());  
		startActivity(Intent.createChooser(i, "Send mail..."));
	}
	
	public void shareTwitter(){
		// postMessage must be built before either branch, because the token activity receives it
		// as "tweet_msg".
		setPostMessage();

		// With stored Twitter credentials in prefs the tweet is sent at once; otherwise the
		// authorization flow starts and carries the message along.
		if(TwitterUtils.isAuthenticated(prefs)){
			sendTweet();
		} else {
			Intent i = new Intent(this, PrepareRequestTokenActivity.class);
			i.putExtra("tweet_msg", postMessage);
			startActivity(i); 
		}
	}
	
	public void shareFB(){
		// Builds the same title-plus-link message used for Twitter before posting.
		setPostMessage();
		sendFB();
	}
	
	public void goLink(){   		   	    		
		// Opens the article link in whichever app handles that URL.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(feedItems.get(position).getLink() ));
		startActivity(i);		
	}
	
	/**
	 * Builds postMessage from the title cut to AppGovoriSe.getTweetLen() characters, a space and
	 * the link; a null title becomes empty. For example, with a limit of 100 a 130-character title
	 * keeps only its first 100 characters.
	 */
	private void setPostMessage(){
		String title = feedItems.get(position).getTitle();

		int tweetLen = AppGovoriSe.getTweetLen();
		
		if(title != null){
			if(title.length() > tweetLen)
				title = title.substring(0 , tweetLen);
		}
		else
			title = "";

		postMessage = title + " " + feedItems.get(position).getLink();

	}
	
}
