/*
 * Fetches ads from a server and shows each one as a new child of this flipper, refreshing on a
 * timer or on each return to visibility. When the window becomes visible, an AdLoader runs, either
 * once on the calling thread or repeatedly on a Timer thread. It builds a GET query from device,
 * zone, location, demography and content data and posts the reply or a failure code to
 * ServerResponseHandler. That handler parses the JSON, stores and reapplies the zone's extras, and
 * builds the next creative with AdResponseHandler as its handler. A READY message from the
 * creative attaches and shows it and notifies listeners; failures from every stage end in
 * onFailure. The loader and the handlers share zoneId, refreshRate, extras and nextCreative.
 */
package com.obriren.android.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.obriren.android.sdk.creative.ObrirenBaseCreative;
import com.obriren.android.sdk.creative.ObrirenRichCreative;
import com.obriren.android.sdk.creative.ObrirenShopCreative;
import com.obriren.android.sdk.creative.ObrirenTptCreative;
import com.obriren.android.sdk.provider.AdListener;
import com.obriren.android.sdk.provider.ContentProvider;
import com.obriren.android.sdk.provider.DemographyDataProvider;
import com.obriren.android.sdk.provider.DemographyDefaultDataProvider;
import com.obriren.android.sdk.util.LocationManager;
import com.obriren.android.sdk.util.ObrirenAnimation;
import com.obriren.android.sdk.util.ObrirenExtra;
import com.obriren.android.sdk.util.ObrirenUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * This class is the Adview responsible for managing the creative and manages transitions.
 */
public abstract class ObrirenAdView extends ViewFlipper {
	/** Ad Animation code for no animation. */
	public static final int ANIMATION_NONE = 0;
	/** Ad Animation code for random animation. */
	public static final int ANIMATION_RANDOM = 1;
	/** Ad Animation code for slide up animation. */
	public static final int ANIMATION_SLIDE_UP = 2;
	/** Ad Animation code for slide down animation. */
	public static final int ANIMATION_SLIDE_DOWN = 3;
	/** Ad Animation code for fade in animation. */
	public static final int ANIMATION_FADE_IN = 4;

	private final Context context;
	/**
	 * Passed to every creative; only its READY message is acted on. A no-argument Handler binds to
	 * the looper of the thread that constructs this view, so attaching views runs on that thread.
	 */
	private final AdResponseHandler handler = new AdResponseHandler();
	/**
	 * Receives Bundles whose "type" key is "success" (with the raw body under "response") or
	 * "failure" (with an int "status"); AdLoader posts here from the timer thread.
	 */
	private final ServerResponseHandler serverHandler = new ServerResponseHandler();
	private String mFormat;
	/**
	 * Milliseconds between fetches; 0 or less means no timer, and each time the window becomes
	 * visible triggers one direct fetch.
	 */
	private long refreshRate = 0;
	/**
	 * Non-null exactly while periodic fetching is scheduled; isTimerRunning relies on this.
	 */
	private Timer timer = null;
	/**
	 * Required by AdLoader; a null or empty value makes every request fail with -200.
	 */
	private String zoneId = null;
	private String deviceIdHash;
	private String locale;
	private boolean isTest = false;
	/**
	 * Default endpoint, replaced in initialize by the manifest meta-data com.obriren.AD_SERVER_URL
	 * when it is present.
	 */
	private String adServerUrl = "https://a.mobile.adserver.example/get";
	private boolean isGeoAware = false;
	/**
	 * Captured once in initialize and sent unchanged with every later request.
	 */
	private Location lastLocation;
	private ObrirenExtra extras;
	private HashSet<AdListener> adListeners = new HashSet<AdListener>();
	private ContentProvider contentProvider = null;
	private DemographyDataProvider demographyProvider = new DemographyDefaultDataProvider();
	/**
	 * Replaced on each successful server reply; the READY handler attaches whatever this field
	 * holds when the message arrives.
	 */
	private ObrirenBaseCreative nextCreative;
	/**
	 * Display size in pixels read once in initialize and sent as d_res, e.g. 720 and 1280 become
	 * "720x1280".
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	public ObrirenAdView(Context context, String format, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mFormat = format;

		if (attrs != null) {
			try {
				// Color.parseColor accepts literal colors such as "#FF0000"; any value it rejects
				// is caught below, only a warning is logged and the background stays as the
				// superclass set it.
				String backgroundColor = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background");
				if (backgroundColor != null && !backgroundColor.equals("")) {
					setBackgroundColor(Color.parseColor(backgroundColor));
				} else {
					setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
			} catch (Exception e) {
				Log.w("Obriren Ad SDK", "Background can only be a valid color.");
			}

			// Custom attributes live in the app's own package namespace; the adFormat attribute is
			// used only when the format argument is empty.
			String namespace = "http://schemas.android.com/apk/res/" + context.getPackageName();
			setZoneId(attrs.getAttributeValue(namespace, "zoneId"));
			if (TextUtils.isEmpty(mFormat)) {
				mFormat = attrs.getAttributeValue(namespace, "adFormat");
			}
		}

		// A missing format is only logged; if it stays null, URLEncoder.encode throws in AdLoader
		// and each request reports -200.
		if (TextUtils.isEmpty(mFormat)) {
			Log.e("Obriren Ad SDK", "AdFormat is required and has not been set!");
		}
		// Runs after setZoneId so stored extras are read for the zone from XML; with the
		// two-argument constructor zoneId is still null here.
		initialize();
	}

	// ////////////////////////////////////////////////////////////
	// 1 PUBLIC - LIFECYCLE - START
	// ////////////////////////////////////////////////////////////

	/**
	 * Constructor. 
	 * 
	 * @param context calling activity.
	 * @param format ad format.
	 */
	public ObrirenAdView(Context context, String format) {
		this(context, format, null);
	}

