/*
 * Robolectric tests for the SoundCloud detail fragment and the SoundCloud player view, both fed
 * the one sound item that setUp builds from JSON fields pointing at the local host. The first test
 * adds the detail fragment to a bare FragmentActivity and checks its counts, duration, colours and
 * cover images, then recreates the activity to check that the fragment comes back. The second test
 * drives the player through play, seek, pause, resume, previous and next. It checks the shared
 * SoundManager singleton and the order of calls the listener records in mCalls.
 */
package com.obvizo.v2.components;

import static com.obvizo.v2.components.GridCellsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.fragments.sound.SoundCloudNewDetailFragment;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.SoundCloudNewPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SoundCloudTest {

	private GBSoundCloud mSound;
	/**
	 * Each listener callback appends its word and a space, so the checks can match the tail with
	 * endsWith, or match the whole string after it is cleared.
	 */
	private final StringBuilder mCalls = new StringBuilder();

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		// The duration is in milliseconds: 205000 ms is 205 s, which is 3 min 25 s, the "3:25"
		// both tests expect.
		mSound = (GBSoundCloud) GridCellsTest.item("soundcloud", "sc1", "\"streamUrl\":\"http://127.0.0.1:8765/media/sc1.mp3\","
				+ "\"duration\":205000,\"playbackCount\":1234,\"nbFavoritings\":56,\"cover300\":\"http://127.0.0.1:8765/images/song1.png\"");
	}

	@Test
	public void detailShowsTheSoundStyledFromItsSection() throws Exception {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new SoundCloudNewDetailFragment("2", mSound), "sc").commit();
		// Runs the commit now, so the fragment exists and can be found by its tag once time has
		// run.
		c.get().getSupportFragmentManager().executePendingTransactions();
		// Gives the view time to fill in, including the two cover bitmaps whose pixels are read
		// below.
		TestSupport.runFor(1500);
		View v = c.get().getSupportFragmentManager().findFragmentByTag("sc").getView();
		assertEquals("1234", text(v, R.id.sc_detail_playcount));
		assertEquals("56", text(v, R.id.sc_detail_likecount));
		assertEquals("3:25", text(v, R.id.sc_detail_duration));
		assertEquals(mSound.getAgoString(), text(v, R.id.sc_detail_ago));
		assertEquals("T sc1", text(v, R.id.sc_detail_details_title));
		assertEquals(Color.parseColor("#212121"), ((TextView) v.findViewById(R.id.sc_detail_details_title)).getCurrentTextColor());
		assertEquals(Color.parseColor("#616161"), ((TextView) v.findViewById(R.id.sc_detail_ago)).getCurrentTextColor());
		// The superview's background is white at alpha 230 out of 255, so it is slightly
		// see-through.
		assertEquals(Color.argb(230, 255, 255, 255), ((ColorDrawable) v.findViewById(R.id.fragment_soundcloud_detail_superview).getBackground()).getColor());
		// Reads the same pixel (32, 32) of the sharp thumbnail and of the background cover. The
		// two differ only if the background is not a plain copy of the thumbnail.
		int sharp = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.sc_detail_details_thumbnail)).getDrawable()).getBitmap().getPixel(32, 32);
		int blurred = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.sc_detail_cover_background)).getDrawable()).getBitmap().getPixel(32, 32);
		assertTrue(sharp != blurred);

		// After recreation the fragment is looked up again by tag. It must restore its section and
		// sound by itself, because only the first instance was built with them.
		c.recreate();
		v = c.get().getSupportFragmentManager().findFragmentByTag("sc").getView();
		assertEquals("1234", text(v, R.id.sc_detail_playcount));
	}

	@Test
	public void playerPlaysPausesSeeksAndReportsItsButtons() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SoundCloudNewPlayer p = new SoundCloudNewPlayer(a);
		p.setListener(new SoundCloudNewPlayer.SoundCloudNewPlayerListener() {
			public void clickOnPrevious() { mCalls.append("prev "); }
			public void clickOnNext() { mCalls.append("next "); }
			public void clickOnStart() { mCalls.append("start "); }
			public void clickOnStop() { mCalls.append("stop "); }
		});
		// The listener is set before initUI, so the button clicks below reach it.
		p.initUI(a, Color.BLUE);
		p.songChanged(mSound, false);
		assertEquals("3:25", text(p, R.id.songTotalDurationLabel));
		View play = p.findViewById(R.id.btnPlay), loading = p.findViewById(R.id.soundCloudRowLoading);
		SoundManager sm = SoundManager.instance();

		// The first click only starts loading: the spinner shows and play is disabled until the
		// stream is ready.
		play.performClick();
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(false, play.isEnabled());
		// After 200 ms the stream of this item plays, the spinner hides, play shows as selected
		// and the listener has had "start".
		TestSupport.runFor(200);
		assertTrue(sm.isPlaying(mSound.getStreamUrl()));
		assertEquals(View.INVISIBLE, loading.getVisibility());
		assertTrue(play.isSelected());
		assertTrue(mCalls.toString().endsWith("start "));

		SeekBar bar = (SeekBar) p.findViewById(R.id.songProgressBar);
		bar.setProgress(50);
		// setProgress alone does not seek; the seek happens in onStopTrackingTouch, as when the
		// user lifts the thumb. The test expects progress 50 to give 60000 ms, shown as "1:00".
		p.onStopTrackingTouch(bar);
		TestSupport.runFor(0);
		assertEquals(60000, sm.getCurrentPosition());
		assertEquals("1:00", text(p, R.id.songCurrentDurationLabel));

		// The second click pauses and reports "stop"; the third resumes the same URL.
		play.performClick();
		assertEquals(false, sm.isPlaying());
		assertEquals(false, play.isSelected());
		assertTrue(mCalls.toString().endsWith("stop "));
		play.performClick();
		assertTrue(sm.isPlaying(mSound.getStreamUrl()));

		// Cleared so that only the previous and next clicks are left to compare in full.
		mCalls.setLength(0);
		p.findViewById(R.id.btnBackward).performClick();
		p.findViewById(R.id.btnForward).performClick();
		assertEquals("prev next ", mCalls.toString());
		// SoundManager is a singleton, so playback is stopped here to keep it out of later tests.
		sm.stop();
	}
}
