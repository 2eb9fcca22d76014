/*
 * Video detail screen. It adds the subtitle to the shared detail parts, and a play button that
 * opens the full-screen player. The player gets the downloaded file when there is one, else the
 * video's stream URL.
 */
package com.obvizo.v2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.models.GBVideo;

/**
 * A video's detail: title, thumbnail, subtitle, play and download.
 */
public class VideoDetailClassicActivity extends MediaDetailActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_detail_classic;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.detail_play).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(VideoDetailClassicActivity.this, VideoPlayerActivity.class);
				// The URL is resolved on each click, so a download that finished while the screen
				// was open is played from the file.
				i.putExtra("player_url", getPlayUrl(((GBVideo) getItem()).getStreamUrl()));
				startActivity(i);
			}
		});
	}

	@Override
	protected void showItem() {
		super.showItem();
		((TextView) findViewById(R.id.detail_subtitle)).setText(((GBVideo) getItem()).formatSubtitle(mSectionId));
	}
}
