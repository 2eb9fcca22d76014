/*
 * Models a photo item from feed JSON, adding its picture and comment URLs after GBItem has read
 * the shared fields.
 */
package com.obvizo.v2.models;

import org.json.JSONObject;

/** A photo with its comments' URLs. */
public class GBPhoto extends GBItem {

	public static final Creator<GBPhoto> CREATOR = creator(GBPhoto.class);

	private final GBImage mPhotoImage;
	private final String mUrlPhoto, mCommentsUrl, mCommentsPostUrl;

	GBPhoto(JSONObject o) {
		super(o);
		JSONObject image = o.optJSONObject("photoImage");
		// Without a "photoImage" object the GBImage is still built with an empty URL, so
		// getPhotoImage never returns null.
		mPhotoImage = new GBImage(image == null ? "" : str(image, "url"));
		mUrlPhoto = str(o, "urlPhoto");
		mCommentsUrl = str(o, "commentsUrl");
		mCommentsPostUrl = str(o, "commentsPostUrl");
	}

	public GBImage getPhotoImage() { return mPhotoImage; }
	public String getUrlPhoto() { return mUrlPhoto; }
	public String getCommentsUrl() { return mCommentsUrl; }
	public String getCommentsPostUrl() { return mCommentsPostUrl; }
}
