/*
 * Plays the video whose URL arrives in the intent's "video" string extra in a VideoView with
 * playback controls, and keeps a FlurryAgent session open for as long as the screen is started.
 */
package si.peldelor.adriamedia.govorise.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;

import si.peldelor.adriamedia.govorise.AppGovoriSe;
import si.peldelor.adriamedia.govorise.R;

public class Video extends Activity {
	private static final String TAG = "Video";

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each start-to-stop stretch of this screen counts
		// as one analytics session.
		FlurryAgent.onStartSession(this, AppGovoriSe.getFlurryKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		VideoView videoView = (VideoView) findViewById(R.id.video);
		MediaController mc = new MediaController(this);
		mc.setAnchorView(videoView);
		videoView.setMediaController(mc);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video")));
		videoView.requestFocus();
		videoView.start();
	}
}
