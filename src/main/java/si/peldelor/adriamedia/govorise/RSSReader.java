/*
 * Main news-list screen. It shows the feed's articles for one category at a time, opens an article
 * when one is tapped, and keeps an ad panel above the list. The feed comes from the application
 * object when it is already cached; otherwise a FeedThread fetches it and hands the result back
 * through onFeedComplete, and until then the feed field stays null and onResume builds nothing.
 * setRefreshableUi reads colours, the logo, the header and the button images from the application
 * object after creation and again after each load. currentCategory and currentItem carry the
 * chosen category and scroll position across visits to the article screen.
 */
package si.peldelor.adriamedia.govorise;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import si.peldelor.adriamedia.govorise.interfaces.AdAsyncListener;
import si.peldelor.adriamedia.govorise.interfaces.FeedAsyncListener;
import si.peldelor.adriamedia.govorise.rss.RSSFeed;
import si.peldelor.adriamedia.govorise.rss.RSSItem;
import si.peldelor.adriamedia.govorise.rss.RSSItemsAdapter;
import si.peldelor.adriamedia.govorise.threads.AdThread;
import si.peldelor.adriamedia.govorise.threads.FeedThread;

@SuppressWarnings("deprecation")
public class RSSReader extends Activity implements FeedAsyncListener, AdAsyncListener {
	private static final String TAG = "RSSReader";
	/**
	 * Set from the application's cached feed or from onFeedComplete; while it is null, onResume
	 * and the logo click do nothing.
	 */
	RSSFeed feed = null;
	ArrayList<RSSItem> feedItems = null;
	ListView items;
	/**
	 * Empty until a category is chosen or a feed loads; onResume then replaces the empty value
	 * with the all-categories label.
	 */
	String currentCategory = "";
	ImageButton refreshButton, aboutButton;
	ProgressDialog dialog = null;
	Categories categories;
	ImageView logo;
	/**
	 * First visible list position, saved before an article is opened and restored in onResume.
	 */
	int currentItem = 0;
	RelativeLayout header;
	RelativeLayout panelInflatedAd;
	RelativeLayout listitem;
	RSSItemsAdapter adapter;
	ImageView closeButton;
	/**
	 * Both listener fields point at this activity, so the anonymous click handlers can pass it to
	 * the worker threads.
	 */
	FeedAsyncListener feedAsyncListener;
	AdAsyncListener adAsyncListener;
	WebView adWebView;

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period of the screen is one
		// analytics session.
		FlurryAgent.onStartSession( this, AppGovoriSe.getFlurryKey() );
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession( this );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rssfeed);
		feedAsyncListener = this;
		adAsyncListener = this;
		items = (ListView) findViewById(R.id.articlelist);
		logo = (ImageView)findViewById(R.id.logo);
		refreshButton = (ImageButton) findViewById(R.id.refresh);
		aboutButton = (ImageButton) findViewById(R.id.about);
		categories = (Categories)findViewById(R.id.categories);
		header = (RelativeLayout)findViewById(R.id.header);
		listitem = (RelativeLayout)findViewById(R.id.articles);
		
		panelInflatedAd = (RelativeLayout)findViewById(R.id.ad_inflated);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The ad layout is inflated without attaching and then added by hand; the close button and
		// the web view below can only be found after this addView.
		View layout = inflater.inflate(R.layout.rssfeedad, panelInflatedAd, false);
		panelInflatedAd.addView(layout);		
		closeButton = (ImageButton)findViewById(R.id.close);
		adWebView = (WebView)findViewById(R.id.tbaAdRss);

		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a connection, only the no-connection alert is shown and the current list
				// stays as it is.
				if (((AppGovoriSe)getApplicationContext()).isInternet()) {
					dialog = ProgressDialog.show(RSSReader.this, "",getString(R.string.wait_dialog), true);
					// The ad panel is hidden while loading; onFeedComplete shows it again and
					// reloads the ad.
					panelInflatedAd.setVisibility(View.GONE);
					
					FlurryAgent.logEvent("refresh");
					// The progress dialog opened here is dismissed in onFeedComplete.
					new FeedThread(RSSReader.this, feedAsyncListener, true).execute();
				} else {
					displayAlert(RSSReader.this);
				}
			}
		});
		
		aboutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RSSReader.this, si.peldelor.adriamedia.govorise.About.class);
				startActivity(intent);
			}
		});
		
		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Scrolls to the top and reloads the current category from the application's feed.
				if (feed!=null) {
					items.setSelection(0);
					refreshCategory(currentCategory);
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("close ad");
				panelInflatedAd.setVisibility(View.GONE);
			}
		});

		
		// On first launch, or when nothing is cached, the feed is fetched behind a progress dialog
		// and the list is filled later in onFeedComplete.
		if (((AppGovoriSe)getApplicationContext()).getFeed()==null) {
			dialog = ProgressDialog.show(RSSReader.this, "",getString(R.string.wait_dialog), true);
			new FeedThread(RSSReader.this, feedAsyncListener, true).execute();
		} else {
			feed = ((AppGovoriSe)getApplicationContext()).getFeed();
		}
		// Applied here even before a feed exists, and again in onFeedComplete.
		setRefreshableUi();
	}

	private void setRefreshableUi() {
		listitem.setBackgroundColor(((AppGovoriSe)getApplicationContext()).getConfigColorsListItemBackground());
		Bitmap image = ((AppGovoriSe)getApplicationContext()).getLogo();
		logo.setImageBitmap(image);
		image = ((AppGovoriSe)getApplicationContext()).getHeaderBackground();
		header.setBackgroundDrawable( new BitmapDrawable(image));

		panelInflatedAd.setBackgroundColor(((AppGovoriSe)getApplicationContext()).getConfigColorsListItemBackground());
		

		// The pressed state is added before the empty state set because a StateListDrawable uses
		// the first matching entry, and an empty set matches every state.
		StateListDrawable btnAboutstates = new StateListDrawable();
		btnAboutstates.addState(new int[] {android.R.attr.state_pressed},new BitmapDrawable(((AppGovoriSe)getApplicationContext()).getButtonAboutPressed()));
		btnAboutstates.addState(new int[] {}, new BitmapDrawable(((AppGovoriSe)getApplicationContext()).getButtonAboutDefault()));
		aboutButton.setImageDrawable(btnAboutstates);
		
		// A configured value of -1 means no colour, so the button falls back to transparent.
		if (((AppGovoriSe)getApplicationContext()).getConfigColorButtonAboutBackground()!=-1) {
			aboutButton.setBackgroundColor(((AppGovoriSe)getApplicationContext()).getConfigColorButtonAboutBackground());
		} else {
			aboutButton.setBackgroundColor(Color.TRANSPARENT);			
		}

		StateListDrawable btnRefreshstates = new StateListDrawable();
		btnRefreshstates.addState(new int[] {android.R.attr.state_pressed},new BitmapDrawable(((AppGovoriSe)getApplicationContext()).getButtonRefreshPressed()));
		btnRefreshstates.addState(new int[] {}, new BitmapDrawable(((AppGovoriSe)getApplicationContext()).getButtonRefreshDefault()));
		refreshButton.setImageDrawable(btnRefreshstates);

		if (((AppGovoriSe)getApplicationContext()).getConfigColorButtonRefreshBackground()!=-1) {
			refreshButton.setBackgroundColor(((AppGovoriSe)getApplicationContext()).getConfigColorButtonRefreshBackground());
		} else {
			refreshButton.setBackgroundColor(Color.TRANSPARENT);			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.onPageView();
		// Rebuilds the list on every return to this screen, so a refreshed feed or a category
		// chosen elsewhere shows up.
		if (feed!=null) {	
			categories.putCategories(((AppGovoriSe)getApplicationContext()).getCategoriesAll());
			categories.highlightCategory(currentCategory);
			// An empty category means none has been picked yet, so the all-categories label is
			// used.
			if (this.currentCategory.equals("")) {
				currentCategory = ((AppGovoriSe)getApplicationContext()).getAllCategoriesLabelName();
			}
			feedItems = feed.getCategoryFeed(currentCategory);
			adapter = new RSSItemsAdapter(this, feedItems);
			items.setAdapter(adapter);
			// The listener lives on the ListView itself, so it keeps working when refreshCategory
			// swaps the adapter.
			setListClicker();
			showAdPanel();
			// Restores the position saved when an article was opened.
			items.setSelection(currentItem);
		}
	}
	
	private void showAdPanel() {
		panelInflatedAd.setVisibility(View.VISIBLE);
		new AdThread(this, adWebView, ((AppGovoriSe)getApplicationContext()).getAdURL(), adAsyncListener).execute();
	}

	@Override
	public void onAdComplete() {
		Log.d(TAG, "ad panel loaded");
	}
	
	/**
	 * Reads from the application's feed rather than the feed field; with no cached feed, only
	 * currentCategory changes.
	 */
	public void refreshCategory(String category) {
		this.currentCategory = category;
		if (((AppGovoriSe)getApplicationContext()).getFeed()!=null) {
			FlurryAgent.logEvent("refresh category");
			feedItems = ((AppGovoriSe)getApplicationContext()).getFeed().getCategoryFeed(category);
			adapter = new RSSItemsAdapter(this, feedItems);
			items.setAdapter(adapter);
		}
	}

	private void setListClicker() {
		items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> argv0, View arg1, int arg2, long arg3) {
				FlurryAgent.logEvent("to article");
				// Saved so onResume can scroll back here after the article is closed.
				currentItem = items.getFirstVisiblePosition();
				Intent intent = new Intent(RSSReader.this, si.peldelor.adriamedia.govorise.ArticleSingleView.class);
				// The position indexes the current category's list, so the article screen needs
				// the category as well to find the same item.
				intent.putExtra("position", arg2);
				intent.putExtra("category", RSSReader.this.currentCategory);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onFeedComplete(RSSFeed feed) {
		// Dismissed even when loading failed, so the spinner does not stay up.
		if (dialog!=null) {
			dialog.dismiss();
		}
		// A null feed leaves the list and the current category as they were.
		if (feed!=null) {
			this.feed = feed;
			// A fresh load always shows all items and resets the category to the all-categories
			// label.
			feedItems = feed.getAllItems();
			adapter = new RSSItemsAdapter(this, feedItems);
			items.setAdapter(adapter);
			setListClicker();
			categories.putCategories(((AppGovoriSe)getApplicationContext()).getCategoriesAll());
			currentCategory = ((AppGovoriSe)getApplicationContext()).getAllCategoriesLabelName();
			setRefreshableUi();
			showAdPanel();
		}
	}
	
	/**
	 * Builds a dialog that cannot be cancelled, so only its OK button closes it; callers can still
	 * change the builder before create.
	 */
	public static AlertDialog.Builder getAlertDialogBuilder(String msg, Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg).setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int id){
				dialog.cancel();
			}});
		return builder;
	}

	/**
	 * Shows the no-connection message at once and returns the dialog so the caller can keep or
	 * dismiss it.
	 */
	public static AlertDialog displayAlert(Context context)
	{
		AlertDialog alert = getAlertDialogBuilder(context.getResources().getString(R.string.no_connection), context).create();
		alert.show();
		return alert;
	}
}
