/*
 * Plays the URL passed in the "VDO" string extra. The video shows in a VideoView with a standard
 * MediaController anchored to it, and playback starts as soon as the activity is created.
 */
package com.quaremex.sharedpremium;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		VideoView videoview = (VideoView) findViewById(R.id.videoview);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoview);
		videoview.setMediaController(controller);
		videoview.setVideoURI(Uri.parse(getIntent().getStringExtra("VDO")));
		videoview.requestFocus();
		videoview.start();
	}
}
