package com.obvizo.v2.data.sharing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import signin.SignInService;

/**
 * Twitter login, logout and follow. Follow answers come on the main thread; a follow call logs in
 * first when needed.
 */
public class TwitterSharer extends CommonSharer {

	/** Answers of isFollowing and setFollow. */
	public interface TwitterFollowListener {
		void isFollow(boolean isFollow);

		void isFollowError(Exception e);

		void followSuccessfull(boolean isFollow);

		void followError(Exception e);
	}

	/** Answers of a tweet. */
	public interface TwitterSharerListener {
		void tweetSuccessfull();

		void tweetError();
	}

	private static TwitterSharer sInstance;

	private TwitterSharer() {
		super(SignInService.TWITTER);
	}

	public static synchronized TwitterSharer getInstance() {
		if (sInstance == null)
			sInstance = new TwitterSharer();
		return sInstance;
	}

	public void doLoginToTwitter(Context context) {
		saveToken(context, service().openSession());
	}

	public void doLogoutFromTwitter(Context context) {
		saveToken(context, null);
	}

	/** Tells listener.isFollow whether the user follows screenName. */
	public void isFollowing(Context context, final String screenName, final TwitterFollowListener listener) {
		// Read on the caller's thread, before posting. Logs in first when no token is stored; the
		// token may still be null if the login gave none.
		final String token = loggedInToken(context);
		// Both the service call and the listener run later on the main thread's queue, never on
		// the caller's thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.isFollow(service().isFollowing(token, screenName));
				} catch (IOException e) {
					listener.isFollowError(e);
				}
			}
		});
	}

	/** Follows screenName when isFollow is false, else unfollows; listener.followSuccessfull gets the new state. */
	public void setFollow(Context context, final String screenName, final TwitterFollowListener listener, boolean isFollow) {
		final String token = loggedInToken(context);
		// isFollow is the current state, and follow is the wanted one; the listener gets the
		// wanted one on success.
		final boolean follow = !isFollow;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					service().setFollowing(token, screenName, follow);
					listener.followSuccessfull(follow);
				} catch (IOException e) {
					listener.followError(e);
				}
			}
		});
	}

	/**
	 * Logs in only when no token is stored, and returns whatever token is stored afterwards.
	 */
	private String loggedInToken(Context context) {
		if (!isLoggedIn(context))
			doLoginToTwitter(context);
		return getToken(context);
	}

	private static SignInService service() {
		return SignInService.get(SignInService.TWITTER);
	}
}
