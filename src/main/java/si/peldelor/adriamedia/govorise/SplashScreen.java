/*
 * Launch screen that loads the feed in the background, keeps the brand image up for a short
 * minimum time, and shows a splash ad before opening RSSReader when the stored date allows it.
 * onCreate reads the date of the last ad from shared preferences to set passOneDay, starts a
 * FeedThread, and then starts a timing thread that polls every 100 ms. onFeedComplete sets the
 * volatile _feedFinished flag that the timing thread waits on, and the flip to the ad is posted
 * back to the UI thread through mHandler. When the wait ends, the thread finishes this screen and
 * starts the reader.
 */
package si.peldelor.adriamedia.govorise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.github.droidfu.widgets.WebImageView;

import si.peldelor.adriamedia.govorise.helpers.MCalendar;
import si.peldelor.adriamedia.govorise.interfaces.FeedAsyncListener;
import si.peldelor.adriamedia.govorise.rss.RSSFeed;
import si.peldelor.adriamedia.govorise.threads.FeedThread;

public class SplashScreen extends Activity implements FeedAsyncListener {
	private static final String TAG = "SplashScreen";
	ViewFlipper vf;
	WebImageView wi;
	ImageView brand;
	ProgressBar progressBar;
	boolean showAd = true;
	boolean passOneDay = false;
	/**
	 * Both durations are in milliseconds and are counted off in 100 ms sleep steps.
	 */
	int brandDur = 200;
	int adDur = 200;
	volatile boolean _feedFinished = false;
	FeedAsyncListener feedAsyncListener;
	SharedPreferences sharedPrefs;
	String adPrefName;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession( this, AppGovoriSe.getFlurryKey() );
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession( this );
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.onPageView();
	}

	/**
	 * Created with the activity on the UI thread, so runnables posted from the timing thread run
	 * there, where vf.showNext has to run.
	 */
	final Handler mHandler = new Handler();

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};

	private void updateResultsInUi() {
		vf.showNext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		feedAsyncListener = this;
		vf = (ViewFlipper) findViewById(R.id.flipper);
		wi = (WebImageView) findViewById(R.id.ad);
		brand = (ImageView) findViewById(R.id.brand);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);

		if (!((AppGovoriSe)getApplicationContext()).getAdSplashURL().equals("")) {
			wi.setImageUrl(((AppGovoriSe)getApplicationContext()).getAdSplashURL());
			wi.loadImage();
		} else {
			wi.setImageUrl("");
		}

		Thread splashThread = new Thread() {
			@Override
			public void run() {
				int waited = 0;
				try {
					// Set in onCreate before the thread starts, so the thread sees its final
					// value.
					if (passOneDay) {

						// With brandDur 200, this loop sleeps twice (0, 100, 200) and then breaks,
						// giving about 200 ms of brand image without waiting for the feed.
						while (true) {
							if ((waited >= brandDur)) {
								waited = 0;
								break;
							} 
							sleep(100);
							waited+=100;			
						}
						// Checked only once, so an ad that is still loading at this point counts
						// as not loaded.
						if (wi.isLoaded()) {
							// Stores getDateNow when the ad shows and getDateYes when it does not;
							// onCreate checks this stored string on the next launch.
							setPrefs(true);
							mHandler.post(mUpdateResults);
							while (true) {
								// The comparison is strict, so with adDur 200 the ad stays up for
								// at least 300 ms, and longer if the feed is still loading.
								if ((waited > adDur) && (_feedFinished) ) {
									break;
								}
								sleep(100);
								waited+=100;									
							} 					
						} else {
							setPrefs(false);
							while (true) {
								if (_feedFinished){
									break;
								}
								sleep(100);
								waited+=100;
							}
						}

					} else {
						while (true) {
							// Without an ad, the screen shows at least 300 ms of brand image and
							// also waits for the feed. None of these loops has an upper bound, so
							// the screen stays until onFeedComplete has been called.
							if ((waited > brandDur) && (_feedFinished) ) {
								break;
							}
							sleep(100);
							waited+=100;
						}
					}

				} catch (InterruptedException e) {
					// an interrupted wait still continues to the reader
				} finally {
					// Runs after an interrupt too; the isFinishing check stops the reader from
					// being started when this screen is already closing.
					if (!isFinishing()) {
						finish();
						Intent intent = new Intent()
						.setClass(SplashScreen.this, si.peldelor.adriamedia.govorise.RSSReader.class);
						intent.setAction("android.intent.action.MAIN");
						startActivity(intent);
					}
				}
			}
		};

		sharedPrefs = getSharedPreferences(((AppGovoriSe)getApplicationContext()).getSharedPrefFileName(), Context.MODE_PRIVATE);
		adPrefName = ((AppGovoriSe)getApplicationContext()).getAdSplashTimePrefName(); 
		String adDate = sharedPrefs.getString(adPrefName, "");
		// The stored date, which is empty on the first run, decides whether the ad may show this
		// time.
		if (( new MCalendar()).difference(adDate)) {
			passOneDay = true;
			FlurryAgent.logEvent("showing ad..");
		} else {
			FlurryAgent.logEvent("not showing ad..");
			passOneDay = false;
		}
		// Started before the timing thread, so the feed load overlaps the brand delay.
		new FeedThread(SplashScreen.this, feedAsyncListener, false).execute();
		splashThread.start();
	}

	private void setPrefs(boolean shown) {
		SharedPreferences.Editor e = sharedPrefs.edit();
		if (shown) {
			e.putString(adPrefName, ( new MCalendar()).getDateNow());	
		} else {
			e.putString(adPrefName, ( new MCalendar()).getDateYes());	
		}
		e.commit();
	}

	@Override
	public void onFeedComplete(RSSFeed feed) {
		_feedFinished = true;
	}

	/**
	 * Scales the bitmap evenly so its longer side matches the screen's size in that direction; a
	 * square image scales by height. On a 480x800 screen, a 240x120 image scales by 2.0 to
	 * 480x240, and a 300x600 image scales by 800/600 to 400x800.
	 */
	public Bitmap getScaledBitmapList(Bitmap bitmap) {
		WindowManager w = ((WindowManager)SplashScreen.this.getSystemService(Context.WINDOW_SERVICE));
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();

		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();

		int newWidth = width;
		int newHeight = height;
		float resizeScale = 1;
		if (bWidth > bHeight) {
			resizeScale = (float) newWidth / (float) bWidth;
		} else {
			resizeScale = (float) newHeight / (float) bHeight;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(resizeScale, resizeScale);

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bWidth,
				bHeight, matrix, true);
		return resizedBitmap;
	}

}
