/*
 * Checks the application's feed side under Robolectric. It covers what the first run leaves in
 * internal storage and in the "config" preferences, and how refreshFeed behaves with the local
 * news server up, with it down, and with a saved copy. It also covers when a newer remote config
 * replaces the stored one, and how XMLHandler and RSSHandler turn RSS and Atom into items and
 * per-category lists. No server is shared between tests; those that need one start and stop it
 * themselves.
 */
package si.peldelor.adriamedia.govorise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import si.peldelor.adriamedia.govorise.handler.ApiHandler;
import si.peldelor.adriamedia.govorise.handler.InternalStorageHandler;
import si.peldelor.adriamedia.govorise.rss.RSSFeed;
import si.peldelor.adriamedia.govorise.rss.RSSHandler;
import si.peldelor.adriamedia.govorise.rss.RSSItem;
import si.peldelor.adriamedia.govorise.rss.XMLHandler;
import standin.NewsServer;

/** Jobs 1-3: first run, feed refresh with the remote config, RSS and Atom parsing. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	private static final String TAG = "FeedTest";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The first test reads the first-run results straight away, so they exist by the time the
	 * application is handed out.
	 */
	private final AppGovoriSe app = Helpers.app();

	@Test
	public void firstRunCopiesTheAssetsAndReadsTheConfig() throws Exception {
		for (String file : new String[] { "default.html", "about.html", "config.json", "ic_video_icon.png" }) {
			assertTrue(file, new File(app.getFilesDir(), file).exists());
		}
		// Mode 0 is MODE_PRIVATE; the config values are stored there under plain keys such as
		// "configurl" and "feed".
		SharedPreferences prefs = app.getSharedPreferences("config", 0);
		assertEquals("http://127.0.0.1:8765/config.json", prefs.getString("configurl", ""));
		assertEquals("http://127.0.0.1:8765/feed.xml", prefs.getString("feed", ""));
		assertEquals("http://127.0.0.1:8765/ad.html", app.getAdURL());
		assertEquals("1", app.getConfigVersion());
		assertEquals("Vse", app.getAllCategoriesLabelName());
		assertEquals(16, app.getConfigFontListItemTitleSize());
		assertEquals("Serif", app.getConfigFontListItemDateName());
		assertEquals("U", app.getConfigFontSectionLabelTransf());
		// Colours are kept as the int that Color.parseColor yields.
		assertEquals(Color.parseColor("#404040"), app.getConfigColorsSectionBackground());
		assertEquals(Color.parseColor("#ffcc00"), app.getConfigColorsSectionTextSelected());
		// The stored template must equal the bundled asset read through the same ReadFile;
		// try-with-resources closes the asset stream.
		try (InputStream template = app.getAssets().open("asset/default.html")) {
			assertEquals(new InternalStorageHandler().ReadFile(template), app.getTemplate());
		}
	}

	@Test
	public void refreshSavesTheFeedAndUsesItOffline() throws Exception {
		// The server is up for the first refresh only, so the second refresh must fall back on the
		// feed.xml that the first one saved.
		NewsServer server = new NewsServer(Helpers.NEWS_PORT, Helpers.site(tmp));
		RSSFeed feed = app.refreshFeed();
		server.stop();
		assertEquals(4, feed.getItemCount());
		assertTrue(Helpers.read(new File(app.getFilesDir(), "feed.xml")).contains("Olimpija zmagala v derbiju"));

		RSSFeed saved = app.refreshFeed();
		assertEquals(4, saved.getItemCount());
		assertEquals("Olimpija zmagala v derbiju", saved.getItem(2).getTitle());
	}

	@Test
	public void refreshOfflineWithNothingSavedGivesNoFeed() {
		// With nothing reachable and nothing saved, the result is null and the config version
		// stays at the first run's "1".
		assertNull(app.refreshFeed());
		assertEquals("1", app.getConfigVersion());
		// A failed download leaves no feed.xml behind, not even an empty one.
		new ApiHandler().httpRequest("http://127.0.0.1:8765/feed.xml", "feed.xml", app);
		assertFalse(new File(app.getFilesDir(), "feed.xml").exists());
	}

	@Test
	public void aNewerRemoteConfigIsTakenOnce() throws Exception {
		// old.html is written first, to see whether taking the newer config clears out the files
		// directory.
		File old = new File(app.getFilesDir(), "old.html");
		new InternalStorageHandler(app).write("old.html", "<html/>");
		NewsServer server = new NewsServer(Helpers.NEWS_PORT, Helpers.site(tmp));
		try {
			// The server's config is version 2: its labels, sizes and colours replace the first
			// run's, old.html is removed, and the template and image files appear in the files
			// directory.
			app.refreshFeed();
			assertEquals("2", app.getConfigVersion());
			assertEquals("VSE NOVICE", app.getAllCategoriesLabelName());
			assertEquals(17, app.getConfigFontListItemTitleSize());
			assertEquals(Color.parseColor("#303060"), app.getConfigColorsSectionBackground());
			assertFalse(old.exists());
			assertTrue(new File(app.getFilesDir(), "default.html").exists());
			assertTrue(new File(app.getFilesDir(), "about.html").exists());
			assertTrue(new File(app.getFilesDir(), "special.html").exists());
			assertTrue(new File(app.getFilesDir(), "logo.png").exists());

			// A second refresh at the same version does not take the config again, so the
			// rewritten old.html survives.
			new InternalStorageHandler(app).write("old.html", "<html/>");
			app.refreshFeed();
			assertTrue(old.exists());
		} finally {
			server.stop();
		}
	}

	@Test
	public void parsesRss() throws Exception {
		// Parses stubs/site/feed.xml straight from the working directory.
		RSSFeed feed = new XMLHandler(app).parse(Helpers.read(new File("stubs/site/feed.xml")));

		assertEquals("GovoriSe", feed.getTitle());
		assertEquals("http://127.0.0.1:8765/img/logo.png", feed.getImage().getURL());
		RSSItem bridge = feed.getItem(0);
		assertEquals("Ljubljana dobi nov most čez Ljubljanico", bridge.getTitle());
		assertEquals("http://127.0.0.1:8765/novice/most.html", bridge.getLink());
		assertEquals("Thursday, 10. 12. 2026 08:30", bridge.getPubDate());
		assertEquals(3, bridge.getImageURLAll().size());
		assertEquals("http://127.0.0.1:8765/img/3.png", bridge.getImageURLAll().get(2).getURL());
		// getImageURLWithoutFirst leaves out the first image; asking getImageURLAll again
		// afterwards still gives three, so the list is not cut in place.
		assertEquals(2, bridge.getImageURLWithoutFirst().size());
		assertEquals(3, bridge.getImageURLAll().size());
		// An item's categories are joined with ", " and include the all-categories label VSE.
		assertEquals("SLOVENIJA, VSE", bridge.getCategoryAllString());
		assertEquals("http://127.0.0.1:8765/video/vrh.mp4", feed.getItem(1).getVideoURLAll().get(0).getURL());
		assertEquals("special", feed.getItem(2).getTemplate());
		assertNull(bridge.getTemplate());
		assertEquals("Wednesday, 09. 12. 2026 21:45", feed.getItem(2).getPubDate());

		// The category map is keyed by name, the all-categories key included, and VSE holds all
		// four items.
		assertEquals(new HashSet<String>(Arrays.asList("VSE", "SLOVENIJA", "SVET", "SPORT")), feed.getCategoriesAll().keySet());
		assertEquals(4, feed.getCategoryFeed("VSE").size());
		assertEquals(2, feed.getCategoryFeed("SLOVENIJA").size());
		assertEquals("Olimpija zmagala v derbiju", feed.getCategoryFeed("SPORT").get(0).getTitle());

		String twoOfAKind = "<rss><channel><item><title>Razstava</title><category>Kultura</category></item>"
				+ "<item><title>Koncert</title><category>Kultura</category></item></channel></rss>";
		// Two items in one category both land in its list, and neither drops the other.
		assertEquals(2, new RSSHandler(app).parse(twoOfAKind).getCategoryFeed("Kultura").size());
		// Null input gives a null feed.
		assertNull(new XMLHandler(app).parse(null));
	}

	/** A sandbox of its own, so that the feed's date formats are made on a Slovene device. */
	@Test
	@Config(qualifiers = "sl", instrumentedPackages = "si.peldelor.adriamedia.govorise.rss")
	public void parsesEnglishFeedDatesOnASloveneDevice() throws Exception {
		RSSFeed feed = new XMLHandler(app).parse(Helpers.read(new File("stubs/site/feed.xml")));
		// Under the "sl" qualifier the weekday comes out in Slovene, even though the feed writes
		// its dates in English.
		assertEquals("četrtek, 10. 12. 2026 08:30", feed.getItem(0).getPubDate());
	}

	/**
	 * Two entries: the feed-level categories carry labels, the entries refer to them by term, and
	 * the links are told apart as image or video by their type.
	 */
	private static final String ATOM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<feed xmlns=\"http://www.w3.org/2005/Atom\">\n"
			+ "<title>GovoriSe</title>\n"
			+ "<category term=\"kultura\" label=\"kultura\" />\n"
			+ "<category term=\"gospodarstvo\" label=\"Gospodarstvo\" />\n"
			+ "<entry>\n"
			+ "<title>Razstava v Moderni galeriji</title>\n"
			+ "<id>http://127.0.0.1:8765/novice/razstava.html</id>\n"
			+ "<summary>Odprtje bo v petek.</summary>\n"
			+ "<published>2026-12-10T09:05:00Z</published>\n"
			+ "<link href=\"http://127.0.0.1:8765/img/1.png\" type=\"image/jpeg\" title=\"Slika\" />\n"
			+ "<link href=\"http://127.0.0.1:8765/video/razstava.mp4\" type=\"video/h264\" />\n"
			+ "<category term=\"kultura\" />\n"
			+ "</entry>\n"
			+ "<entry>\n"
			+ "<title>Borza raste</title>\n"
			+ "<id>http://127.0.0.1:8765/novice/borza.html</id>\n"
			+ "<category term=\"gospodarstvo\" />\n"
			+ "</entry>\n"
			+ "</feed>\n";

	@Test
	public void parsesAtomWithTheConfiguredCase() {
		// With transformation "C" the category names are capitalised, so "kultura" becomes
		// "Kultura" and the all-categories label reads "Vse"; commit() writes the setting before
		// the parse reads it.
		app.getSharedPreferences("config", 0).edit().putString("fontssectionLabeltransf", "C").commit();
		RSSFeed feed = new XMLHandler(app).parse(ATOM);

		RSSItem show = feed.getItem(0);
		assertEquals("Razstava v Moderni galeriji", show.getTitle());
		assertEquals("http://127.0.0.1:8765/novice/razstava.html", show.getLink());
		assertEquals("Odprtje bo v petek.", show.getDescription());
		assertEquals("Thursday, 10. 12. 2026 09:05", show.getPubDate());
		assertEquals("http://127.0.0.1:8765/img/1.png", show.getImageURLFirst());
		assertEquals("http://127.0.0.1:8765/video/razstava.mp4", show.getVideoURLAll().get(0).getURL());
		assertEquals(new HashSet<String>(Arrays.asList("Vse", "Kultura", "Gospodarstvo")), feed.getCategoriesAll().keySet());
		assertEquals(1, feed.getCategoryFeed("Kultura").size());
		assertEquals("Borza raste", feed.getCategoryFeed("Gospodarstvo").get(0).getTitle());
		// The all-categories list holds both entries.
		assertEquals(2, feed.getCategoryFeed("Vse").size());

		// With "L" the names are lower-cased, so "Gospodarstvo" is found as "gospodarstvo".
		app.getSharedPreferences("config", 0).edit().putString("fontssectionLabeltransf", "L").commit();
		assertTrue(new XMLHandler(app).parse(ATOM).getCategoriesAll().containsKey("gospodarstvo"));
	}
}
