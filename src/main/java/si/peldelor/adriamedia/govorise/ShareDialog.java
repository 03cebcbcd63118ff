/*
 * Popup offering three share targets for the article screen. Each icon closes the dialog, logs an
 * analytics event and calls the matching share method on the activity that opened it.
 */
package si.peldelor.adriamedia.govorise;

import android.app.Dialog;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

public class ShareDialog extends Dialog {
	private Context context;
	private static final String TAG = "ShareDialog";

	public boolean onContextItemSelected(MenuItem aItem) {
		return super.onContextItemSelected(aItem);
	}

	/**
	 * The context must be an ArticleSingleView, because every click path casts it to that class to
	 * reach shareFB, shareTwitter or shareEmail.
	 */
	public ShareDialog(final Context context) {
		super(context);
		this.context = context;
		setContentView(R.layout.sharedialog);
		setTitle(R.string.share_dialog);
		// icon1 to icon3 map to the facebook, tweet and email helpers in that order, and their
		// images are set here in code.
		ImageView image = (ImageView) findViewById(R.id.icon1);
		image.setImageDrawable(context.getResources().getDrawable(
				R.drawable.fb_icon));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				facebook();
			}
		});
		image = (ImageView) findViewById(R.id.icon2);
		image.setImageDrawable(context.getResources().getDrawable(
				R.drawable.twitter_icon));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tweet();
			}
		});
		image = (ImageView) findViewById(R.id.icon3);
		image.setImageDrawable(context.getResources().getDrawable(
				R.drawable.ic_menu_send));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				email();
			}
		});
	}

	private void tweet() {
		dismiss();
		FlurryAgent.logEvent("share by Twitter");
		((ArticleSingleView) context).shareTwitter();
	}

	private void email() {
		dismiss();
		FlurryAgent.logEvent("share by email");
		((ArticleSingleView) context).shareEmail();
	}
	
	
	private void facebook() {
		
		dismiss();
		FlurryAgent.logEvent("share by FB");
		((ArticleSingleView) context).shareFB();
		
	}
	
	
}
