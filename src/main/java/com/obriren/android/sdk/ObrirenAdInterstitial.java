package com.obriren.android.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.obriren.android.sdk.provider.ContentProvider;
import com.obriren.android.sdk.provider.DemographyDataProvider;
import com.obriren.android.sdk.provider.DemographyDefaultDataProvider;
import com.obriren.android.sdk.provider.InterstitialAdListener;
import com.obriren.android.sdk.util.LocationManager;
import com.obriren.android.sdk.util.ObrirenUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * The ObrirenAdInterstitial is used to preload ads which are to be shown at recommended moments<br> 
 * during active usage of an application. It is the developers responsibility to chose the proper time
 * to show an interstitial ad.<br> 
 * Should by utilized by calling the constructor at startup, setting the ad listener in order to get notified
 * when the interstitial is loaded, and to call loadAd() as last step.<br>
 * For each successful ad impression during runtime we recommend to call loadAd() to preload a new ad.
 */
public class ObrirenAdInterstitial {

	final private String format = "300x250";
	private String zoneId = null;
	private int screenWidth = 0, screenHeight = 0;
	private String locale, deviceIdHash;
	private boolean isTest = false;
	private String adServerUrl = "https://ads.adserver.example/get";

	private ContentProvider contentProvider = null;
	private HashSet<InterstitialAdListener> adListeners = new HashSet<InterstitialAdListener>();
	private DemographyDataProvider demographyProvider = new DemographyDefaultDataProvider();

	private boolean isReady = false,
	// Just to indicate the async loader is working...
			isLoading = false;

	private String htmlAdContent = null, impUrl = null;
	private boolean impressionReported = false;

	private Context context;

	private boolean isGeoAware = false;
	private Location lastLocation = null;

	/**
	 * 
	 * @param context The application context
	 * @param zoneId You will get your zone id after you have created a site.<br>To create a zone
	 * select the type 'Mobile' and furhter select in sub category method type 'Interstitial'.
	 */
	public ObrirenAdInterstitial(Context context, String zoneId) {
		this.context = context;
		this.zoneId = zoneId;
		this.locale = Locale.getDefault().toString();
		this.deviceIdHash = ObrirenUtil.getDeviceId(context);
		// Determine screen size
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Size is read once here, so d_res reflects the orientation at construction. For example,
		// 720 by 1280 is sent as "720x1280".
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();

		// Check for 'test_mode' flag in manifest
		try {
			// metaData is null when the manifest has no meta-data entries. The resulting exception
			// is swallowed, which leaves isTest false and the default adServerUrl.
			this.isTest = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getBoolean("com.obriren.TEST_MODE", false);
			this.adServerUrl = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("com.obriren.AD_SERVER_URL", this.adServerUrl);

			if (this.isTest) {
				Log.w("Obriren Ad SDK",
						"*** TEST MODE enabled! Don't forget to disable it before publishing your application!");
			}

		} catch (Exception e) {
		}
		
		// Check for geo location
		try {
			// This is kept in its own try block so that a failure reading the test flags does not
			// affect the geo flag.
			this.isGeoAware = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getBoolean("com.obriren.GEO_AWARE", false);
		} catch (Exception e) {
		}
		
		if (this.isGeoAware) {
			lastLocation = LocationManager.getInstance(context)
					.getLastLocation();
		}

	}

	/**
	 * Optional: Register a content provider which helps increase the received ads relevance
	 * 
	 * @param provider
	 */
	public void setContentProvider(ContentProvider provider) {
		this.contentProvider = provider;
	}

	public void removeContentProvider() {
		this.contentProvider = null;
	}

	/**
	 * There may be added as many listener as desired. It is the developers responsibility to remove the listener when not needed anymore.
	 * @param listener
	 * @return true if all went good, otherwise false (eg. if listener is null)
	 */
	public boolean addAdListener(InterstitialAdListener listener) {
		if (null == listener) {
			return false;
		}
		// A listener that is already registered is not added twice, and this call returns false.
		return this.adListeners.add(listener);
	}

	public boolean removeAdListener(InterstitialAdListener listener) {
		return this.adListeners.remove(listener);
	}

