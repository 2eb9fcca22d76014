package com.obvizo.v2.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents to other apps.
 */
public class IntentUtils {

	/**
	 * Opens the url with the app that views it (browser, dialer, mail...)
	 */
	public static void doActionView(Activity activity, String url) {
		// Throws ActivityNotFoundException when no installed app handles the URI.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
