/*
 * A lazily created singleton that keeps the LinkedIn token through CommonSharer: login saves
 * whatever openSession returns, and logout stores null.
 */
package com.obvizo.v2.data.sharing;

import android.content.Context;

import signin.SignInService;

/**
 * LinkedIn login and logout.
 */
public class LinkedinSharer extends CommonSharer {

	private static LinkedinSharer sInstance;

	private LinkedinSharer() {
		super(SignInService.LINKEDIN);
	}

	/**
	 * Synchronized, so concurrent first calls share a single instance.
	 */
	public static synchronized LinkedinSharer getInstance() {
		if (sInstance == null)
			sInstance = new LinkedinSharer();
		return sInstance;
	}

	public void doLoginToLinkedin(Context context) {
		saveToken(context, SignInService.get(SignInService.LINKEDIN).openSession());
	}

	public void doLogoutFromLinkedin(Context context) {
		saveToken(context, null);
	}
}
