/*
 * Loads the feed on a background thread and hands it to a listener on the UI thread.
 * doInBackground takes the feed held by the application object and calls refreshFeed only when no
 * feed is held or a refresh is forced. onPostExecute then passes the result to the listener.
 */
package si.peldelor.adriamedia.govorise.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import si.peldelor.adriamedia.govorise.AppGovoriSe;
import si.peldelor.adriamedia.govorise.interfaces.FeedAsyncListener;
import si.peldelor.adriamedia.govorise.rss.RSSFeed;

public class FeedThread extends AsyncTask<String, Integer, Long>
{
	RSSFeed feed;
	Context context;
	ProgressDialog dialog;
	FeedAsyncListener callback;
	boolean forceRefresh;
	
	
	public FeedThread(Context context, FeedAsyncListener callback, boolean forceRefresh)
	{
		feed = null;
		this.context = context;
		this.callback = callback;
		this.forceRefresh = forceRefresh;
	}
	
	
	@Override
	protected void onPreExecute()
	{	
	}
	
	@Override
	protected Long doInBackground(String... params)
	{
		feed = ((AppGovoriSe)context.getApplicationContext()).getFeed(); // get feed from ApplicationContext
		
		// With forceRefresh false and a feed already held, no refresh call is made.
		if (feed == null || forceRefresh)
		{
			// get the feed
			feed = ((AppGovoriSe)context.getApplicationContext()).refreshFeed();
		}
		
		return 1L;
	}
	
    /**
     * Executed on the UI thread after the background work is done.
     */
    @Override
    protected void onPostExecute(Long result)
    {
    	// notify caller
    	callback.onFeedComplete(feed);
    }
}
