/*
 * Shows an about screen. onCreate takes an HTML Mustache template from the application object,
 * renders it with an empty context and HTML escaping turned off, and loads the result into a
 * WebView. Tapped links open in other apps through ACTION_VIEW. A Flurry session runs from onStart
 * to onStop, and each onResume logs a page view.
 */
package si.peldelor.adriamedia.govorise;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.util.HashMap;
import java.util.Map;

public class About extends Activity {
	
	final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }           
    }

	private static final String TAG = "About";

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,AppGovoriSe.getFlurryKey());
	}

	@Override
	protected void onStop() {
	     super.onStop();
	     FlurryAgent.onEndSession(this);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	    FlurryAgent.onPageView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		
		WebView webview = (WebView) findViewById(R.id.abouthtml);
		
		String tmpl = ((AppGovoriSe) getApplicationContext()).getTemplateAbout();
	    Template mustache = Mustache.compiler().escapeHTML(false).compile(tmpl);
	    Map<String, Object> ctx = new HashMap<String, Object>();
	    
		WebViewClient c = new MyWebViewClient();
		webview.setWebViewClient(c);
		webview.clearCache(false);
		// The base URL is the app's files directory with a trailing slash, so relative references
		// in the template resolve to files stored there.
		webview.loadDataWithBaseURL("file://" + this.getFilesDir().getAbsolutePath() + "/", mustache.execute(ctx), "text/html", "utf-8", "");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}
}