	/**
	 * Optional: Register a demography data provider which helps increase the received ads relevance
	 * 
	 * @param provider
	 */
	public void setDemographyDataProvider(DemographyDataProvider provider) {
		this.demographyProvider = provider;
	}

	/**
	 * This resets to the default provider instead of null because doInBackground dereferences
	 * demographyProvider without a null check. Passing null to setDemographyDataProvider therefore
	 * makes every load fail.
	 */
	public void removeDemographyDataProvider() {
		this.demographyProvider = new DemographyDefaultDataProvider();
	}

	/**
	 * To be called for loading the ad. This function should be called every time after show() was called.
	 */
	public void loadAd() {
		// A call made while a load is still running is ignored, and no extra listener callback
		// fires for it. isLoading is set in onPreExecute and cleared in onPostExecute, both on the
		// main thread.
		if (!this.isLoading) {
			new LoadAdTask().execute();
		}

	}

	/**
	 * Returns true if an ad could be preloaded and is ready for successful impression, otherwise false. You should call show() after this method returned true.
	 * @return true or false
	 */
	public boolean isReady() {
		return this.isReady;
	}

	/**
	 * Used to show a preloaded ad full screen.
	 * @return true if successfull or false if failed
	 */
	public boolean show() {
		boolean result = false;

		// When no ad is ready, nothing is launched and false is returned.
		if (isReady()) {
			result = BrowserActivity.launchInterstitialWebView(this.context, this.htmlAdContent);

			// Register impression on the ad server
			if (result && !this.impressionReported) {
				// The flag is set before the thread starts, so calling show() again for the same
				// ad relaunches it without reporting a second impression.
				this.impressionReported = true;
				// The report runs off the calling thread because show() is normally called from
				// the UI thread, which cannot do network I/O. A failed report is only logged. It
				// is not retried, because impressionReported is already true.
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							Log.i("Obriren Ad SDK", "Ad impression reported");
							new DefaultHttpClient()
									.execute(new HttpGet(impUrl));
						} catch (Exception e) {
							Log.e("Obriren Ad SDK",
									"Failed to report ad impression", e);
						}
					}
				};
				thread.start();
			}
		}
		return result;
	}

	private class LoadAdTask extends AsyncTask<Void, Boolean, Boolean> {

		@Override
		protected void onPreExecute() {
			ObrirenAdInterstitial.this.isLoading = true;
			// Clearing isReady here stops show() from displaying the previous content while the
			// new request is in flight. Resetting impressionReported lets the next ad report its
			// own impression once.
			ObrirenAdInterstitial.this.isReady = false;
			ObrirenAdInterstitial.this.impressionReported = false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ObrirenAdInterstitial.this.isLoading = false;

			if (result.booleanValue()) {
				ObrirenAdInterstitial.this.isReady = true;

				// Listeners run on the main thread. Adding or removing a listener from inside a
				// callback would modify the set during iteration and throw
				// ConcurrentModificationException.
				for (InterstitialAdListener listener : adListeners) {
					if (null != listener) {
						listener.onSuccessfulReceive(ObrirenAdInterstitial.this);
					}
				}

			} else {
				for (InterstitialAdListener listener : adListeners) {
					if (null != listener) {
						listener.onFailedReceive(ObrirenAdInterstitial.this);
					}
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Check requiremnts & construct url
				if (null == ObrirenAdInterstitial.this.zoneId
						|| 0 == ObrirenAdInterstitial.this.zoneId.length()) {
					// A null or empty zone id fails every load before any request is made.
					throw new Exception("Missing required zone_id parameter");
				}

				// Construct url
				StringBuffer url = new StringBuffer(
						ObrirenAdInterstitial.this.adServerUrl);

				url.append("?sdkid=").append(
						URLEncoder.encode("android", "UTF-8"));
				url.append("&sdkver=")
						.append(ObrirenUtil.SDK_VERSION);
				url.append("&d_os=").append(
						URLEncoder.encode("android", "UTF-8"));
				url.append("&d_os_ver=")
						.append(URLEncoder
								.encode(android.os.Build.VERSION.RELEASE,
										"UTF-8"));
				url.append("&d_bn=")
						.append(URLEncoder.encode(
								ObrirenUtil.getManufacturer(), "UTF-8"));
				url.append("&d_mn=").append(
						URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
				url.append("&d_res=")
						.append(URLEncoder
								.encode(Integer
										.toString(ObrirenAdInterstitial.this.screenWidth)
										+ "x"
										+ Integer
												.toString(ObrirenAdInterstitial.this.screenHeight),
										"UTF-8"));
				url.append("&did=").append(
						URLEncoder.encode(ObrirenAdInterstitial.this.deviceIdHash,
								"UTF-8"));
				url.append("&zid=").append(
						URLEncoder.encode(ObrirenAdInterstitial.this.zoneId, "UTF-8"));
				url.append("&format=")
						.append(URLEncoder.encode(format, "UTF-8"));
				url.append("&loc=").append(
						URLEncoder.encode(ObrirenAdInterstitial.this.locale, "UTF-8"));

				url.append("&rtype=interstital");

				url.append("&fh=1");

				if (ObrirenAdInterstitial.this.isTest) {
					url.append("&test=1");
				}

				// The location is read only once, in the constructor, and only when GEO_AWARE is
				// set. Later calls to loadAd send that same position.
				if (null != lastLocation) {
					url.append("&geo_lat=").append(
							URLEncoder.encode(
									Double.toString(lastLocation.getLatitude()),
									"UTF-8"));
					url.append("&geo_lng=")
							.append(URLEncoder.encode(Double
									.toString(lastLocation.getLongitude()),
									"UTF-8"));
					url.append("&geo_acc=").append(
							URLEncoder.encode(
									Double.toString(lastLocation.getAccuracy()),
									"UTF-8"));
				}

				// Demography data
				if (ObrirenAdInterstitial.this.demographyProvider.getGender() > -1) {
					url.append("&dd_gnd=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getGender()), "UTF-8"));
				}
				if (ObrirenAdInterstitial.this.demographyProvider.getAge() > -1) {
					url.append("&dd_age=")
							.append(URLEncoder.encode(Integer
									.toString(ObrirenAdInterstitial.this.demographyProvider
											.getAge()), "UTF-8"));
				}
				if (ObrirenAdInterstitial.this.demographyProvider
						.getHouseholdSize() > -1) {
					url.append("&dd_hhs=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getHouseholdSize()),
											"UTF-8"));
				}
				if (ObrirenAdInterstitial.this.demographyProvider.getInfants() > -1) {
					url.append("&dd_inf=")
							.append(URLEncoder.encode(Integer
									.toString(ObrirenAdInterstitial.this.demographyProvider
											.getInfants()), "UTF-8"));
				}
				if (ObrirenAdInterstitial.this.demographyProvider
						.getSchoolChildren() > -1) {
					url.append("&dd_sch=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getSchoolChildren()),
											"UTF-8"));
				}
				if (ObrirenAdInterstitial.this.demographyProvider.getYoungAdults() > -1) {
					url.append("&dd_yth=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getYoungAdults()), "UTF-8"));
				}
				if (ObrirenAdInterstitial.this.demographyProvider
						.getMainIncomeEarnerInHousehold() > -1) {
					url.append("&dd_mnc=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getMainIncomeEarnerInHousehold()),
											"UTF-8"));
				}
				if (ObrirenAdInterstitial.this.demographyProvider
						.getResponsibleForHousehold() > -1) {
					url.append("&dd_hsh=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getResponsibleForHousehold()),
											"UTF-8"));
				}
				if (ObrirenAdInterstitial.this.demographyProvider
						.getLevelOfEducation() > -1) {
					url.append("&dd_edc=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getLevelOfEducation()),
											"UTF-8"));
				}
				if (ObrirenAdInterstitial.this.demographyProvider
						.getEmploymentStatus() > -1) {
					url.append("&dd_emp=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getEmploymentStatus()),
											"UTF-8"));
				}
				if (ObrirenAdInterstitial.this.demographyProvider
						.getPersonalIncome() > -1) {
					url.append("&dd_inc=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getPersonalIncome()),
											"UTF-8"));
				}
				if (ObrirenAdInterstitial.this.demographyProvider
						.getHouseholdIncome() > -1) {
					url.append("&dd_hin=")
							.append(URLEncoder
									.encode(Integer
											.toString(ObrirenAdInterstitial.this.demographyProvider
													.getHouseholdIncome()),
											"UTF-8"));
				}

				// Custom demography data
				try {
					// If the registered provider is not a DemographyDefaultDataProvider, this cast
					// throws ClassCastException. It is caught below, and the request goes on
					// without custom parameters.
					Iterator<String> customKeys = ((DemographyDefaultDataProvider) ObrirenAdInterstitial.this.demographyProvider).customParams
							.keySet().iterator();
					while (customKeys.hasNext()) {
						String key = customKeys.next();
						String value = ((DemographyDefaultDataProvider) ObrirenAdInterstitial.this.demographyProvider).customParams
								.get(key);
						// Pairs with a null or empty key or value are skipped rather than sent as
						// "&k=" or "&=v".
						if (null != key && key.length() > 0 && null != value
								&& value.length() > 0) {
							url.append("&"
									+ URLEncoder.encode(key, "UTF-8")
									+ "="
									+ URLEncoder.encode(value, "UTF-8"));
						}
					}
				} catch (Exception e) {
					Log.w("Obriren Ad SDK",
							"Failed to append custom demography parameter/s");
				}

				// Optional: Content provider values
				if (null != ObrirenAdInterstitial.this.contentProvider) {
					if (null != ObrirenAdInterstitial.this.contentProvider
							.getContent()) {
						String cnt = ObrirenAdInterstitial.this.contentProvider
								.getContent();
						// The limit of 500 applies to characters before encoding. The encoded text
						// can be longer; a non-ASCII letter such as "ä" becomes "%C3%A4", which is
						// 6 characters.
						if (cnt.length() > 500) {
							cnt = cnt.substring(0, 500);
						}
						url.append("&cn=").append(
								URLEncoder.encode(cnt, "UTF-8"));
					}
					if (null != ObrirenAdInterstitial.this.contentProvider
							.getLanguage()) {
						// Only a language code of exactly 2 characters is sent. Any other length
						// is logged and the parameter is left out.
						if (ObrirenAdInterstitial.this.contentProvider
								.getLanguage().length() == 2) {
							url.append("&lng=").append(
									URLEncoder.encode(
											ObrirenAdInterstitial.this.contentProvider
													.getLanguage(), "UTF-8"));
						} else {
							Log.w("Obriren Ad SDK",
									"Language code must be 2 chars long: "
											+ ObrirenAdInterstitial.this.contentProvider
													.getLanguage());
						}
					}
				}

				// Construct http request
				Log.d("Obriren Ad SDK", url.toString());

				HttpGet httpGet = new HttpGet(url.toString());
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 10000;
				// The connection timeout is 10 seconds, and each read waits up to 30 seconds for
				// data. A timeout ends in the catch block below and returns false.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpClient httpClient = new DefaultHttpClient(httpParameters);

				// Perform the request and check the status code
				HttpResponse response = httpClient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();

				// Any status other than 200 counts as failure, including other 2xx codes.
				if (200 != statusLine.getStatusCode()) {
					throw new Exception("Response status code not 200 OK");
				}

				// Inspect response content
				HttpEntity entity = response.getEntity();
				// A response with no entity falls through to return false.
				if (null != entity) {
					InputStream istream = entity.getContent();
					String jsonStr = ObrirenUtil.convertStreamToString(istream);
					JSONObject jo = new JSONObject(jsonStr);

					// A missing "status" key, or any value other than 1337, counts as no ad. The
					// exception path returns false, so listeners get onFailedReceive.
					if (!jo.has("status") || jo.getInt("status") != 1337) {
						// No ad delivered; handled below, result is false
						throw new Exception("Ad not loaded successfully");
					} else {
						// If "content" or "impression_url" is missing, getString throws and the
						// load returns false. isReady then stays false, even though htmlAdContent
						// may already have been replaced.
						ObrirenAdInterstitial.this.htmlAdContent = jo
								.getString("content");
						ObrirenAdInterstitial.this.impUrl = jo
								.getString("impression_url");
						return true;
					}
				}

			} catch (Exception e) {
				Log.e("Obriren Ad SDK",
						"Failed to query ad server with message: "
								+ e.getMessage());
			}

			// Every failure path, whether an exception or a missing entity, ends here with false.
			return false;
		}
	}
}
