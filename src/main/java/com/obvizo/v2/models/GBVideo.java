package com.obvizo.v2.models;

import java.util.Locale;

import org.json.JSONObject;

/** A video; its stream URL is the play and download URL. */
public class GBVideo extends GBItem {

	public static final Creator<GBVideo> CREATOR = creator(GBVideo.class);

	private final String mStreamUrl, mSubtitle;
	/**
	 * Seconds; 0 when absent, which shows as "00:00".
	 */
	private final int mDuration;

	GBVideo(JSONObject o) {
		super(o);
		mStreamUrl = str(o, "streamUrl");
		mSubtitle = str(o, "subtitle");
		mDuration = o.optInt("duration");
	}

	public String getStreamUrl() { return mStreamUrl; }

	/** The duration as "mm:ss" (or "h:mm:ss"). */
	public String getDuration() {
		int d = mDuration;
		// 3725 s gives "1:02:05"; 125 s gives "02:05". Minutes are always two digits below an
		// hour.
		return d >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", d / 3600, d / 60 % 60, d % 60)
				: String.format(Locale.US, "%02d:%02d", d / 60, d % 60);
	}

	/** The subtitle, else the posting date. */
	public String formatSubtitle(String sectionId) {
		return mSubtitle.length() > 0 ? mSubtitle : getPostedOnString();
	}
}
