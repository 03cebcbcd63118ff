/*
 * An in-app browser screen that shows either a web page from a URL, with a bottom toolbar, or an
 * interstitial HTML string full screen with a single close button. The static launchers put the
 * content into Intent extras, and onCreate copies those extras into a StateHolder that survives
 * configuration changes. A WebViewClient swaps the children of one RelativeLayout between a
 * loading spinner, the toolbar and the WebView as each page starts and finishes. Toolbar clicks
 * are routed through onClick by view id.
 */
package com.obriren.android.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obriren.android.sdk.util.AdUtil;
import com.obriren.android.sdk.util.ObrirenUtil;

public class BrowserActivity extends Activity implements View.OnClickListener {

	/**
	 * View id for the toolbar; the WebView's layout rule refers to it so the page sits above the
	 * toolbar.
	 */
	private static final int ID_TOOLBAR = 200;
	/**
	 * Button ids 1 to 5 also index BTN_WORDS in withWord, and they are the cases that onClick
	 * switches on.
	 */
	private static final int BTN_FORWARD = 1;
	private static final int BTN_BACK = 2;
	private static final int BTN_OPEN = 3;
	private static final int BTN_REFRESH = 4;
	private static final int BTN_CLOSE = 5;
	private static final int BTN_CLOSE_INTERSTITIAL = 6;
	// the word under each button's image, by the button's id
	private static final String[] BTN_WORDS = { null, "Forward", "Back", "Open", "Refresh", "Close" };

	public static final String TAG_ACTION_WEB_URL = "com.obriren.android.WEBSITE_URL";
	public static final String TAG_ACTION_WEB_HTML = "com.obriren.android.WEBSITE_HTML";
	public static final String TAG_IS_INTERSTITIAL = "com.obriren.android.IS_INTERSTITIAL";

	/**
	 * Built afresh in each onCreate and destroyed in onDestroy; only the StateHolder carries over
	 * a rotation.
	 */
	private WebView webView;
	private LinearLayout toolBar;
	private RelativeLayout root;
	/**
	 * Set on the first onPageStarted and cleared in onPageFinished, so redirects within one load
	 * do not rebuild the spinner again.
	 */
	private boolean isLoading = false;
	private StateHolder mStateHolder;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// After a configuration change the previous instance's StateHolder is reused, so the
		// original Intent extras are not read again.
		if (getLastNonConfigurationInstance() != null) {
			mStateHolder = (StateHolder) getLastNonConfigurationInstance();
		} else {
			mStateHolder = new StateHolder();
			// Get the extras from the Intent
			mStateHolder
					.setUrl(getIntent().getStringExtra(TAG_ACTION_WEB_URL));
			mStateHolder.setHtml(getIntent().getStringExtra(TAG_ACTION_WEB_HTML));
			mStateHolder.setIsInterstitial(getIntent().getBooleanExtra(TAG_IS_INTERSTITIAL, false));
		}

		// Both views must exist before the WebViewClient below, whose callbacks add them to root.
		webView = getWebView();
		toolBar = getToolbar();

