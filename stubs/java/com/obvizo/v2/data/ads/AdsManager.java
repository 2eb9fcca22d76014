package com.obvizo.v2.data.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad network, which can't be had: there is never a banner, so every request answers
 * onAdFailed (on the main thread).
 */
public class AdsManager {

	private static AdsManager sInstance;

	public static synchronized AdsManager instance() {
		if (sInstance == null)
			sInstance = new AdsManager();
		return sInstance;
	}

	public void requestBanner(Context context, final AdsManagerListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailed();
			}
		});
	}
}
