package com.obvizo.v2.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.VideoView;

/**
 * Full screen player of the extra "player_url" (a stream URL or a local file path).
 */
public class VideoPlayerActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		// The extra may also be a local file path.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("player_url")));
		// Called before the video is prepared; VideoView begins playback once it is.
		videoView.start();
	}
}