	/**
	 * Reads the stored extras, device data, manifest flags and screen size.
	 */
	private void initialize() {
		// Applied first so the animation and refresh interval stored from an earlier response are
		// in force before the first fetch.
		applyExtras();
		
		locale = Locale.getDefault().toString();
		deviceIdHash = ObrirenUtil.getDeviceId(context);
		// ApplicationInfo.metaData is null when the manifest has no meta-data, so the calls throw
		// and both isTest and adServerUrl keep their defaults.
		try {
			isTest = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getBoolean("com.obriren.TEST_MODE", false);
			adServerUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("com.obriren.AD_SERVER_URL", adServerUrl);
			if (isTest)
				Log.w("Obriren Ad SDK", "*** TEST MODE enabled! Don't forget to disable it before publishing your application!");
		} catch (Exception e) {
			// deactivated
		}

		// Kept in its own try so GEO_AWARE is still read when the block above failed partway.
		try {
			isGeoAware = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getBoolean("com.obriren.GEO_AWARE", false);
		} catch (Exception e) {
			// deactivated
		}

		if (isGeoAware) {
			lastLocation = LocationManager.getInstance(context).getLastLocation();
		} 
		   
		setPadding(0,0,0,0);
		// Display.getWidth and getHeight give the size at construction; later rotation is not
		// reflected in the request.
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();	
	}
	
	/**
	 * Rebuilds extras from the JSON stored for the current zone, then applies its animation and
	 * refresh time. Any exception leaves the earlier extras and settings in place.
	 */
	private void applyExtras() {
    	try {
    		extras = new ObrirenExtra(ObrirenUtil.getStoredExtras(context, zoneId));
			setAdTransitionAnimation(extras.getAnimationTransition());
			if (extras.getRefreshTime() !=  refreshRate) {
				setRefreshIntervalMillis(extras.getRefreshTime());
			}
		} catch (Exception e) {
			Log.e("Obriren Ad SDK", "Extra params failed to apply - will use defaults");
		}
	}

	/**
	 * Sets the content data. This is useful for retuning better results for your targeting.
	 * 
	 * @param cp
	 */
	public void setContentProvider(ContentProvider cp) {
		contentProvider = cp;
	}

	/**
	 * Removes the content provider from future ad requests.
	 */
	public void removeContentProvider() {
		contentProvider = null;
	}

	/**
	 * Adds a listener that gets called when specific ad events happen.
	 * 
	 * @param al
	 */
	public boolean addAdListener(AdListener al) {
		// Null is refused; HashSet.add returns false for a listener already present, so each
		// listener is notified once per event.
		if (al == null) {
			return false;
		}
		return adListeners.add(al);
	}

