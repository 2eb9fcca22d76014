package com.obvizo.v2.data.sharing;

import android.content.Context;

import signin.SignInService;

/**
 * Tumblr login and logout.
 */
public class TumblrSharer extends CommonSharer {

	private static TumblrSharer sInstance;

	private TumblrSharer() {
		super(SignInService.TUMBLR);
	}

	public static synchronized TumblrSharer getInstance() {
		if (sInstance == null)
			sInstance = new TumblrSharer();
		return sInstance;
	}

	/** Logs in, then runs onLoggedIn when it is not null. */
	public void doLoginToTumblr(Context context, Runnable onLoggedIn) {
		saveToken(context, SignInService.get(SignInService.TUMBLR).openSession());
		// Runs right after the token is stored, whether or not openSession gave a token.
		if (onLoggedIn != null)
			onLoggedIn.run();
	}

	public void doLogoutFromTumblr(Context context) {
		saveToken(context, null);
	}
}
