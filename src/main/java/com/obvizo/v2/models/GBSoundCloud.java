/*
 * Models a SoundCloud track from feed JSON: after GBItem reads the shared fields, this reads the
 * stream URL, the cover image and three numeric counters.
 */
package com.obvizo.v2.models;

import org.json.JSONObject;

/** A SoundCloud track; duration in milliseconds. */
public class GBSoundCloud extends GBItem {

	public static final Creator<GBSoundCloud> CREATOR = creator(GBSoundCloud.class);

	private final String mStreamUrl, mCover300;
	private final int mDuration, mPlaybackCount, mNbFavoritings;

	GBSoundCloud(JSONObject o) {
		super(o);
		mStreamUrl = str(o, "streamUrl");
		mCover300 = str(o, "cover300");
		// optInt gives 0 for an absent or non-numeric value, so duration, play count and
		// favourites all default to 0.
		mDuration = o.optInt("duration");
		mPlaybackCount = o.optInt("playbackCount");
		mNbFavoritings = o.optInt("nbFavoritings");
	}

	public String getStreamUrl() { return mStreamUrl; }
	public String getCover300() { return mCover300; }
	public int getDuration() { return mDuration; }
	public int getPlaybackCount() { return mPlaybackCount; }
	public int getNbFavoritings() { return mNbFavoritings; }
}