	/**
	 * Removes a previously added listener from listening to ad events.
	 * 
	 * @param al
	 */
	public boolean removeAdListener(AdListener al) {
		return adListeners.remove(al);
	}

	/**
	 * Sets the demography data. This is useful for retuning better results for your targeting.
	 * 
	 * @param ddp
	 */
	public void setDemographyDataProvider(DemographyDataProvider ddp) {
		demographyProvider = ddp;
	}

	/**
	 * Removes the demography data provider from future ad requests.
	 */
	public void removeDemographyDataProvider() {
		// Restores the default provider instead of null, so AdLoader's getter calls and its cast
		// for custom parameters keep working.
		demographyProvider = new DemographyDefaultDataProvider();
	}

	/**
	 * This is used internally for applying the refresh interval received in the server extras.
	 * The interval is never set below 15 seconds.
	 * 
	 * @param refreshRate
	 */
	private void setRefreshIntervalMillis(long refreshRate) {
		// Unchanged values do nothing. For example 5000 is raised to 15000 and logged as 15
		// seconds, while 0 or a negative value stores 0 and stops the timer. A new positive rate
		// is not applied to a running Timer; it is used the next time startFetchAdRequestTimer
		// creates one.
		if(refreshRate != this.refreshRate) {
			if (refreshRate <= 0) {
				this.refreshRate = 0;
				stopFetchAdRequestTimer();
				Log.i("Obriren Ad SDK", "Automatic ad refreshing disabled");
			} else {
				refreshRate = Math.max(15000, refreshRate);
				this.refreshRate = refreshRate;
				Log.i("Obriren Ad SDK", "Refresh rate set: " + Integer.toString((int) refreshRate / 1000) + " seconds");
			}
		}
	}
	
	/**
	 * This is an internal method for setting the zone id.
	 * 
	 * @param zoneId
	 */
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	/**
	 * This is used as an internal method for setting the animation.
	 * 
	 * @param animation
	 */
	private void setAdTransitionAnimation(int animation) {
		// RANDOM draws nextInt(3) + 2, so 2, 3 or 4 (slide up, slide down or fade) and recurses
		// once with that code; unknown codes keep the current animations.
		switch (animation) {
		case ANIMATION_NONE:
			setInAnimation(null);
			setOutAnimation(null);
			break;
		case ANIMATION_RANDOM:
			setAdTransitionAnimation(new Random(System.currentTimeMillis()).nextInt(3) + ANIMATION_SLIDE_UP);
			break;
		case ANIMATION_SLIDE_UP:
			setInAnimation(ObrirenAnimation.inFromBottomAnimation());
			setOutAnimation(ObrirenAnimation.outToTopAnimation());
			break;
		case ANIMATION_SLIDE_DOWN:
			setInAnimation(ObrirenAnimation.inFromTopAnimation());
			setOutAnimation(ObrirenAnimation.outToBottomAnimation());
			break;
		case ANIMATION_FADE_IN:
			setInAnimation(ObrirenAnimation.fadeIn());
			setOutAnimation(ObrirenAnimation.fadeOut());
			break;
		default:
			break;
		}
	}

	public void removeAdTransitionAnimation() {
		setAdTransitionAnimation(ANIMATION_NONE);
	}

