/*
 * Each test gets a fresh copy of stubs/site from Helpers.site, served by a NewsServer on loopback
 * port 8765, so a test may rewrite or delete files there without touching the others; @After stops
 * the server so the port is free for the next test. Tests build SplashScreen or RSSReader with
 * Robolectric and use Helpers.waitFor to let background loading finish before asserting. Results
 * are read from views, from the feed the application holds, and from the "config" shared
 * preferences where the splash keeps its sponsor-image stamp.
 */
package si.peldelor.adriamedia.govorise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import si.peldelor.adriamedia.govorise.helpers.MCalendar;
import si.peldelor.adriamedia.govorise.rss.RSSItem;
import standin.NewsServer;

/** Jobs 4-8: splash, article list, categories, refresh and about buttons, ad panel. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
	private static final String TAG = "ListTest";
	private static final String AD_SPLASH_TIME = "adSplashTime";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final AppGovoriSe app = Helpers.app();
	private File site;
	private NewsServer server;

	@Before
	public void startServer() throws Exception {
		site = Helpers.site(tmp);
		server = new NewsServer(Helpers.NEWS_PORT, site);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Waits until the splash has started RSSReader, then checks that it finishes itself and that
	 * the application holds a loaded feed. It returns the splash so the caller can read which
	 * flipper child was left showing.
	 */
	private SplashScreen splash() throws Exception {
		// the sponsor image is in the cache already, as on a phone that has shown it before
		ImageLoader.load("http://127.0.0.1:8765/sponsor.png");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(RSSReader.class.getName(), Helpers.nextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertNotNull(app.getFeed());
		return splash;
	}

	private SharedPreferences config() {
		return app.getSharedPreferences("config", 0);
	}

	private static long daysAgo(String date) {
		// Gives whole days between now and the stored stamp, with one minute added before integer
		// division by 86,400,000 ms. For example, 47 h 59 m 30 s elapsed becomes 48 h 0 m 30 s and
		// counts as 2, where plain flooring would give 1; a few seconds elapsed still gives 0.
		return (new Date().getTime() - new MCalendar().getDate(date).getTime() + 60000) / (24 * 3600 * 1000);
	}

	@Test
	public void splashShowsTheSponsorImageOnceADay() throws Exception {
		SplashScreen splash = splash();
		// Child 1 of the flipper is the sponsor image, and the stamp written on this first launch
		// is today.
		assertEquals(1, ((ViewFlipper) splash.findViewById(R.id.flipper)).getDisplayedChild());
		assertEquals(0, daysAgo(config().getString(AD_SPLASH_TIME, "")));

		// A second launch on the same day must leave child 0 showing and the stamp exactly as it
		// was.
		String shown = config().getString(AD_SPLASH_TIME, "");
		splash = splash();
		assertEquals(0, ((ViewFlipper) splash.findViewById(R.id.flipper)).getDisplayedChild());
		assertEquals(shown, config().getString(AD_SPLASH_TIME, ""));
	}

	@Test
	public void aSponsorImageThatDoesNotLoadIsTriedAgain() throws Exception {
		// The stamp is set 30 days back so the sponsor image is due, and its format matches what
		// MCalendar.getDate parses in daysAgo.
		Calendar month = Calendar.getInstance();
		month.add(Calendar.DAY_OF_YEAR, -30);
		config().edit().putString(AD_SPLASH_TIME, new java.text.SimpleDateFormat("yyyyMMdd HH:mm:ss").format(month.getTime())).commit();
		// The image is deleted from this test's site copy and the cache is cleared, so loading it
		// fails instead of coming from memory.
		new File(site, "sponsor.png").delete();
		ImageLoader.clearCache();

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Helpers.nextStarted(splash);
		assertEquals(0, ((ViewFlipper) splash.findViewById(R.id.flipper)).getDisplayedChild());
		// After the failed load, the stamp ends two days back rather than today, unlike a shown
		// image, which stamps today.
		assertEquals(2, daysAgo(config().getString(AD_SPLASH_TIME, "")));
	}

	private static ListView articles(Activity reader) {
		return (ListView) reader.findViewById(R.id.articlelist);
	}

	private static String title(Activity reader, int position) {
		return ((RSSItem) articles(reader).getAdapter().getItem(position)).getTitle();
	}

	@Test
	public void listRowsAreStyledByTheConfig() throws Exception {
		RSSReader reader = Helpers.list();
		ListView list = articles(reader);
		// The site copy's feed has four items in the default, unfiltered view.
		assertEquals(4, list.getAdapter().getCount());

		// Passing a null convertView makes the adapter inflate a new row, so nothing is reused
		// from another position.
		View bridge = list.getAdapter().getView(0, null, list);
		TextView title = (TextView) bridge.findViewById(R.id.title);
		assertEquals("Ljubljana dobi nov most čez Ljubljanico", title.getText().toString());
		assertEquals("Thursday, 10. 12. 2026 08:30", ((TextView) bridge.findViewById(R.id.date)).getText().toString());
		assertEquals(17f, title.getTextSize(), 0.01);
		assertEquals(Color.parseColor("#101010"), title.getCurrentTextColor());
		assertEquals(View.VISIBLE, bridge.findViewById(R.id.gallery).getVisibility());
		assertEquals(View.GONE, bridge.findViewById(R.id.video).getVisibility());
		WebImageView thumbnail = (WebImageView) bridge.findViewById(R.id.image);
		// The thumbnail is fetched in the background, so the test waits for its drawable and then
		// checks that the image is cached under its URL.
		Helpers.waitFor(() -> thumbnail.getDrawable() != null);
		assertNotNull(ImageLoader.getImageCache().getBitmap("http://127.0.0.1:8765/img/1.png"));

		// The second item has the video marker instead of the gallery marker.
		View summit = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, summit.findViewById(R.id.gallery).getVisibility());
		assertEquals(View.VISIBLE, summit.findViewById(R.id.video).getVisibility());
	}

	@Test
	public void categoriesFilterTheListAndMoveTheHighlight() throws Exception {
		RSSReader reader = Helpers.list();
		// The first label in the bar inside the categories view is the all-news entry, and it
		// starts highlighted.
		TextView all = (TextView) ((ViewGroup) ((ViewGroup) reader.findViewById(R.id.categories)).getChildAt(0)).getChildAt(0);
		assertEquals("VSE NOVICE", all.getText().toString());
		assertEquals(Color.parseColor("#ffcc00"), all.getCurrentTextColor());

		TextView sport = Helpers.category(reader, "SPORT");
		// Clicking SPORT narrows the list to its one article and moves the highlight from the
		// all-news label to SPORT.
		sport.performClick();
		assertEquals(1, articles(reader).getAdapter().getCount());
		assertEquals("Olimpija zmagala v derbiju", title(reader, 0));
		assertEquals(Color.parseColor("#ffcc00"), sport.getCurrentTextColor());
		assertEquals(Color.parseColor("#d0d0d0"), all.getCurrentTextColor());

		// Tapping the logo keeps the SPORT filter with its single row and scrolls the list back to
		// the top.
		reader.findViewById(R.id.logo).performClick();
		assertEquals(1, articles(reader).getAdapter().getCount());
		assertEquals(0, articles(reader).getFirstVisiblePosition());
	}

	@Test
	public void refreshReloadsTheFeedWhenOnline() throws Exception {
		RSSReader reader = Helpers.list();
		File feed = new File(site, "feed.xml");
		// Changes one title in this test's copy of feed.xml, so only a real reload can make it
		// appear.
		Files.write(feed.toPath(), Helpers.read(feed).replace("Sneg na Primorskem", "Toča v Prekmurju").getBytes("UTF-8"));

		reader.findViewById(R.id.refresh).performClick();
		// A refresh first shows a progress dialog, which must be gone once the fourth row shows
		// the new title.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Helpers.waitFor(() -> title(reader, 3).equals("Toča v Prekmurju"));
		assertFalse(progress.isShowing());
	}

	@Test
	public void refreshOfflineAlertsAndAboutOpensAbout() throws Exception {
		RSSReader reader = Helpers.list();
		Object feed = app.getFeed();
		// Going offline before the refresh means the alert must come without any fetch.
		Helpers.offline();

		reader.findViewById(R.id.refresh).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Ni dostopa do interneta.", shadowOf(alert).getMessage().toString());
		// Idling the main looper runs any posted work, so the check that the application still
		// holds the same feed object is meaningful.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertSame(feed, app.getFeed());

		reader.findViewById(R.id.about).performClick();
		assertEquals(About.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAdPanelLoadsTheAdPageAndCloses() throws Exception {
		RSSReader reader = Helpers.list();
		View panel = reader.findViewById(R.id.ad_inflated);
		WebView ad = (WebView) reader.findViewById(R.id.tbaAdRss);
		Helpers.waitFor(() -> "http://127.0.0.1:8765/ad.html".equals(shadowOf(ad).getLastLoadedUrl()));
		assertEquals(View.VISIBLE, panel.getVisibility());

		reader.findViewById(R.id.close).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void theListSurvivesNoFeed() throws Exception {
		// With the server stopped, the feed fetch fails, yet the progress dialog still closes and
		// no adapter is set.
		server.stop();
		RSSReader reader = Robolectric.buildActivity(RSSReader.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		Helpers.waitFor(() -> !progress.isShowing());
		assertNull(articles(reader).getAdapter());
	}
}
