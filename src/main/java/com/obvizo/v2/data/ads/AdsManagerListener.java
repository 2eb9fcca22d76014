package com.obvizo.v2.data.ads;

import android.view.View;

/**
 * Receives the answer to a banner request.
 */
public interface AdsManagerListener {

	/** A banner was loaded; v is its view. */
	void onAdExists(View v);

	/** No banner could be had. */
	void onAdFailed();
}
