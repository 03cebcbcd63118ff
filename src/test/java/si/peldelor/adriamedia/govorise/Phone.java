/*
 * Runs the app's start path once against a NewsServer serving stubs/site directly on port 8765 and
 * prints what each screen shows: whether the sponsor image appeared, the category labels, each
 * article's title and date, and whether the ad panel is visible. It asserts nothing. The finally
 * block stops the server, so the port is released even when a step throws.
 */
package si.peldelor.adriamedia.govorise;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import si.peldelor.adriamedia.govorise.rss.RSSItem;
import standin.NewsServer;

/**
 * Starts GovoriSe as a phone would, against the stand-in news server serving stubs/site,
 * and prints what its screens show. Run: mvn -q test -Dtest=Phone
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	private static final String TAG = "Phone";

	@Test
	public void start() throws Exception {
		NewsServer server = new NewsServer(8765, new File("stubs/site"));
		try {
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			ViewFlipper flipper = (ViewFlipper) splash.findViewById(R.id.flipper);
			System.out.println("== " + splash.getString(R.string.app_name) + ": splash screen, brand image shown");
			Intent next = Helpers.nextStarted(splash);
			// Read after the splash has started the list, so the flipper's final child tells
			// whether the sponsor image was shown.
			System.out.println(flipper.getDisplayedChild() == 1 ? "== sponsor image shown" : "== no sponsor image today");

			// The list is built with the very intent the splash started, as a phone would deliver
			// it.
			RSSReader reader = Robolectric.buildActivity(RSSReader.class, next).setup().get();
			System.out.println("== " + next.getComponent().getShortClassName() + ": the article list");
			// The labels sit in the first child of the categories view, the same layout
			// Helpers.category searches.
			ViewGroup bar = (ViewGroup) ((ViewGroup) reader.findViewById(R.id.categories)).getChildAt(0);
			StringBuilder categories = new StringBuilder("categories:");
			for (int i = 0; i < bar.getChildCount(); i++) {
				categories.append(" | ").append(((TextView) bar.getChildAt(i)).getText());
			}
			System.out.println(categories);
			ListView list = (ListView) reader.findViewById(R.id.articlelist);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				RSSItem item = (RSSItem) list.getAdapter().getItem(i);
				System.out.println("  " + item.getTitle() + "  (" + item.getPubDate() + ")");
			}
			System.out.println("ad panel " + (reader.findViewById(R.id.ad_inflated).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		} finally {
			server.stop();
		}
	}
}
