/*
 * Podcast detail screen. On each showItem it refreshes the shared parts, sets up the player and
 * its equalizer once in the section's navbar title color, and enables previous and next by the
 * index. It then hands the player the current sound, pointing at the downloaded file when there is
 * one. Previous and next from the player step mIndex and show the new item.
 */
package com.obvizo.v2.activities;

import org.json.JSONException;
import org.json.JSONObject;

import com.obvizo.v2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.EqualizatorLayout;
import com.obvizo.v2.views.SoundPodcastNewPlayer;
import com.obvizo.v2.views.SoundPodcastPlayer;

/**
 * A podcast's detail: title, thumbnail, download, and the player with previous and next over the items.
 */
public class SoundPodcastDetailActivity extends MediaDetailActivity implements SoundPodcastPlayer.PodcastPlayerListener {

	private SoundPodcastNewPlayer mPlayer;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sound_podcast_detail;
	}

	@Override
	protected void showItem() {
		super.showItem();
		// The player and the equalizer are set up only on the first call; later calls only update
		// them.
		if (mPlayer == null) {
			int color = Settings.getGbsettingsSectionsNavbartitlecolor(mSectionId);
			EqualizatorLayout eq = (EqualizatorLayout) findViewById(R.id.detail_equalizator);
			eq.setColorEqualizator(color);
			mPlayer = (SoundPodcastNewPlayer) findViewById(R.id.detail_player);
			mPlayer.initUI(this, color, eq);
			mPlayer.setListener(this);
		}
		// With 3 items at index 2, rewind is on and forward is off, so the next and previous
		// clicks keep mIndex in range.
		mPlayer.setRewindEnabled(mIndex > 0);
		mPlayer.setForwardEnabled(mIndex < mItems.size() - 1);
		mPlayer.songChanged(getPlayableSound(), false);
	}

	/**
	 * The sound itself, or a copy whose stream URL is the downloaded file.
	 */
	private GBSound getPlayableSound() {
		GBSound sound = (GBSound) getItem();
		// Passing null as the stream URL makes getPlayUrl return null when nothing is downloaded.
		String path = getPlayUrl(null);
		if (path == null)
			return sound;
		try {
			// The copy goes through JSON so that the item in the list keeps its stream URL. On
			// failure the original sound is played.
			JSONObject json = sound.toJson();
			json.put("streamUrl", path);
			return (GBSound) GBItem.fromJson(json);
		} catch (JSONException e) {
			GBLog.e(null, "local copy failed", e);
			return sound;
		}
	}

	@Override
	public void clickOnNext() {
		mIndex++;
		showItem();
	}

	@Override
	public void clickOnPrevious() {
		mIndex--;
		showItem();
	}
}
