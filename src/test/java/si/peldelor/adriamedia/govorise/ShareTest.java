/*
 * Before each test, the Twitter4J REST and OAuth URLs are pointed at a TwitterServer on loopback
 * port 8767, a NewsServer serves a fresh copy of the site, and the first SPORT article is opened.
 * share() taps the share button and then one dialog icon: icon1 opens Facebook, icon2 Twitter,
 * icon3 e-mail. Tests then check the intents the article started, the statuses the TwitterServer
 * received, the toasts, and the token kept in default preferences.
 */
package si.peldelor.adriamedia.govorise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import si.peldelor.adriamedia.govorise.twitter.PrepareRequestTokenActivity;
import standin.NewsServer;
import standin.TwitterServer;

/** Job 14: sharing an article by e-mail, Facebook and Twitter. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private static final String TAG = "ShareTest";
	private static final int TWITTER_PORT = 8767;
	/**
	 * The derby article's link on the news server, which every share method must carry.
	 */
	private static final String LINK = "http://127.0.0.1:8765/novice/derbi.html";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private NewsServer news;
	private TwitterServer twitter;
	private ArticleSingleView article;

	@Before
	public void openArticle() throws Exception {
		for (String[] endpoint : new String[][] { { "restBaseURL", "/1.1/" }, { "oauth.requestTokenURL", "/oauth/request_token" },
				{ "oauth.accessTokenURL", "/oauth/access_token" }, { "oauth.authorizationURL", "/oauth/authorize" } }) {
			System.setProperty("twitter4j." + endpoint[0], "http://127.0.0.1:" + TWITTER_PORT + endpoint[1]);
		}
		twitter = new TwitterServer(TWITTER_PORT);
		news = new NewsServer(Helpers.NEWS_PORT, Helpers.site(tmp));
		article = ArticleTest.article("SPORT", 0).get();
	}

	@After
	public void stopServers() {
		news.stop();
		twitter.stop();
	}

	/** Taps the share button, then the icon of the dialog. */
	private void share(int icon) {
		article.findViewById(R.id.share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Besides being a showing ShareDialog, all three icons must have images loaded.
		assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
		for (int id : new int[] { R.id.icon1, R.id.icon2, R.id.icon3 }) {
			assertNotNull(((ImageView) dialog.findViewById(id)).getDrawable());
		}
		dialog.findViewById(icon).performClick();
		// Choosing any icon must dismiss the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void emailSendsTheTitleAndTheLink() {
		share(R.id.icon3);
		// E-mail goes through a chooser that wraps an ACTION_SEND with the title as subject and
		// the link as text.
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Olimpija zmagala v derbiju", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookOpensTheShareDialogInTheBrowser() {
		share(R.id.icon1);
		Uri dialog = shadowOf(article).getNextStartedActivity().getData();
		assertEquals("www.facebook.com", dialog.getHost());
		assertEquals("YOUR_FACEBOOK_APP_ID", dialog.getQueryParameter("app_id"));
		assertEquals(LINK, dialog.getQueryParameter("link"));
		assertEquals("Olimpija zmagala v derbiju " + LINK, dialog.getQueryParameter("description"));
	}

	@Test
	public void twitterSignsInOnceThenTweets() throws Exception {
		share(R.id.icon2);
		// With no token stored yet, the Twitter icon starts the sign-in activity and passes the
		// tweet text along as tweet_msg.
		Intent signIn = shadowOf(article).getNextStartedActivity();
		assertEquals(PrepareRequestTokenActivity.class.getName(), signIn.getComponent().getClassName());
		assertEquals("Olimpija zmagala v derbiju " + LINK, signIn.getStringExtra("tweet_msg"));

		ActivityController<PrepareRequestTokenActivity> controller = Robolectric.buildActivity(PrepareRequestTokenActivity.class, signIn).setup();
		// The sign-in activity gets a request token from the server and opens its authorization
		// URL.
		Intent authorize = Helpers.nextStarted(controller.get());
		assertEquals("http://127.0.0.1:8767/oauth/authorize?oauth_token=request-token", authorize.getDataString());

		// Delivers the callback URI a browser would open after authorization, carrying the
		// verifier that is traded for the access token.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("govorise://twitter?oauth_token=request-token&oauth_verifier=1234")));
		// Posting runs in the background, so the test waits until both the status and the
		// confirmation toast exist.
		Helpers.waitFor(() -> twitter.statuses.size() == 1 && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(Arrays.asList("Olimpija zmagala v derbiju " + LINK), twitter.statuses);
		assertEquals("Novica je objavljena na Twitterju.", ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
		assertEquals("access-token", PreferenceManager.getDefaultSharedPreferences(article).getString("twitter_oauth_token", ""));

		// With the access token now saved, a second share tweets directly and starts no activity.
		share(R.id.icon2);
		Helpers.waitFor(() -> twitter.statuses.size() == 2);
		assertEquals(null, shadowOf(article).getNextStartedActivity());
	}

	@Test
	public void twitterUnreachableIsToldInAToast() throws Exception {
		// With the Twitter server down, sign-in fails, and the activity finishes after a failure
		// toast.
		twitter.stop();
		share(R.id.icon2);
		PrepareRequestTokenActivity signIn = Robolectric.buildActivity(PrepareRequestTokenActivity.class, shadowOf(article).getNextStartedActivity()).setup().get();
		Helpers.waitFor(signIn::isFinishing);
		assertEquals("Prijava v Twitter ni uspela.", ShadowToast.getTextOfLatestToast());

		// Storing a token and secret skips sign-in, so the post itself fails and shows its own
		// toast.
		PreferenceManager.getDefaultSharedPreferences(article).edit().putString("twitter_oauth_token", "access-token")
				.putString("twitter_oauth_token_secret", "access-secret").commit();
		share(R.id.icon2);
		Helpers.waitFor(() -> "Objava na Twitterju ni uspela.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