	/**
	 * Failure codes seen in this class: -200 for request errors, -500 for attach errors, -100 for
	 * reply parse errors, and any other server status passed through.
	 */
	private void dispatchFailure(int code) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("type", "failure");
		data.putInt("status", code);
		msg.setData(data);
		serverHandler.sendMessage(msg);
	}

	private boolean isTimerRunning() {
		return timer != null;
	}

	/**
	 * This is an internal method for running the ad loading at regular intervals.
	 */
	public void startFetchAdRequestTimer() {
		// Without a refresh rate the loader runs directly on the calling thread and no Timer is
		// created, so isTimerRunning stays false and every later VISIBLE event fetches again.
		if (refreshRate <= 0) {
			(new AdLoader()).run();
		} else {
			if (timer == null) {
				timer = new Timer();
				// The first run starts at once (delay 0), then repeats every refreshRate
				// milliseconds on the Timer's own thread.
				timer.scheduleAtFixedRate(new AdLoader(), 0, refreshRate);
				Log.i("Obriren Ad SDK", "Ad fetching timer enabled for zone: " + zoneId);
			}
		}
	}

	public void stopFetchAdRequestTimer() {
		if (timer != null) {
			// A cancelled Timer cannot schedule again, so the field is cleared and the next start
			// creates a new one.
			timer.cancel();
			timer.purge();
			timer = null;
			Log.i("Obriren Ad SDK", "Ad fetching timer disabled for zone: " + zoneId);
		}
	}

	/**
	 * This sets the refresh rate.
	 * 
	 * @param refreshTime in seconds (0 to deactivate auto-refresh)
	 */
	protected void setRefreshRate(int refreshTime) {
		// Converts seconds to milliseconds, e.g. 30 becomes 30000; unlike setRefreshIntervalMillis
		// there is no 15-second floor, and a running timer keeps its old period.
		refreshRate = refreshTime * 1000;
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Fetching follows window visibility: it starts when shown and stops when hidden or gone.
		if (visibility == VISIBLE) {
			if (!isTimerRunning()) 
				startFetchAdRequestTimer();
		} else {
			stopFetchAdRequestTimer();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		try {
			// If the superclass throws IllegalArgumentException while detaching, flipping is still
			// stopped so no automatic flip stays scheduled.
			super.onDetachedFromWindow();	 
		} catch(IllegalArgumentException e) {
			stopFlipping();
		}  
	}

	// ////////////////////////////////////////////////////////////
	// 2 PRIVATE
	// ////////////////////////////////////////////////////////////
	/**
	 * This class is responsible for making the requests to the ad server.
	 */
	private class AdLoader extends TimerTask implements Runnable {
		/**
		 * Builds the query in a fixed order with UTF-8 encoded values, performs the GET and posts
		 * the body on success. Any exception, and a reply without an entity, falls through to
		 * dispatchFailure(-200).
		 */
		public void run() {
			try {
				if (zoneId == null || zoneId.length() == 0) {
					throw new Exception("Missing required zone_id parameter");
				}

				StringBuffer request = new StringBuffer();
				request.append(adServerUrl);
				request.append("?sdkid=").append(URLEncoder.encode("android", "UTF-8"));
				request.append("&sdkver=").append(ObrirenUtil.SDK_VERSION);
				request.append("&d_os=").append(URLEncoder.encode("android", "UTF-8"));
				request.append("&d_os_ver=").append(URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8"));
				request.append("&d_bn=").append(URLEncoder.encode(ObrirenUtil.getManufacturer(), "UTF-8"));
				request.append("&d_mn=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
				request.append("&d_res=").append(URLEncoder.encode(Integer.toString(screenWidth)+"x"+Integer.toString(screenHeight), "UTF-8"));
				request.append("&did=").append(URLEncoder.encode(deviceIdHash, "UTF-8"));
				request.append("&zid=").append(URLEncoder.encode(zoneId, "UTF-8"));
				request.append("&format=").append(URLEncoder.encode(mFormat, "UTF-8"));
				request.append("&loc=").append(URLEncoder.encode(locale, "UTF-8"));
				request.append("&rtype=inline");
				request.append("&fh=1");
				// The test flag is sent only when TEST_MODE is set in the manifest.
				if (isTest)
					request.append("&test=1");

				if (lastLocation != null) {
					request.append("&geo_lat=").append(URLEncoder.encode(Double.toString(lastLocation.getLatitude()), "UTF-8"));
					request.append("&geo_lng=").append(URLEncoder.encode(Double.toString(lastLocation.getLongitude()), "UTF-8"));
					request.append("&geo_acc=").append(URLEncoder.encode(Double.toString(lastLocation.getAccuracy()), "UTF-8"));
				}

				// Each demography field is sent only when it is 0 or more; -1 or below means
				// unset.
				if (demographyProvider.getGender() > -1) {
					request.append("&dd_gnd=").append(URLEncoder.encode(Integer.toString(demographyProvider.getGender()), "UTF-8"));
				}

				if (demographyProvider.getAge() > -1) {
					request.append("&dd_age=").append(URLEncoder.encode(Integer.toString(demographyProvider.getAge()), "UTF-8"));
				}

				if (demographyProvider.getHouseholdSize() > -1) {
					request.append("&dd_hhs=").append(URLEncoder.encode(Integer.toString(demographyProvider.getHouseholdSize()), "UTF-8"));
				}

				if (demographyProvider.getInfants() > -1) {
					request.append("&dd_inf=").append(URLEncoder.encode(Integer.toString(demographyProvider.getInfants()), "UTF-8"));
				}

				if (demographyProvider.getSchoolChildren() > -1) {
					request.append("&dd_sch=").append(URLEncoder.encode(Integer.toString(demographyProvider.getSchoolChildren()), "UTF-8"));
				}

				if (demographyProvider.getYoungAdults() > -1) {
					request.append("&dd_yth=").append(URLEncoder.encode(Integer.toString(demographyProvider.getYoungAdults()), "UTF-8"));
				}

				if (demographyProvider.getMainIncomeEarnerInHousehold() > -1) {
					request.append("&dd_mnc=").append(URLEncoder.encode(Integer.toString(demographyProvider.getMainIncomeEarnerInHousehold()), "UTF-8"));
				}

				if (demographyProvider.getResponsibleForHousehold() > -1) {
					request.append("&dd_hsh=").append(URLEncoder.encode(Integer.toString(demographyProvider.getResponsibleForHousehold()), "UTF-8"));
				}

				if (demographyProvider.getLevelOfEducation() > -1) {
					request.append("&dd_edc=").append(URLEncoder.encode(Integer.toString(demographyProvider.getLevelOfEducation()), "UTF-8"));
				}

				if (demographyProvider.getEmploymentStatus() > -1) {
					request.append("&dd_emp=").append(URLEncoder.encode(Integer.toString(demographyProvider.getEmploymentStatus()), "UTF-8"));
				}

				if (demographyProvider.getPersonalIncome() > -1) {
					request.append("&dd_inc=").append(URLEncoder.encode(Integer.toString(demographyProvider.getPersonalIncome()), "UTF-8"));
				}

				if (demographyProvider.getHouseholdIncome() > -1) {
					request.append("&dd_hin=").append(URLEncoder.encode(Integer.toString(demographyProvider.getHouseholdIncome()), "UTF-8"));
				}

				// add any custom demography params too
				try {
					// The cast works only for DemographyDefaultDataProvider; other providers throw
					// ClassCastException, caught below, so the standard fields still go out
					// without custom ones. Pairs with an empty or null key or value are skipped.
					Iterator<String> customKeys = ((DemographyDefaultDataProvider) demographyProvider).customParams.keySet().iterator();
					while (customKeys.hasNext()) {
						String key = customKeys.next();
						String value = ((DemographyDefaultDataProvider) demographyProvider).customParams.get(key);
						if (key != null && key.length() > 0 && value != null && value.length() > 0) {
							request.append("&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
						}
					}
				} catch (Exception e) {
					Log.w("Obriren Ad SDK", "Failed to append custom demography parameter/s");
				}

				// attach content data if available
				if (contentProvider != null) {
					if (contentProvider.getContent() != null) {
						String contentData = contentProvider.getContent();
						// Truncated to 500 characters before encoding, so the encoded parameter
						// can be longer than 500.
						if (contentData.length() > 500) {
							contentData = contentData.substring(0, 500);
						}
						request.append("&cn=").append(URLEncoder.encode(contentData, "UTF-8"));
					}
					if (contentProvider.getLanguage() != null) {
						// Only codes of exactly two characters are sent; anything else is logged
						// and left out.
						if (contentProvider.getLanguage().length() == 2) {
							request.append("&lng=").append(URLEncoder.encode(contentProvider.getLanguage(), "UTF-8"));
						} else {
							Log.w("Obriren Ad SDK", "Language code must be 2 chars long: " + contentProvider.getLanguage());
						}
					}
				}

				Log.d("Obriren Ad SDK", request.toString());
				HttpGet get = new HttpGet(request.toString());

				HttpParams params = new BasicHttpParams();
				// Ten seconds to connect and thirty seconds of socket inactivity before the
				// request fails with -200.
				HttpConnectionParams.setConnectionTimeout(params, 10000); // 10sec
				HttpConnectionParams.setSoTimeout(params, 30000); // 30sec
				HttpClient client = new DefaultHttpClient(params);

				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() != 200)
					throw new Exception("Response status code not 200 OK");
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = entity.getContent();
					String result = ObrirenUtil.convertStreamToString(inputStream);

					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("type", "success");
					data.putString("response", result);
					msg.setData(data);
					serverHandler.sendMessage(msg);
					
					// Returning here skips the failure dispatch below; only this path counts as
					// success.
					return;
				}
			} catch (Exception e) {
				Log.e("Obriren Ad SDK", "Failed to query ad server with message: " + e.getMessage());
			}
			dispatchFailure(-200);
		}
	}

	private class AdResponseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only READY is handled; other message codes are ignored.
			int what = msg.what;
			if (what == ObrirenBaseCreative.READY) {
				try {
					ObrirenAdView.this.setVisibility(View.VISIBLE);
					ObrirenAdView.this.addView(nextCreative);
					// showNext moves to the child after the one shown, which is the creative just
					// appended when the shown child was the last.
					ObrirenAdView.this.showNext();
					
					// The loop removes index 0 while i is below the shrinking child count. With 4
					// children: i=0 removes one (3 left), i=1 removes one (2 left), then i=2
					// stops, so the view drops back to 2 children.
					if(ObrirenAdView.this.getChildCount() > 3) {
						for(int i=0; i < ObrirenAdView.this.getChildCount(); i++) {
							ObrirenAdView.this.removeViewAt(0);
						}
					}
					
					// Listeners are told of success only after the creative is attached and shown.
					Iterator<AdListener> it = adListeners.iterator();
					while(it.hasNext()) {
						AdListener next = it.next();
						if(next != null) {
							next.onSuccessfulLoad(ObrirenAdView.this);
						}
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
					// Routed through serverHandler so attach errors reach listeners through
					// onFailure with -500.
					dispatchFailure(-500);
					Log.w("Obriren Ad SDK", "Failed to attach creative to ad view holder");
				}
			} 
		}
	}

	private class ServerResponseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {		
			String messageType = msg.getData().getString("type");
 			if (messageType.equals("success")) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString("response"));
					// 1337 marks a usable reply; any other status is handed to listeners as the
					// failure code.
					if (json.getInt("status") == 1337) {
						
						// store extras
						ObrirenUtil.storeExtras(context, zoneId, json.getJSONObject("extra").toString());
						applyExtras();
						
						// register creative
						if (json.getString("ad_type").equals("rich")) {
							nextCreative = new ObrirenRichCreative(context, mFormat, handler, json.getString("image_url"), json.getString("impression_url"), json.getString("click_url"), json.getString("redirect_url"));
						} else if (json.getString("ad_type").equals("shop")) {
							nextCreative = new ObrirenShopCreative(context, mFormat, handler, extras, json.getString("content"),  json.getString("image_url"), json.getString("impression_url"), json.getString("click_url"), json.getString("redirect_url"));
						} else if (json.getString("ad_type").equals("tpt") || json.getString("ad_type").equals("ms")) {
							nextCreative = new ObrirenTptCreative(context, mFormat, handler, json.getString("content"), json.getString("impression_url"));
						} else { 
							throw new Exception("Unknown creative type: " +json.getString("ad_type"));
						}
						Log.i("Obriren Ad SDK", "Successfully retrieved creative data for zone: " + zoneId);
					} else {
						onFailure(json.getInt("status"));
					}
				} catch (Exception e) {
					onFailure(-100);
				}
			} else if (messageType.equals("failure")) {
				onFailure(msg.getData().getInt("status"));
			}
		}

		/**
		 * Calls onFailedLoad on each non-null listener with the status, then logs it with the
		 * zone.
		 */
		private void onFailure(int status) {
			Iterator<AdListener> it = adListeners.iterator();
			while(it.hasNext()) {
				AdListener next = it.next();
				if(next != null) {
					next.onFailedLoad(ObrirenAdView.this, status);
				}
			} 
			Log.w("Obriren Ad SDK", "Failed to retrieve creative data with status code: " + status + " for zone: " + zoneId);
		}
	}

}
