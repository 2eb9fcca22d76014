/*
 * Models a live radio track from feed JSON: GBItem's constructor reads the shared fields first,
 * then this one adds author, purchase URL, song image and duration, with "" for absent strings and
 * 0 for an absent duration.
 */
package com.obvizo.v2.models;

import org.json.JSONObject;

/** A track played by a live radio; duration in seconds. */
public class GBLivePlus extends GBItem {

	public static final Creator<GBLivePlus> CREATOR = creator(GBLivePlus.class);

	private final String mAuthor, mPurchaseUrl, mSongImage;
	private final int mDuration;

	GBLivePlus(JSONObject o) {
		super(o);
		mAuthor = str(o, "author");
		mPurchaseUrl = str(o, "purchaseUrl");
		mSongImage = str(o, "songImage");
		mDuration = o.optInt("duration");
	}

	public String getAuthor() { return mAuthor; }
	public String getPurchaseUrl() { return mPurchaseUrl; }
	public String getSongImage() { return mSongImage; }
	public int getDuration() { return mDuration; }
}
