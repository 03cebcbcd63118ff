package si.peldelor.adriamedia.govorise;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the app, a copy of the stand-in site, waiting for background work. */
public final class Helpers {
	/**
	 * Must match the port in the URLs of stubs/site and its config.
	 */
	static final int NEWS_PORT = 8765;

	static AppGovoriSe app() {
		return (AppGovoriSe) RuntimeEnvironment.getApplication();
	}

	/** A copy of stubs/site that a test may change. */
	static File site(TemporaryFolder tmp) throws IOException {
		Path from = new File("stubs/site").toPath();
		Path to = tmp.newFolder().toPath();
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk gives a directory before its contents, so every directory exists before
			// files are copied into it.
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return to.toFile();
	}

	/** Runs the main looper while the app's threads work, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 tries 20 ms apart wait about 10 s before failing.
		for (int i = 0; i < 500; i++) {
			// Runs work posted to the main thread; results of the app's threads reach their
			// callbacks only through this.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The next activity that the activity started, once it has. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one found is kept in the
		// array.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The list screen, once its feed is shown. */
	static RSSReader list() throws InterruptedException {
		RSSReader reader = Robolectric.buildActivity(RSSReader.class).setup().get();
		Helpers.waitFor(() -> ((ListView) reader.findViewById(R.id.articlelist)).getAdapter() != null);
		return reader;
	}

	/** The label of the category bar with that name. */
	static TextView category(Activity reader, String name) {
		// The labels sit in the first child of R.id.categories.
		ViewGroup bar = (ViewGroup) ((ViewGroup) reader.findViewById(R.id.categories)).getChildAt(0);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (((TextView) bar.getChildAt(i)).getText().toString().equals(name)) {
				return (TextView) bar.getChildAt(i);
			}
		}
		throw new AssertionError("no category " + name);
	}

	static void offline() {
		// With no active network the app treats the device as offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static String read(File file) throws IOException {
		// Read as UTF-8 so letters such as č compare equal.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
