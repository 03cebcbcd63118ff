/*
 * Holds the app keys, the callback URL and the preference keys shared with the sign-in activity.
 * getTwitter builds a new client on every call. sendTweet gives that client the access token
 * stored at sign-in and then posts.
 */
package si.peldelor.adriamedia.govorise.twitter;

import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

// Twitter's endpoints are twitter4j's own settings (twitter4j.properties or twitter4j.* system properties)
public class TwitterUtils {
	private static final String TAG = "TwitterUtils";
	
	// twitter app keys
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
	static final String OAUTH_CALLBACK_URL = "govorise://twitter";
	static final String PREF_TOKEN = "twitter_oauth_token";
	static final String PREF_TOKEN_SECRET = "twitter_oauth_token_secret";
	
	static Twitter getTwitter() {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(CONSUMER_KEY);
		cb.setOAuthConsumerSecret(CONSUMER_SECRET);
		return new TwitterFactory(cb.build()).getInstance();
	}
	
	public static boolean isAuthenticated(SharedPreferences prefs) {
		// Both token and secret must be stored and non-empty; a missing key reads as "", so a
		// half-written pair counts as not signed in.
		return !prefs.getString(PREF_TOKEN, "").equals("") && !prefs.getString(PREF_TOKEN_SECRET, "").equals("");
	}
	
	public static void sendTweet(SharedPreferences prefs, String msg) throws TwitterException {
		Twitter twitter = getTwitter();
		twitter.setOAuthAccessToken(new AccessToken(prefs.getString(PREF_TOKEN, ""), prefs.getString(PREF_TOKEN_SECRET, "")));
		// updateStatus is a blocking network call, so callers run it off the UI thread, as
		// BaseActivity's sendTweet does.
		twitter.updateStatus(msg);
	}
}
