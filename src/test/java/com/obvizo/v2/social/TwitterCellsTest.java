/*
 * Tests that the tweet cells show a tweet's text, author, age and images, and that the profile
 * cover shows its counts and that its button follows and unfollows. The images and the tweet
 * thumbnail come from the BackendServer, so each test runs the host long enough for downloads
 * before it checks the views. The follow test drives the main looper by hand to control when the
 * button's request completes, and it uses SignInService for the follow state.
 */
package com.obvizo.v2.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.models.*;
import com.obvizo.v2.views.cells.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.BackendServer;
import signin.SignInService;

/** The tweet cells and the profile cover with its follow button. */
@RunWith(RobolectricTestRunner.class)
public class TwitterCellsTest {

	/**
	 * Served by the backend's images route from stubs/data/images.
	 */
	private static final String IMAGE = BackendServer.BASE + "/images/song1.png";
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void tweetCellsShowTheTweet() throws Exception {
		// postedOn is 7,300,000 ms ago, which is 2 h 1 min 40 s, so the short format gives "2h"
		// and the long one gives "2 hours ago".
		GBTwitter tweet = (GBTwitter) GBItem.fromJson(new JSONObject().put("id", "tw1").put("type", "twitter")
				.put("content", "Hello from the app").put("authorAccount", "@obvizo").put("largeThumbnail", IMAGE)
				.put("postedOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7300000))));
		// This bitmap is passed as the classic cell's icon, and assertSame later checks that the
		// cell shows this same object and not a copy.
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		TwitterListNewPhotoCell photo = new TwitterListNewPhotoCell(mActivity);
		photo.initUI(mActivity, Typeface.DEFAULT, 14, Color.BLACK, Typeface.DEFAULT, 12, Color.GRAY, Color.WHITE, Color.GRAY,
				SeparatorType.PLAIN, 1, false, 4f);
		photo.refresh(tweet, null);
		// showPhoto true makes the cell load the tweet thumbnail from IMAGE, while false makes it
		// keep the icon given to it.
		TwitterListNewClassicCell withPhoto = classic(icon, true, tweet), withIcon = classic(icon, false, tweet);
		// Gives the image downloads time to finish before the image views are checked.
		TestSupport.runFor(1500);

		int[] ids = {R.id.commoncell2_ttitle, R.id.commoncell2_ttauthor, R.id.commoncell2_ttime};
		assertEquals("Hello from the app @obvizo 2h", texts(photo, ids));
		assertEquals("Hello from the app @obvizo 2 hours ago", texts(withIcon, ids));
		// The photo cell loads into its icon view, and the classic cell with showPhoto loads into
		// mThumbnail.
		assertTrue(loaded((ImageView) photo.findViewById(R.id.commoncell2_tticon)) && loaded(withPhoto.mThumbnail));
		assertSame(icon, ((BitmapDrawable) withIcon.mThumbnail.getDrawable()).getBitmap());
	}

	private TwitterListNewClassicCell classic(Bitmap icon, boolean showPhoto, GBTwitter tweet) {
		TwitterListNewClassicCell cell = new TwitterListNewClassicCell(mActivity);
		cell.initUI(mActivity, icon, Typeface.DEFAULT, 14, Color.BLACK, Typeface.DEFAULT, 12, Color.GRAY, Color.WHITE, Color.GRAY,
				SeparatorType.PLAIN, 1, showPhoto, false, 4f);
		cell.refresh(tweet, null);
		return cell;
	}

	/**
	 * A drawable that is not a BitmapDrawable throws ClassCastException, and no drawable at all
	 * throws NullPointerException, so either one fails the test rather than returning false.
	 */
	private static boolean loaded(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	/**
	 * Each text is preceded by a space and substring(1) drops the first, so the result is
	 * single-spaced. With no ids the builder is empty and substring(1) throws.
	 */
	private static String texts(View v, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(' ').append(((TextView) v.findViewById(id)).getText());
		return b.substring(1);
	}

	@Test
	public void coverShowsTheProfileAndItsButtonTogglesTheFollow() throws Exception {
		TwitterListNewPhotoCover cover = new TwitterListNewPhotoCover(mActivity);
		// The counts are passed as strings: 120 tweets, 3400 followers and 56 following. The last
		// argument is the screen name that the button follows.
		cover.initUI(mActivity, IMAGE, BackendServer.BASE + "/images/song2.png", "Obvizo", Color.WHITE, Typeface.DEFAULT, 18,
				"News of the app", Color.WHITE, Typeface.DEFAULT, 14, "120", "3400", "56", Color.WHITE, Typeface.DEFAULT, 12,
				Color.RED, Color.WHITE, Color.RED, Color.BLUE, Color.WHITE, 4f, Color.BLACK, "obvizo");
		TestSupport.runFor(1500);
		// The follow ids carry the followers count, so "3400 Followers" comes from
		// twitter_list_cover_follow and its indicator.
		assertEquals("Obvizo News of the app 120 Tweets 3400 Followers 56 Following", texts(cover, R.id.twitter_list_cover_username,
				R.id.twitter_list_cover_description, R.id.twitter_list_cover_tweets, R.id.twitter_list_cover_tweets_indicator,
				R.id.twitter_list_cover_follow, R.id.twitter_list_cover_follow_indicator, R.id.twitter_list_cover_following,
				R.id.twitter_list_cover_following_indicator));
		for (int id : new int[] {R.id.twitter_list_cover_blur, R.id.twitter_list_cover_center_blur, R.id.twitter_list_cover_avatar})
			assertTrue(loaded((ImageView) cover.findViewById(id)));
		// The blurred background starts fully transparent.
		assertEquals(0f, cover.getBackgroundImageBlur().getAlpha(), 0f);

		// the user already follows: the button asks, and unfollows
		SignInService twitter = SignInService.get(SignInService.TWITTER);
		// SignInService keeps follows per screen name, whatever the token, so a token opened here
		// sets the state that the cover's requests will see.
		String token = twitter.openSession();
		twitter.setFollowing(token, "obvizo", true);
		TextView button = (TextView) cover.findViewById(R.id.twitter_list_cover_button);
		// Though the account already follows, the button still reads FOLLOW until it has asked.
		assertEquals("FOLLOW", button.getText().toString());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(twitter.isFollowing(token, "obvizo") || button.isSelected());

		// a tap while the request runs is dropped
		button.performClick();
		// runOneTask runs only one queued task, so the request is still running when the second
		// tap arrives. That tap is dropped, and the result is a single toggle back to following,
		// where a second toggle would leave it unfollowed.
		shadowOf(Looper.getMainLooper()).runOneTask();
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(twitter.isFollowing(token, "obvizo"));
		assertEquals("FOLLOWING", button.getText().toString());
		assertTrue(button.isSelected());

		// a request that fails (the session expired) lets the next tap ask again
		mActivity.getSharedPreferences("sharing", 0).edit().putString(SignInService.TWITTER, "expired").commit();
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(button.isSelected());
		// After logging out, the next tap is not blocked by the failed request, and it unfollows.
		TwitterSharer.getInstance().doLogoutFromTwitter(mActivity);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(twitter.isFollowing(token, "obvizo") || button.isSelected());
	}
}
