/*
 * Network calls run on background threads, and UI work is posted back with runOnUiThread. The
 * twitter client and requestToken are shared between the two steps, so onNewIntent depends on
 * onCreate's thread having finished first. Any exception in either step goes to fail, which closes
 * the activity.
 */
package si.peldelor.adriamedia.govorise.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import si.peldelor.adriamedia.govorise.BaseActivity;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

// Twitter sign-in (OAuth 1.0a): request token, authorisation in the browser, back through
// OAUTH_CALLBACK_URL, access token stored, then the tweet in the extra "tweet_msg" is posted
public class PrepareRequestTokenActivity extends BaseActivity {
	private static final String TAG = "PrepareRequestTokenActivity";
	
	private Twitter twitter;
	private RequestToken requestToken;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sendTweet later reads this field; it is null when the launching intent has no tweet_msg
		// extra.
		postMessage = getIntent().getStringExtra("tweet_msg");
		twitter = TwitterUtils.getTwitter();
		
		new Thread() {
			@Override
			public void run() {
				try {
					// Twitter sends the browser back to this callback after authorisation, and
					// onNewIntent accepts only intents whose data starts with the same URL.
					requestToken = twitter.getOAuthRequestToken(TwitterUtils.OAUTH_CALLBACK_URL);
					final Uri authorization = Uri.parse(requestToken.getAuthorizationURL());
					runOnUiThread(new Runnable() {
						public void run() {
							startActivity(new Intent(Intent.ACTION_VIEW, authorization));
						}
					});
				} catch (Exception e) {
					fail(e);
				}
			}
		}.start();
	}
	
	// the browser comes back here from the authorisation page
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final Uri uri = intent.getData();
		if (uri == null || !uri.toString().startsWith(TwitterUtils.OAUTH_CALLBACK_URL)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, uri.getQueryParameter("oauth_verifier"));
					// commit writes synchronously, so both tokens are stored before sendTweet,
					// which reads them back from prefs on its own thread.
					prefs.edit()
						.putString(TwitterUtils.PREF_TOKEN, accessToken.getToken())
						.putString(TwitterUtils.PREF_TOKEN_SECRET, accessToken.getTokenSecret())
						.commit();
					runOnUiThread(new Runnable() {
						public void run() {
							// sendTweet starts its own thread and toasts through the application
							// context, so finishing at once does not cut off the post.
							sendTweet();
							finish();
						}
					});
				} catch (Exception e) {
					fail(e);
				}
			}
		}.start();
	}
	
	/**
	 * Safe to call from a background thread, because the toast and finish are posted to the UI
	 * thread.
	 */
	private void fail(final Exception e) {
		Log.e(TAG, "Twitter sign-in failed", e);
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), "Prijava v Twitter ni uspela.", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
