/*
 * Shows a full-screen media gallery opened with a parcelable list of RSSMedia under "links" and a
 * start index under "selected". onCreate drops the first list entry, passes the rest to
 * ArticleGalleryAdapter and registers the gallery for a long-press context menu. The menu can save
 * the pressed image to the device's media store or set it as wallpaper. Both actions read the
 * bitmap from the image loader's cache by URL, so they act only on images the gallery has already
 * downloaded.
 */
package si.peldelor.adriamedia.govorise.gallery;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.github.droidfu.imageloader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

import si.peldelor.adriamedia.govorise.R;
import si.peldelor.adriamedia.govorise.rss.RSSMedia;

public class ArticleGalleryMedia extends Activity {

	private static final String TAG = "ArticleGalleryMedia";
	ArticleGalleryAdapter adapter;
	ArticleGallery gallery;
	Bundle extras;
	ArrayList<RSSMedia> links;
	/**
	 * Index to show first; it stays 0 when the intent has no extras.
	 */
	int selected = 0;

	/**
	 * Menu ids are offset from Menu.FIRST so onContextItemSelected can tell the two actions apart.
	 */
	private final int SAVE = Menu.FIRST;
	private final int WALLPAPER = Menu.FIRST + 1;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "..on create");
		setContentView(R.layout.articlegallery);

		gallery = (ArticleGallery) findViewById(R.id.galleryview);

		extras = getIntent().getExtras();
		if (extras != null) {
			links = extras.getParcelableArrayList("links");
			selected = extras.getInt("selected");
		}

		// the first item is not shown in the gallery
		if (links.size() != 0) {
			links.remove(0);
		}
		adapter = new ArticleGalleryAdapter(this, links);

		gallery.setAdapter(adapter);
		// setSelection is skipped on an empty list, and selected is applied to the list after its
		// first entry has been removed.
		if (links.size() != 0) {
			gallery.setSelection(selected);
		}
		registerForContextMenu(gallery);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		try {
			// A menuInfo that is not adapter info throws here and the exception is ignored, so the
			// menu is still built.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle("");
		} catch (Exception e) {
		}
		menu.add(0, SAVE, 0, "Shrani sliko v galerijo");
		menu.add(0, WALLPAPER, 0, "Nastavi sliko za ozadje");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case SAVE:
			try {
				String url = links.get(info.position).getURL();
				// A null bitmap means the image is not in the cache; then nothing is saved and no
				// message appears.
				Bitmap bitmap = ImageLoader.getImageCache().getBitmap(url);
				if (bitmap != null) {
					MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, "", "");
					String message = "Slika je shranjena v galerijo";
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
				Toast.makeText(this, "Napaka!", Toast.LENGTH_SHORT).show();
			}
			return true;
		case WALLPAPER:
			String url = links.get(info.position).getURL();
			Bitmap bitmap = ImageLoader.getImageCache().getBitmap(url);
			// As with saving, an uncached image leaves the wallpaper unchanged and shows no
			// message; only IOException from setBitmap is caught.
			if (bitmap != null) {
				WallpaperManager wm = WallpaperManager.getInstance(this);
				try {
					wm.setBitmap(bitmap);
					String message = "Slika je nastavljena za ozadje";
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					String message = "Napaka!";
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}

			}
			return true;
		}

		return super.onContextItemSelected(item);
	}
}
