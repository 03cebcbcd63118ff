package si.peldelor.adriamedia.govorise.threads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import si.peldelor.adriamedia.govorise.interfaces.AdAsyncListener;

public class AdThread extends AsyncTask<String, Integer, Long>
{
	private static final String TAG = "AdThread";
	Context context;
	AdAsyncListener callback;
	WebView wv;
	// address of the ad to load
	String url;
	
	
	public AdThread(Context context, WebView wv, String url, AdAsyncListener callback)
	{
		this.context = context;
		this.wv = wv;
		this.url = url;
		this.callback = callback;
	}
	
	  /**
	     * Executed on the UI thread after the background work is done.
	     * Loads the ad url into the web view, unless it is empty,
	     * and notifies the caller that the ad is complete.
	     */
	    @Override
	    protected void onPostExecute(Long result)
	    {
	        Log.d(TAG, "onPostExecute, result = " + result);
	    	// A null url throws here. The callback below runs whether or not a page was loaded, so
	    	// callers are always notified.
	    	if (!url.equals(""))
	    	{
	    		wv.loadUrl(url);
	    	}
	        
	        // we're done
	        callback.onAdComplete();
	    }
	    
	    /**
	     * This is executed on a background thread. The argument
	     * passed into the AsyncTask.execute() method is passed in
	     * to this method as well.
	     */
	    @Override
	    protected Long doInBackground(String... params)
	    {
	    	Log.d(TAG, "doInBackground, url = " + url);
	    	// Nothing is done off the UI thread. The fixed result only leads into onPostExecute,
	    	// where the WebView is touched.
	    	return 1L;
	    }
}
