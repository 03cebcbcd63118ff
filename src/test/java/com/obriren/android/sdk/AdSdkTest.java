/*
 * Runs the banner view, the interstitial and BrowserActivity under Robolectric against a local ad
 * server on port 8766, which serves the listed zones and logs each request in its hits list. Each
 * test gets a fresh server and a resumed blank activity. banner() attaches a banner and records
 * what its listener hears as strings in the shared events list, so the assertions compare whole
 * event sequences and count server hits such as "impression rich".
 */
package com.obriren.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obriren.android.sdk.creative.ObrirenRichCreative;
import com.obriren.android.sdk.provider.AdListener;
import com.obriren.android.sdk.provider.InterstitialAdListener;
import com.obriren.android.sdk.util.ObrirenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import si.peldelor.adriamedia.govorise.Helpers;
import standin.AdServer;

/** Jobs 15-17: the Obriren banner, interstitial and in-app browser against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	private static final String TAG = "AdSdkTest";
	private static final String LANDING = "http://127.0.0.1:8766/landing.html";

	/**
	 * Shared by every banner a test creates, so several banner() calls append in order and one
	 * assertion checks the whole sequence.
	 */
	private final List<String> events = new ArrayList<String>();
	private AdServer server;
	private Activity activity;

	@Before
	public void start() throws Exception {
		server = new AdServer(8766, "rich", "shop", "tpt", "video", "interstitial");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** A banner of the zone, shown on the screen; its listener writes down what it hears. */
	private ObrirenAdView banner(String zone) throws InterruptedException {
		ObrirenAdView banner = new ObrirenAdView(activity, "320x50") {
		};
		banner.setZoneId(zone);
		banner.addAdListener(new AdListener() {
			public void onSuccessfulLoad(ObrirenAdView view) {
				events.add("loaded");
			}

			public void onFailedLoad(ObrirenAdView view, int status) {
				events.add("failed " + status);
			}
		});
		// Snapshot of the events so far, so the wait ends on this banner's own event and not on
		// one left by an earlier banner in the same test.
		int heard = events.size();
		activity.setContentView(banner);
		// Robolectric's windows stay GONE: the window becoming visible is told by hand
		banner.dispatchWindowVisibilityChanged(View.VISIBLE);
		Helpers.waitFor(() -> events.size() > heard);
		return banner;
	}

	private int hits(String hit) {
		return Collections.frequency(server.hits, hit);
	}

	@Test
	public void aRichBannerIsShownCountedAndClicked() throws Exception {
		ObrirenAdView banner = banner("rich");
		assertEquals(Arrays.asList("loaded"), events);
		String request = server.hits.get(0);
		assertTrue(request, request.contains("&zid=rich&format=320x50&") && request.contains("&rtype=inline"));
		ObrirenRichCreative creative = (ObrirenRichCreative) banner.getCurrentView();
		assertNotNull(((ImageView) creative.getChildAt(0)).getDrawable());
		assertTrue(ObrirenUtil.getStoredExtras(activity, "rich").contains("\"refresh\":5"));
		// refreshRate is private, so it is read by reflection; the test pins it at 15000 ms.
		assertEquals(15000L, (long) ReflectionHelpers.getField(banner, "refreshRate"));
		assertTrue(banner.getInAnimation() instanceof AlphaAnimation);
		// The impression ping is sent on its own thread when the creative is first attached, so
		// the count is awaited and not read at once.
		Helpers.waitFor(() -> hits("impression rich") == 1);

		// One click starts the click ping on a background thread and opens BrowserActivity on the
		// redirect URL.
		creative.performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(LANDING, browser.getStringExtra(BrowserActivity.TAG_ACTION_WEB_URL));
		Helpers.waitFor(() -> hits("click rich") == 1);
		// Still one: the click does not report the impression again, because the creative flags it
		// after the first attach.
		assertEquals(1, hits("impression rich"));
	}

	@Test
	public void shopAndTptBannersShowTheirContent() throws Exception {
		LinearLayout shop = (LinearLayout) ((android.view.ViewGroup) banner("shop").getCurrentView()).getChildAt(0);
		assertEquals("Obriren oglas", ((TextView) shop.getChildAt(1)).getText().toString());
		assertNotNull(((ImageView) shop.getChildAt(0)).getDrawable());

		// The tpt creative's first child is a WebView given its HTML markup as data, read back
		// from the shadow.
		WebView tpt = (WebView) ((android.view.ViewGroup) banner("tpt").getCurrentView()).getChildAt(0);
		assertEquals("<b>Obriren</b> oglas", shadowOf(tpt).getLastLoadDataWithBaseURL().data);
		assertEquals(Arrays.asList("loaded", "loaded"), events);
	}

	@Test
	public void failuresReachTheListenersWithTheirStatus() throws Exception {
		// Four failing loads in a row: an unknown zone, the video zone, no zone at all, then the
		// rich zone with the server stopped; their statuses arrive in that order.
		banner("nobody");
		banner("video");
		banner(null);
		server.stop();
		banner("rich");
		assertEquals(Arrays.asList("failed 404", "failed -100", "failed -200", "failed -200"), events);
		// The pattern strips everything up to and including "&did=" and everything from the next
		// "&", leaving only the device id, so "...&zid=nobody&did=abc&x=1" becomes "abc".
		String device = "(.*&did=)|(&.*)";
		assertEquals(server.hits.get(0).replaceAll(device, ""), server.hits.get(1).replaceAll(device, ""));
	}

	@Test
	public void anAppWithoutMetaDataAsksForRealAds() {
		// With the manifest metadata gone, neither the banner nor the interstitial may flag its
		// requests as test requests.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		assertFalse(ReflectionHelpers.<Boolean>getField(new ObrirenAdView(activity, "320x50") {
		}, "isTest"));
		assertFalse(ReflectionHelpers.<Boolean>getField(new ObrirenAdInterstitial(activity, "interstitial"), "isTest"));
	}

	@Test
	public void anInterstitialOpensFullScreenAndCountsOneImpression() throws Exception {
		InterstitialAdListener listener = new InterstitialAdListener() {
			public void onSuccessfulReceive(ObrirenAdInterstitial interstitial) {
				events.add("received");
			}

			public void onFailedReceive(ObrirenAdInterstitial interstitial) {
				events.add("not received");
			}
		};
		ObrirenAdInterstitial interstitial = new ObrirenAdInterstitial(activity, "interstitial");
		interstitial.addAdListener(listener);
		assertFalse(interstitial.show());
		interstitial.loadAd();
		Helpers.waitFor(() -> events.size() == 1);
		assertTrue(server.hits.get(0).contains("&zid=interstitial&format=300x250&"));
		assertTrue(interstitial.isReady());
		assertTrue(interstitial.show());
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertTrue(full.getStringExtra(BrowserActivity.TAG_ACTION_WEB_HTML).contains("Obriren interstitial"));
		assertTrue(full.getBooleanExtra(BrowserActivity.TAG_IS_INTERSTITIAL, false));
		// A second show() still succeeds, yet it must not add a second impression, which the wait
		// and pause below check.
		assertTrue(interstitial.show());
		Helpers.waitFor(() -> hits("impression interstitial") == 1);
		// Gives a late duplicate impression ping time to reach the server before the count is
		// pinned at one.
		Thread.sleep(200);
		assertEquals(1, hits("impression interstitial"));

		ObrirenAdInterstitial nothing = new ObrirenAdInterstitial(activity, "nobody");
		nothing.addAdListener(listener);
		nothing.loadAd();
		Helpers.waitFor(() -> events.size() == 2);
		assertEquals(Arrays.asList("received", "not received"), events);
		assertFalse(nothing.show());
	}

	@Test
	public void theBrowserToolbarWorks() throws Exception {
		Intent intent = new Intent(activity, BrowserActivity.class).putExtra(BrowserActivity.TAG_ACTION_WEB_URL, LANDING);
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		WebView web = ReflectionHelpers.getField(browser, "webView");
		assertEquals(LANDING, shadowOf(web).getLastLoadedUrl());
		// Two history entries are pushed and the page-finished callback is fired by hand, because
		// Robolectric's WebView loads no page.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:8766/other.html");
		shadowOf(web).pushEntryToHistory(LANDING);
		shadowOf(web).getWebViewClient().onPageFinished(web, LANDING);

		// The toolbar buttons are found by plain ids: 2 goes back, 1 goes forward, 4 reloads, 3
		// opens the page outside and 5 closes.
		browser.findViewById(2).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		browser.findViewById(1).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		browser.findViewById(4).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		browser.findViewById(3).performClick();
		// The outside view is started through the application context, so it is read from the
		// application's shadow.
		Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(LANDING, outside.getDataString());
		browser.findViewById(5).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void theInterstitialClosesWithItsButton() {
		Intent intent = new Intent(activity, BrowserActivity.class).putExtra(BrowserActivity.TAG_ACTION_WEB_HTML, "<html>ad</html>")
				.putExtra(BrowserActivity.TAG_IS_INTERSTITIAL, true);
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		WebView web = ReflectionHelpers.getField(browser, "webView");
		assertEquals("<html>ad</html>", shadowOf(web).getLastLoadData().data);
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");

		browser.findViewById(5).performClick();
		assertTrue(browser.isFinishing());
	}
}
