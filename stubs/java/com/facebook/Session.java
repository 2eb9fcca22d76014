package com.facebook;

import android.app.Activity;

/**
 * Stand-in for the Facebook SDK's session (the SDK and its sign-in can't be had here): opening the
 * active session succeeds at once with a made-up access token and tells its callback OPENED; closing it
 * tells CLOSED.
 */
public class Session {

	/** Told of each change of the session's state. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession;
	private static int sCount;

	private String mAccessToken;
	private StatusCallback mCallback;

	public static Session getActiveSession() {
		return sActiveSession;
	}

	/**
	 * Ignores allowLoginUI, which in the SDK allows a login screen.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session s = new Session();
		sActiveSession = s;
		s.mCallback = callback;
		s.mAccessToken = "fb-token-" + (++sCount);
		s.setState(SessionState.OPENED);
		return s;
	}

	public final String getAccessToken() {
		return mAccessToken;
	}

	public final void closeAndClearTokenInformation() {
		mAccessToken = null;
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState state) {
		if (mCallback != null)
			mCallback.call(this, state, null);
	}
}