		LinearLayout.LayoutParams rootLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		root = new RelativeLayout(getApplicationContext());
		root.setLayoutParams(rootLP);
		root.setBackgroundColor(0xFFDDDDDD);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!isLoading) {
					isLoading = true;
					// Interstitials get no spinner; the root stays as it is until the page
					// finishes.
					if (!mStateHolder.isInterstitial()) {
						// On the first load root is still empty, so only the spinner is shown; on
						// later loads the toolbar stays at the bottom while the spinner fills the
						// rest.
						if (root.getChildCount() == 0) {
							root.removeAllViews();
							root.addView(getSpinner());
						} else {
							root.removeAllViews();
							root.addView(getSpinner());
							root.addView(toolBar);
						}
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The toolbar is added before the WebView so the WebView's ABOVE rule can resolve
				// against it.
				if (!mStateHolder.isInterstitial()) {
					root.removeAllViews();
					root.addView(toolBar);
					root.addView(webView);
				} else { 
					root.removeAllViews();
					root.addView(webView);
					root.addView(getCloseButton());
				}
				isLoading = false;
				// Runs in both modes; toggleBtn looks the buttons up in toolBar, which exists even
				// when it is not shown.
				toggleBtn(BTN_BACK, webView.canGoBack());
				toggleBtn(BTN_FORWARD, webView.canGoForward());
			}
		});

		// Normal mode loads the URL extra; interstitial mode loads the HTML extra as a data string
		// in a full-screen window.
		if (!mStateHolder.isInterstitial()) {
			webView.loadUrl(mStateHolder.getUrl());
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// Load an html string
			webView.loadData(mStateHolder.getHtml(), "text/html", "utf-8");
		}

		// root is empty at this point; its children appear only through the WebViewClient
		// callbacks once loading starts.
		setContentView(root);
	}

	/**
	 * Builds a full-size panel with an indeterminate ProgressBar centred in it, shown while a page
	 * is loading.
	 */
	private LinearLayout getSpinner() {
		LinearLayout.LayoutParams btnPanelLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		btnPanelLP.weight = 1;

		LinearLayout btnPanel = new LinearLayout(getApplicationContext());
		btnPanel.setLayoutParams(btnPanelLP);
		btnPanel.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		int attrs = android.R.attr.progressBarStyleInverse;
		// On API level 3 the plain progressBarStyle is used instead of the inverse style.
		if (ObrirenUtil.ANDROID_API_LEVEL == 3) {
			attrs = android.R.attr.progressBarStyle;
		}

        ProgressBar spinner = new ProgressBar(getApplicationContext(), null, attrs);
        spinner.setIndeterminate(true);
        spinner.setLayoutParams(btnLP);
        
        btnPanel.addView(spinner);
        
		return btnPanel;
	}

	/**
	 * Creates the page view, filling its parent above the toolbar, with JavaScript on and pop-up
	 * windows, saved form data and saved passwords off.
	 */
	private WebView getWebView() {
		RelativeLayout.LayoutParams wvLP = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		wvLP.addRule(RelativeLayout.ABOVE, ID_TOOLBAR);

		WebView webView = new android.webkit.WebView(getApplicationContext());
		webView.setLayoutParams(wvLP);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setNeedInitialFocus(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setSupportMultipleWindows(false);
		// Built-in zoom controls are turned on only for API levels below 7.
		webView.getSettings().setBuiltInZoomControls(
				ObrirenUtil.ANDROID_API_LEVEL < 7);
		webView.getSettings().setUseWideViewPort(true);
		// Starts at 50 percent scale, so wide pages fit together with the wide viewport setting.
		webView.setInitialScale(50);

		return webView;
	}

	/**
	 * The toolbar is 45 dp high, taken through AdUtil.dip2px, and is pinned to the bottom of root;
	 * the five buttons share its width equally through weight 1.
	 */
	private LinearLayout getToolbar() {
		RelativeLayout.LayoutParams btnPanelLP = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				AdUtil.dip2px(getApplicationContext(), 45));
		btnPanelLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		LinearLayout btnPanel = new LinearLayout(getApplicationContext());
		btnPanel.setId(ID_TOOLBAR);
		btnPanel.setLayoutParams(btnPanelLP);
		btnPanel.setOrientation(LinearLayout.HORIZONTAL);
		btnPanel.setBackgroundDrawable(ObrirenUtil.getGradientDrawable(
				0xFFE3E1E3, 0xFFC5C4C5));
		btnPanel.addView(getButton(BTN_BACK));
		btnPanel.addView(getButton(BTN_FORWARD));
		btnPanel.addView(getButton(BTN_REFRESH));
		btnPanel.addView(getButton(BTN_OPEN));
		btnPanel.addView(getButton(BTN_CLOSE));

		return btnPanel;
	}

	/**
	 * The ImageView keeps the id, and withWord wraps it; findViewById in toggleBtn still reaches
	 * it inside the wrapper.
	 */
	private View getButton(int id) {
		LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLP.gravity = Gravity.CENTER;
		btnLP.weight = 1;

		ImageView b = new ImageView(getApplicationContext());
		b.setId(id);
		b.setLayoutParams(btnLP);
		b.setOnClickListener(this);
		b.setScaleType(ImageView.ScaleType.FIT_CENTER);

		switch (id) {
		case BTN_FORWARD:
			b.setImageDrawable(ObrirenUtil.getDrawable(this,
					"ic_menu_forward.png"));
			break;
		case BTN_BACK:
			b.setImageDrawable(ObrirenUtil.getDrawable(this,
					"ic_menu_back.png"));
			break;
		case BTN_OPEN:
			b.setImageDrawable(ObrirenUtil.getDrawable(this,
					"ic_menu_set_as.png"));
			break;
		case BTN_REFRESH:
			b.setImageDrawable(ObrirenUtil.getDrawable(this,
					"ic_menu_refresh.png"));
			break;
		case BTN_CLOSE:
			b.setImageDrawable(ObrirenUtil.getDrawable(this,
					"ic_menu_revert.png"));
			break;
		}

		return withWord(b);
	}
	
	/**
	 * The interstitial close button is 42 dp square with a 15 dp margin on all sides; it reuses
	 * the BTN_CLOSE id, so onClick finishes the Activity.
	 */
	private View getCloseButton() {
		RelativeLayout.LayoutParams btnLP = new RelativeLayout.LayoutParams(
				AdUtil.dip2px(this, 42),
				AdUtil.dip2px(this, 42));
		
		int mrg = AdUtil.dip2px(this, 15);
		btnLP.setMargins(mrg, mrg, mrg, mrg);

		ImageView b = new ImageView(getApplicationContext());
		b.setId(BTN_CLOSE);
		b.setLayoutParams(btnLP);
		b.setOnClickListener(this);

		b.setImageDrawable(ObrirenUtil.getDrawable(this,
			"ic_menu_close_clear_cancel.png"));
		
		return withWord(b);
	}

	/* The button's image with its word under it, in the place that the image had */
	private View withWord(ImageView image) {
		// The wrapper takes over the layout params the image had, such as weight or margins, and
		// the image is then reset to wrap its content.
		LinearLayout button = new LinearLayout(getApplicationContext());
		button.setLayoutParams(image.getLayoutParams());
		button.setOrientation(LinearLayout.VERTICAL);
		button.setGravity(Gravity.CENTER);
		image.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView word = new TextView(getApplicationContext());
		// Index 0 is null, so ids 1 to 5 map to their words, for example BTN_REFRESH (4) gives
		// "Refresh".
		word.setText(BTN_WORDS[image.getId()]);
		word.setGravity(Gravity.CENTER);
		word.setTextSize(12);
		word.setTextColor(0xFF202020);
		button.addView(image);
		button.addView(word);
		return button;
	}

	/**
	 * Only swaps the image between the normal and the greyed icon; the button stays clickable, and
	 * onClick checks canGoBack or canGoForward itself. Any id other than BTN_BACK is treated as
	 * forward.
	 */
	private void toggleBtn(int id, boolean enabled) {
		ImageView b = (ImageView) toolBar.findViewById(id);
		if (enabled) {
			if (id == BTN_BACK) {
				b.setImageDrawable(ObrirenUtil.getDrawable(this,
						"ic_menu_back.png"));
			} else {
				b.setImageDrawable(ObrirenUtil.getDrawable(this,
						"ic_menu_forward.png"));
			}
		} else {
			if (id == BTN_BACK) {
				b.setImageDrawable(ObrirenUtil.getDrawable(this,
						"ic_menu_back_disabled.png"));
			} else {
				b.setImageDrawable(ObrirenUtil.getDrawable(this,
						"ic_menu_forward_disabled.png"));
			}
		}
	}

	/**
	 * Launch the internal browser Activity
	 * 
	 * @return boolean - true on success
	 */
	public static boolean launchWebView(Context context, Uri uri) {
		// Stays true unless no Activity can handle the Intent, in which case the error is logged
		// and false is returned.
		boolean result = true;

		// Open ad intent
		Intent i = new Intent(context, BrowserActivity.class).putExtra(
				TAG_ACTION_WEB_URL, uri.toString());

		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Log.e("Obriren Ad SDK", e.getMessage());
			result = false;
		}

		return result;
	}

	/**
	 * Launch the internal browser Activity for Interstitials
	 * 
	 * @return boolean - true on success
	 */
	public static boolean launchInterstitialWebView(Context context, String html) {
		// The HTML and the interstitial flag travel as extras; onCreate reads the flag to choose
		// loadData over loadUrl.
		boolean result = true;

		// Open ad intent
		Intent i = new Intent(context, BrowserActivity.class)
				.putExtra(TAG_ACTION_WEB_HTML, html)
				.putExtra(TAG_IS_INTERSTITIAL, true);

		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Log.e("Obriren Ad SDK", e.getMessage());
			result = false;
		}

		return result;
	}

	@Override
	public void onClick(View target) {
		switch (target.getId()) {
		case BTN_FORWARD:
			if (webView.canGoForward())
				webView.goForward();
			break;
		case BTN_BACK:
			if (webView.canGoBack())
				webView.goBack();
			break;
		// Opens the URL the browser was launched with, not the page currently shown after
		// navigation.
		case BTN_OPEN:
			AdUtil.openUrlInExternalBrowser(getApplicationContext(),
					Uri.parse(mStateHolder.getUrl()));
			break;
		case BTN_REFRESH:
			webView.reload();
			break;
		case BTN_CLOSE:
		case BTN_CLOSE_INTERSTITIAL:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In interstitial mode the back key keeps its default handling and closes the screen.
		if (mStateHolder.isInterstitial()) {
			return super.onKeyDown(keyCode, event);
		}
		
		// In normal mode the back key is consumed, so the user leaves through the toolbar's Close
		// button and moves back through the toolbar's Back button.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the URL, HTML and mode to the next instance after a configuration change; the page
		// itself is loaded again there.
		return mStateHolder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is detached from the hierarchy before destroy() is called, and the field is
		// cleared so the destroyed view is not used again.
		root.removeAllViews();
		webView.destroy();
		webView = null;
	}

	/**
	 * Holds the launch data read from the Intent: the URL for normal mode, the HTML for
	 * interstitials, and which mode applies. Whichever one was not supplied stays null.
	 */
	private static class StateHolder {

		private String mUrl;
		private String mHtml;
		boolean mIsInterstitial = false;

		public StateHolder() {
		}

		public String getUrl() {
			return mUrl;
		}

		public void setUrl(String url) {
			this.mUrl = url;
		}

		public String getHtml() {
			return mHtml;
		}

		public void setHtml(String html) {
			this.mHtml = html;
		}

		public boolean isInterstitial() {
			return mIsInterstitial;
		}

		public void setIsInterstitial(boolean toggle) {
			this.mIsInterstitial = toggle;
		}
	}
}
