package com.obvizo.v2.models;

/** An image of an item (a photo's picture). */
public class GBImage {

	/**
	 * This is "" for a photo without a "photoImage" object.
	 */
	private final String mUrl;

	public GBImage(String url) {
		mUrl = url;
	}

	public String getUrl() { return mUrl; }
}
