package com.obvizo.v2.data.sharing;

import android.app.Activity;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Facebook login and logout over the Facebook session.
 */
public class FacebookSharer extends CommonSharer {

	private static FacebookSharer sInstance;

	/** The cached Facebook user's name; null until loaded for the session. */
	private String mFBSocialUser;

	private FacebookSharer() {
		super("facebook");
	}

	public static synchronized FacebookSharer getInstance() {
		if (sInstance == null)
			sInstance = new FacebookSharer();
		return sInstance;
	}

	public void setFBSocialUser(String user) {
		mFBSocialUser = user;
	}

	/** Opens the session; callback is told of its states. */
	public void doLoginFacebook(final Activity activity, final Session.StatusCallback callback) {
		// true allows the login UI to be shown when there is no open session.
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// Stored on every state change, so the stored token follows the session's current
				// token, including after it closes.
				saveToken(activity, session.getAccessToken());
				if (callback != null)
					callback.call(session, state, exception);
			}
		});
	}

	public void doLogoutFacebook(Activity activity) {
		Session session = Session.getActiveSession();
		if (session != null)
			session.closeAndClearTokenInformation();
		saveToken(activity, null);
		// Cleared so the next session's user name is loaded again.
		mFBSocialUser = null;
	}
}
