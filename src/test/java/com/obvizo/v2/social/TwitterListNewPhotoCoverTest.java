package com.obvizo.v2.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.views.cells.TwitterListNewPhotoCover;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import signin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class TwitterListNewPhotoCoverTest {

	@Test
	public void coverShowsTheProfileAndItsButtonTogglesTheFollow() throws Exception {
		TestSupport.startHost();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TwitterListNewPhotoCover cover = new TwitterListNewPhotoCover(activity);
		String pic = BackendServer.BASE + "/images/song1.png";
		cover.initUI(activity, pic, BackendServer.BASE + "/images/song2.png", "Obvizo", Color.WHITE, Typeface.DEFAULT, 18,
				"News of the app", Color.WHITE, Typeface.DEFAULT, 14, "120", "3400", "56", Color.WHITE, Typeface.DEFAULT, 12,
				Color.RED, Color.WHITE, Color.RED, Color.BLUE, Color.WHITE, 4f, Color.BLACK, "obvizo");
		TestSupport.runFor(500);
		assertEquals("Obvizo", text(cover, R.id.twitter_list_cover_username));
		assertEquals("News of the app", text(cover, R.id.twitter_list_cover_description));
		assertEquals("120 Tweets", text(cover, R.id.twitter_list_cover_tweets) + " " + text(cover, R.id.twitter_list_cover_tweets_indicator));
		assertEquals("3400 Followers", text(cover, R.id.twitter_list_cover_follow) + " " + text(cover, R.id.twitter_list_cover_follow_indicator));
		assertEquals("56 Following", text(cover, R.id.twitter_list_cover_following) + " " + text(cover, R.id.twitter_list_cover_following_indicator));
		for (int id : new int[] {R.id.twitter_list_cover_blur, R.id.twitter_list_cover_center_blur, R.id.twitter_list_cover_avatar})
			assertTrue(((ImageView) cover.findViewById(id)).getDrawable() instanceof BitmapDrawable);
		assertEquals(0f, cover.getBackgroundImageBlur().getAlpha(), 0f);

		// the user already follows: the button asks and unfollows
		SignInService twitter = SignInService.get(SignInService.TWITTER);
		String token = twitter.openSession();
		twitter.setFollowing(token, "obvizo", true);
		TextView button = (TextView) cover.findViewById(R.id.twitter_list_cover_button);
		assertEquals("FOLLOW", button.getText().toString());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(twitter.isFollowing(token, "obvizo"));
		assertEquals("FOLLOW", button.getText().toString());

		// a tap while the request runs is dropped
		button.performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(twitter.isFollowing(token, "obvizo"));
		assertEquals("FOLLOWING", button.getText().toString());
		assertTrue(button.isSelected());
	}

	private static String text(TwitterListNewPhotoCover cover, int id) {
		return ((TextView) cover.findViewById(id)).getText().toString();
	}
}
