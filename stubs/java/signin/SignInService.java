package signin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Twitter, LinkedIn and Tumblr sign-in services and Twitter's follow calls (none can be
 * had here): a session opens at once with a made-up access token, and follows are kept per screen name
 * in memory. Calls without a token fail as the real services would.
 */
public class SignInService {

	public static final String TWITTER = "twitter";
	public static final String LINKEDIN = "linkedin";
	public static final String TUMBLR = "tumblr";

	private static final Map<String, SignInService> sServices = new HashMap<String, SignInService>();

	private final String mName;
	private int mCount;
	private final Map<String, Boolean> mFollows = new HashMap<String, Boolean>();

	private SignInService(String name) {
		mName = name;
	}

	public static synchronized SignInService get(String name) {
		SignInService s = sServices.get(name);
		if (s == null)
			sServices.put(name, s = new SignInService(name));
		return s;
	}

	/** Opens a session and returns its access token. */
	public synchronized String openSession() {
		return mName + "-token-" + (++mCount);
	}

	public synchronized boolean isFollowing(String token, String screenName) throws IOException {
		checkToken(token);
		return Boolean.TRUE.equals(mFollows.get(screenName));
	}

	public synchronized void setFollowing(String token, String screenName, boolean follow) throws IOException {
		checkToken(token);
		mFollows.put(screenName, follow);
	}

	private void checkToken(String token) throws IOException {
		if (token == null || !token.startsWith(mName + "-token-"))
			throw new IOException("Not signed in to " + mName);
	}
}
