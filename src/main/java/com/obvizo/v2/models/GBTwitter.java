/*
 * Models a tweet from feed JSON, adding the author account and large thumbnail, and formats the
 * tweet's age in a compact form.
 */
package com.obvizo.v2.models;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

/** A tweet. */
public class GBTwitter extends GBItem {

	public static final Creator<GBTwitter> CREATOR = creator(GBTwitter.class);

	private final String mAuthorAccount, mLargeThumbnail;

	GBTwitter(JSONObject o) {
		super(o);
		mAuthorAccount = str(o, "authorAccount");
		mLargeThumbnail = str(o, "largeThumbnail");
	}

	public String getAuthorAccount() { return mAuthorAccount; }
	public String getLargeThumbnail() { return mLargeThumbnail; }

	/** The short form: "now", "5m", "3h", "2d", then the date. */
	public String getNewAgoString() {
		if (getPostedOn() == null) return "";
		long s = getSecondsAgo();
		if (s < 60) return "now";
		if (s < 3600) return s / 60 + "m";
		if (s < 86400) return s / 3600 + "h";
		// Example: 200000 seconds is under a week, so 200000 / 86400 gives "2d"; from seven days
		// on, the full date is shown instead.
		if (s < 7 * 86400) return s / 86400 + "d";
		return new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(getPostedOn());
	}
}
