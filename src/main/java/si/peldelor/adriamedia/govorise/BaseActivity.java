package si.peldelor.adriamedia.govorise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import si.peldelor.adriamedia.govorise.twitter.TwitterUtils;

// sharing of an article: the share dialog, Facebook and Twitter
@SuppressWarnings("deprecation")
public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	private static final String FB_DIALOG_URL = "https://www.facebook.com/dialog/feed";
	
	// the Twitter access token is kept here
	protected SharedPreferences prefs;
	// title and link of the article to share
	protected String postMessage = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	public void displayDialog(Context context) {
		new ShareDialog(context).show();
	}
	
	// Facebook's feed dialog in the browser
	public void sendFB() {
		String link = postMessage.substring(postMessage.lastIndexOf(' ') + 1);
		Uri uri = Uri.parse(FB_DIALOG_URL).buildUpon()
				.appendQueryParameter("app_id", ((AppGovoriSe) getApplicationContext()).getFBAppID())
				.appendQueryParameter("link", link)
				.appendQueryParameter("description", postMessage)
				.appendQueryParameter("redirect_uri", link)
				.build();
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	// posts postMessage with the stored token, off the UI thread
	public void sendTweet() {
		final String message = postMessage;
		new Thread() {
			@Override
			public void run() {
				String result = "Novica je objavljena na Twitterju.";
				try {
					TwitterUtils.sendTweet(prefs, message);
				} catch (Exception e) {
					Log.e(TAG, "tweet not sent", e);
					result = "Objava na Twitterju ni uspela.";
				}
				final String text = result;
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
