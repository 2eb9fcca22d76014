/*
 * Models a podcast sound from feed JSON: GBItem reads the shared fields, then this adds a small
 * thumbnail and a stream URL, "" when absent.
 */
package com.obvizo.v2.models;

import org.json.JSONObject;

/** A podcast sound. */
public class GBSound extends GBItem {

	public static final Creator<GBSound> CREATOR = creator(GBSound.class);

	private final String mSmallThumbnail, mStreamUrl;

	GBSound(JSONObject o) {
		super(o);
		mSmallThumbnail = str(o, "smallThumbnail");
		mStreamUrl = str(o, "streamUrl");
	}

	public String getSmallThumbnail() { return mSmallThumbnail; }
	public String getStreamUrl() { return mStreamUrl; }
}
