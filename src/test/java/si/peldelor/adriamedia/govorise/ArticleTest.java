/*
 * Drives the article screens under Robolectric against a local news server that is built in a
 * fresh temporary folder for each test. It covers an article's rendering and paging within its
 * category, what its WebViewClient does with gallery, video and outside links, the gallery's save
 * and wallpaper menu, the video player and the About page. article() opens an article the way a
 * tap in the list does, then builds ArticleSingleView from the intent the list started, so the
 * article gets exactly the extras the list would give it.
 */
package si.peldelor.adriamedia.govorise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.droidfu.imageloader.ImageLoader;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import si.peldelor.adriamedia.govorise.gallery.ArticleGallery;
import si.peldelor.adriamedia.govorise.gallery.ArticleGalleryMedia;
import si.peldelor.adriamedia.govorise.rss.RSSMedia;
import si.peldelor.adriamedia.govorise.video.Video;
import standin.NewsServer;

/** Jobs 9-13: article page, in-article links, gallery, video, About. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
	private static final String TAG = "ArticleTest";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private NewsServer server;

	@Before
	public void startServer() throws Exception {
		server = new NewsServer(Helpers.NEWS_PORT, Helpers.site(tmp));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens the article at the position of the category from the list, as a tap does. */
	static ActivityController<ArticleSingleView> article(String category, int position) throws Exception {
		RSSReader reader = Helpers.list();
		// Tapping the category tab narrows the list, so the position counts within that category.
		Helpers.category(reader, category).performClick();
		ListView list = (ListView) reader.findViewById(R.id.articlelist);
		// A fresh row from the adapter serves as the tapped view; the position and the id are both
		// the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Robolectric.buildActivity(ArticleSingleView.class, shadowOf(reader).getNextStartedActivity()).setup();
	}

	private static String page(Activity article) {
		// The rendered page is whatever HTML was last passed to loadDataWithBaseURL.
		return shadowOf((WebView) article.findViewById(R.id.articlecontent)).getLastLoadDataWithBaseURL().data;
	}

	private static String label(Activity article) {
		// The label reads position over count within the category, such as "1/2".
		return ((TextView) article.findViewById(R.id.label)).getText().toString();
	}

	@Test
	public void anArticleIsRenderedAndPagedWithinItsCategory() throws Exception {
		ArticleSingleView article = article("SLOVENIJA", 0).get();
		String page = page(article);
		assertTrue(page.contains("<h2>Ljubljana dobi nov most čez Ljubljanico</h2>"));
		assertTrue(page.contains("Thursday, 10. 12. 2026 08:30"));
		assertTrue(page.contains("<p>Mestni svet je potrdil gradnjo novega mostu.</p>"));
		assertTrue(page.contains("href=\"http://127.0.0.1:8765/novice/most.html\""));
		assertTrue(page.contains("<img src=\"http://127.0.0.1:8765/img/1.png\" />"));
		assertTrue(page.contains("<img src=\"http://127.0.0.1:8765/img/2.png\" width=\"80\" /> <img src=\"http://127.0.0.1:8765/img/3.png\""));
		// The page carries "#gallery" anchors, which onPageFinished turns into gallery starts
		// below.
		assertTrue(page.contains("#gallery0"));
		assertEquals("1/2", label(article));

		// Left on the first article and right on the last leave the article in place: paging does
		// not wrap around.
		article.findViewById(R.id.buttonleft).performClick();
		assertEquals("1/2", label(article));
		article.findViewById(R.id.buttonright).performClick();
		assertEquals("2/2", label(article));
		assertTrue(page(article).contains("Sneg na Primorskem"));
		article.findViewById(R.id.buttonright).performClick();
		assertEquals("2/2", label(article));
		article.findViewById(R.id.buttonleft).performClick();
		assertTrue(page(article).contains("Ljubljana dobi nov most"));

		article.findViewById(R.id.back).performClick();
		assertTrue(article.isFinishing());
	}

	@Test
	public void anArticleUsesItsOwnTemplateAndListsItsVideos() throws Exception {
		// The SPORT article names the "special" template, so its page is built from that template
		// instead of the default one.
		assertTrue(page(article("SPORT", 0).get()).contains("<body class=\"special\">\n<h1>Olimpija zmagala v derbiju</h1>"));
		String summit = page(article("SVET", 0).get());
		// Each video of the article is listed as a "#videoN" link with the copied icon.
		assertTrue(summit.contains("<a href=\"#video0\"><img src=\"ic_video_icon.png\" /> Video 0</a>"));
	}

	@Test
	public void linksOpenTheGalleryTheVideoOrTheBrowser() throws Exception {
		ArticleSingleView bridge = article("SLOVENIJA", 0).get();
		WebView web = (WebView) bridge.findViewById(R.id.articlecontent);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// No page loads under Robolectric, so the callback is called by hand with the anchor a tap
		// would produce; "#gallery2" opens the gallery at index 2 with all three image links.
		client.onPageFinished(web, "file:///data/#gallery2");
		Intent gallery = shadowOf(bridge).getNextStartedActivity();
		assertEquals(ArticleGalleryMedia.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, gallery.getIntExtra("selected", -1));
		assertEquals(3, gallery.getParcelableArrayListExtra("links").size());

		// Outside links go to the system browser as ACTION_VIEW, but only while online; offline
		// nothing starts and a toast is shown instead.
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/novice/vec.html");
		Intent browser = shadowOf(bridge).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:8765/novice/vec.html", browser.getDataString());

		Helpers.offline();
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/novice/vec.html");
		assertNull(shadowOf(bridge).getNextStartedActivity());
		assertEquals("Ni dostopa do interneta.", ShadowToast.getTextOfLatestToast());

		ArticleSingleView summit = article("SVET", 0).get();
		web = (WebView) summit.findViewById(R.id.articlecontent);
		client = shadowOf(web).getWebViewClient();
		// The summit article's "#gallery0" starts nothing, while "#video0" opens Video with that
		// video's URL.
		client.onPageFinished(web, "file:///data/#gallery0");
		assertNull(shadowOf(summit).getNextStartedActivity());
		client.onPageFinished(web, "file:///data/#video0");
		Intent video = shadowOf(summit).getNextStartedActivity();
		assertEquals(Video.class.getName(), video.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8765/video/vrh.mp4", video.getStringExtra("video"));
	}

	@Test
	public void theGallerySavesAnImageOrSetsItAsWallpaper() throws Exception {
		ArrayList<RSSMedia> links = new ArrayList<RSSMedia>();
		for (int i = 1; i <= 3; i++) {
			links.add(new RSSMedia("http://127.0.0.1:8765/img/" + i + ".png", "", true));
		}
		// Three links are passed with index 1 selected, yet the adapter holds two and position 1
		// is the third image: the gallery leaves out the first link, and the index counts within
		// what is left.
		Intent intent = new Intent(Helpers.app(), ArticleGalleryMedia.class).putExtra("links", links).putExtra("selected", 1);
		ArticleGalleryMedia media = Robolectric.buildActivity(ArticleGalleryMedia.class, intent).setup().get();
		ArticleGallery gallery = (ArticleGallery) media.findViewById(R.id.galleryview);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals("http://127.0.0.1:8765/img/3.png", ((RSSMedia) gallery.getSelectedItem()).getURL());
		// The bitmap is fetched in the background, so the menu actions run only once the image
		// cache holds it.
		Helpers.waitFor(() -> ImageLoader.getImageCache().getBitmap("http://127.0.0.1:8765/img/3.png") != null);

		// Menu.FIRST saves the image into MediaStore's external images and Menu.FIRST + 1 sets it
		// as the wallpaper; each reports with a toast.
		media.onContextItemSelected(menuItem(android.view.Menu.FIRST, gallery, 1));
		assertEquals("Slika je shranjena v galerijo", ShadowToast.getTextOfLatestToast());
		// Only the authority of the first insert's URI is compared.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(),
				shadowOf(media.getContentResolver()).getInsertStatements().get(0).getUri().getAuthority());

		media.onContextItemSelected(menuItem(android.view.Menu.FIRST + 1, gallery, 1));
		assertEquals("Slika je nastavljena za ozadje", ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(WallpaperManager.getInstance(media)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	private static RoboMenuItem menuItem(int id, View gallery, int position) {
		// RoboMenuItem is subclassed so that onContextItemSelected finds the gallery and the
		// position in the menu info, as a long press would supply them.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(gallery, position, position);
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	@Test
	public void theVideoPlaysTheGivenUrl() {
		Intent intent = new Intent(Helpers.app(), Video.class).putExtra("video", "http://127.0.0.1:8765/video/vrh.mp4");
		VideoView view = (VideoView) Robolectric.buildActivity(Video.class, intent).setup().get().findViewById(R.id.video);
		// The shadow keeps the URI the activity passed to setVideoURI.
		assertEquals("http://127.0.0.1:8765/video/vrh.mp4", shadowOf(view).getVideoURIString());
		// mMediaController is VideoView's own field, read by reflection to see that the controller
		// was attached.
		assertTrue(ReflectionHelpers.getField(view, "mMediaController") instanceof MediaController);
	}

	@Test
	public void aboutShowsItsPageAndOpensLinksInTheBrowser() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		WebView web = (WebView) about.findViewById(R.id.abouthtml);
		// About's HTML goes in through loadDataWithBaseURL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Novice Adria Media na vašem telefonu."));

		// Links on the About page leave for the system browser.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/");
		Intent browser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:8765/", browser.getDataString());
	}
}
