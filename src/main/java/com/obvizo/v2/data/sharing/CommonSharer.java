package com.obvizo.v2.data.sharing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the sharers: keeps the service's access token, that is the logged-in state, in the
 * SharedPreferences "sharing".
 */
abstract class CommonSharer {

	/**
	 * Key of the token in "sharing"; each subclass passes its own service, so their tokens are
	 * kept apart.
	 */
	private final String mService;

	CommonSharer(String service) {
		mService = service;
	}

	public boolean isLoggedIn(Context context) {
		return getToken(context) != null;
	}

	protected String getToken(Context context) {
		return prefs(context).getString(mService, null);
	}

	/** Stores the token; null logs out. */
	protected void saveToken(Context context, String token) {
		// Putting null removes the key, so isLoggedIn then returns false.
		prefs(context).edit().putString(mService, token).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("sharing", Context.MODE_PRIVATE);
	}
}
