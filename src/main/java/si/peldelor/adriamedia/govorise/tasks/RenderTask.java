/*
 * Loads an item's prepared HTML into a WebView and attaches a CustomWebViewClient for that item,
 * all in onPreExecute on the UI thread; the background step does nothing.
 */
package si.peldelor.adriamedia.govorise.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.util.concurrent.BlockingQueue;

import si.peldelor.adriamedia.govorise.rss.RSSItem;

public class RenderTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "RenderTask";
	
	Context mContext;
	RenderTaskListener mCallback;
	int mIndex;
	RSSItem mItem;
	WebView mWebView;
	final String mMimeType = "text/html";
	final String mEncoding = "utf-8";
	String mBaseUrl = null;
	String mData = null;
	
	BlockingQueue<RSSItem> bq;
	
	
	public RenderTask(Context context, RenderTaskListener callback, int index, RSSItem item, WebView webView, String baseUrl, String data) {
		mContext = context;
		mCallback = callback;
		mIndex = index;
		mItem = item;
		mWebView = webView;
		mBaseUrl = baseUrl;
		mData = data;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The HTML is loaded against mBaseUrl, so relative resource paths in mData resolve against
		// it.
		mWebView.loadDataWithBaseURL(mBaseUrl, mData, mMimeType, mEncoding, "");
		CustomWebViewClient webViewClient = new CustomWebViewClient(mContext, mItem, mIndex);
		// The client gets the item and index, so gallery and video links in the page map to this
		// item's media.
		mWebView.setWebViewClient(webViewClient);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
