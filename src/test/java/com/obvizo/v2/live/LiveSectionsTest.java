/*
 * Drives the home activity onto the radio (section "4"), video ("5") and radio-with-last-tracks
 * ("6") sections under Robolectric, then checks their views, playback through the SoundManager
 * singleton, and the activities they start. Before each test, setUp starts the test host and sets
 * the local time to 12:30 by swapping the default time zone, so the schedule checks see the
 * station on air. tearDown stops the shared player and restores the zone and the US locale. Time
 * moves only when the paused main looper is idled or TestSupport.runFor runs, so each assertion
 * follows an explicit wait.
 */
package com.obvizo.v2.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.activities.VideoPlayerActivity;
import com.obvizo.v2.fragments.live.LivePlusRadioNewClassic;
import com.obvizo.v2.fragments.live.LiveRadioNewClassic;
import com.obvizo.v2.fragments.live.LiveVideoNewClassic;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.SCProgressCircle;
import com.obvizo.v2.views.cells.LivePlusNewClassicCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.BackendServer;

/** The live sections: radio, video, and radio with its last tracks. */
@RunWith(RobolectricTestRunner.class)
public class LiveSectionsTest {

	/**
	 * Stream URL served by the local backend; the playback assertions pass it to
	 * SoundManager.isPlaying to check which stream plays.
	 */
	private static final String RADIO = "http://127.0.0.1:8765/media/radio.mp3";
	/**
	 * Set by start and replaced on each call, so a test that calls start again works only on the
	 * newest activity.
	 */
	private ActivityController<HomeRootActivity> mController;
	private HomeRootActivity mActivity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		localTime(12);
	}

	@After
	public void tearDown() {
		// SoundManager is a singleton that outlives the activity, so a stream left playing would
		// carry into the next test's isPlaying checks.
		SoundManager.instance().stop();
		// Passing null drops the zone set by localTime and returns to the platform default zone.
		TimeZone.setDefault(null);
		// offDescriptionImagesKeepEarlierLinksAndAsciiDigits switches to Arabic, so the locale is
		// set back here for the tests that follow.
		Locale.setDefault(Locale.US);
	}

	/** Makes the local time of day hour:30 by choosing the default time zone. */
	private static void localTime(int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Minutes the zone must add to UTC. For UTC 10:15 and hour 12, off = 750 - 615 = 135, so
		// the zone is UTC+2:15 and the clock reads 12:30; the seconds stay as they are.
		int off = hour * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE);
		// Wraps the offset into [-720, 720) so the zone stays within half a day. Adding 1440 first
		// keeps the operand of % non-negative, since Java's % keeps the sign. For hour 23 at UTC
		// 00:10, off = 1400 becomes (1400 + 2160) % 1440 - 720 = -40, which is 23:30 on the
		// previous day.
		off = (off + 1440 + 720) % 1440 - 720;
		// The offset is kept in minutes, but SimpleTimeZone takes milliseconds.
		TimeZone.setDefault(new SimpleTimeZone(off * 60000, "test"));
	}

	private void start(String sectionId) throws Exception {
		// setup() takes the activity through create, start, resume and visible; the sectionId
		// extra picks the section the root shows.
		mController = Robolectric.buildActivity(HomeRootActivity.class, new Intent().putExtra("sectionId", sectionId)).setup();
		mActivity = mController.get();
		// TestSupport.runFor gets 1500 ms so the section can load before any view is read.
		TestSupport.runFor(1500);
	}

	private <T extends View> T view(int id) {
		// Unchecked cast: T is inferred from the caller's assignment, so a wrong view class fails
		// with ClassCastException at the caller.
		return (T) mActivity.findViewById(id);
	}

	private static void idle(long ms) {
		// Moves the paused main looper's clock forward by ms and runs each task that falls due;
		// this is how the tests wait for posted timers without real sleeps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets 30 s pass, the time between two fetches of the last tracks, while the backend is down. */
	private static void pollWithBackendDown() throws Exception {
		// The backend stops before time moves, so the poll that falls due inside the 30 s cannot
		// reach it.
		BackendServer.stop();
		try {
			idle(30000);
			TestSupport.runFor(1500);
		} finally {
			BackendServer.start();
		}
	}

	/** The bars at rest all have one height. */
	private boolean equalizerRuns() {
		ViewGroup eq = view(R.id.equalizator_layout);
		// Compares each bar from index 1 with bar 0, and any difference means the bars are moving.
		// With zero or one child the loop never runs and the result is false.
		for (int i = 1; i < eq.getChildCount(); i++) {
			if (eq.getChildAt(i).getLayoutParams().height != eq.getChildAt(0).getLayoutParams().height) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void radioPlaysAndPauses() throws Exception {
		start("4");
		View play = view(R.id.live_play_button);
		play.performClick();
		// Between the click and the start of playback the button is disabled and the loading view
		// shows.
		assertFalse(play.isEnabled());
		assertEquals(View.VISIBLE, view(R.id.live_loading).getVisibility());
		// 500 ms lets the player report that the stream started.
		idle(500);
		assertTrue(SoundManager.instance().isPlaying(RADIO));
		assertTrue(play.isSelected() && play.isEnabled());
		assertEquals(View.INVISIBLE, view(R.id.live_loading).getVisibility());
		assertTrue(((SCProgressCircle) view(R.id.live_progress)).isSpinning());
		assertTrue(equalizerRuns());
		// A second click on the same button pauses, and the spinner and the equalizer must stop
		// with it.
		play.performClick();
		idle(500);
		assertFalse(SoundManager.instance().isPlaying());
		assertFalse(play.isSelected() || ((SCProgressCircle) view(R.id.live_progress)).isSpinning() || equalizerRuns());
	}

	@Test
	public void radioShowsOffDescriptionOutsideSchedule() throws Exception {
		start("4");
		assertEquals(View.VISIBLE, view(R.id.live_on_content).getVisibility());
		WebView description = view(R.id.live_content);
		// At 12:30 the station is on air, so the on-air content shows and the off-air WebView
		// stays hidden, though its HTML is already loaded.
		assertEquals(View.INVISIBLE, description.getVisibility());
		// The HTML description's image is fetched and faded in.
		String md5 = CryptoHelper.toMD5("http://127.0.0.1:8765/images/song1.png");
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<img src=\"" + md5 + "\" id=\"" + md5 + "\""));
		assertTrue(shadowOf(description).getLastLoadedUrl().startsWith("javascript:fadeIn('" + md5 + "', 'file://"));
		view(R.id.live_play_button).performClick();
		idle(500);
		// Checked every minute: off air at 23:30, the player pauses.
		localTime(23);
		// 61 s covers one full run of the minute check after the clock moved to 23:30.
		idle(61000);
		assertEquals(View.INVISIBLE, view(R.id.live_on_content).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.live_title_text).getVisibility());
		assertEquals(View.VISIBLE, description.getVisibility());
		ImageView off = view(R.id.live_off_image);
		assertTrue(off.getVisibility() == View.VISIBLE && off.getDrawable() != null);
		assertFalse(SoundManager.instance().isPlaying());
	}

	@Test
	public void offDescriptionImagesKeepEarlierLinksAndAsciiDigits() throws Exception {
		start("4");
		String image = "http://127.0.0.1:8765/images/song2.png", md5 = CryptoHelper.toMD5(image);
		// An Arabic locale can format numbers with non-ASCII digits, yet the fadeIn call must
		// still end with the ASCII ", 500, -1);".
		Locale.setDefault(new Locale("ar"));
		// The radio and the video fragments both build an off-air description, so each is checked
		// in turn, with its own WebView id taken from descriptions at the same index.
		Fragment[] lives = { new LiveRadioNewClassic("4"), new LiveVideoNewClassic("5") };
		int[] descriptions = { R.id.live_content, R.id.liveDescription };
		for (int i = 0; i < lives.length; i++) {
			// The link and the image share one URL: only the img src may be rewritten to the MD5,
			// and the href must keep the URL.
			lives[i].getArguments().putString("liveOffDescription", "<a href=\"" + image + "\">Cover</a><img src=\"" + image + "\"/>");
			lives[i].getArguments().putBoolean("liveOffDescriptionEnabled", true);
			// Replacing the fragment in the root's content container loads it in place of the
			// section already shown.
			mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.swipe_content, lives[i]).commit();
			TestSupport.runFor(1500);
			WebView description = view(descriptions[i]);
			String html = shadowOf(description).getLastLoadDataWithBaseURL().data;
			assertTrue(html.contains("<a href=\"" + image + "\">") && html.contains("<img src=\"" + md5 + "\" id=\"" + md5 + "\""));
			assertTrue(shadowOf(description).getLastLoadedUrl().endsWith(", 500, -1);"));
		}
	}

	/** A screen under 530 dp high at twice the density. */
	@Test
	@Config(qualifiers = "w360dp-h480dp-xhdpi")
	public void smallScreensGetTheSmallSizesInPixels() throws Exception {
		// Each start builds a fresh activity on section 4, 5 and then 6. The expected sizes are
		// read from resources, so they follow the configured density.
		start("4");
		assertEquals(mActivity.getResources().getDimensionPixelOffset(R.dimen.radio_progress_width_small), view(R.id.live_progress).getLayoutParams().height);
		start("5");
		assertEquals(mActivity.getResources().getDimensionPixelOffset(R.dimen.progressCircleWrap), view(R.id.progressCircle).getLayoutParams().width);
		start("6");
		int small = mActivity.getResources().getDimensionPixelSize(R.dimen.livepplus_new_classic_low_scale_cover_height);
		assertEquals(mActivity.getResources().getDimensionPixelOffset(R.dimen.radio_new_classic_covers_width_small_screen), view(R.id.song_images_pager).getLayoutParams().height);
		// The first pager child is a cell, and both its spinner and its cover take the low-scale
		// cover height.
		View cell = ((ViewGroup) view(R.id.song_images_pager)).getChildAt(0);
		assertEquals(small, cell.findViewById(R.id.liveplus_player_spinner).getLayoutParams().height);
		assertEquals(small, cell.findViewById(R.id.player_coverflow_cover_image).getLayoutParams().width);
	}

	@Test
	public void videoPlayButtonOpensStream() throws Exception {
		start("5");
		WebView description = view(R.id.liveDescription);
		// The description arrives HTML-escaped, so the ampersand is checked as &amp;.
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("News &amp; films"));
		view(R.id.centerPlayButton).performClick();
		// The click only queues an intent; building the player from that intent checks that it
		// carries the stream URL.
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		// The player puts its VideoView as the first child of the content frame.
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:8765/media/live.mp4", shadowOf(video).getVideoURIString());
		// START means the player asked the video to start, not only that it set the source.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void livePlusShowsLastTracks() throws Exception {
		start("6");
		ViewPager pager = view(R.id.song_images_pager);
		// Three tracks at most, the jingle without author left out; the newest is selected.
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the last of the three pages.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Blue Trio", ((TextView) view(R.id.liveplus_newcl_author)).getText().toString());
		assertEquals("Fourth Song", ((TextView) view(R.id.liveplus_newcl_title)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.liveplus_newcl_purchase).getVisibility());
		AudioManager audio = (AudioManager) mActivity.getSystemService(android.content.Context.AUDIO_SERVICE);
		// The volume bar must mirror the music stream volume, so the volume is set to a known 4
		// first.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		pager.setCurrentItem(1);
		assertEquals("Second Song", ((TextView) view(R.id.liveplus_newcl_title)).getText().toString());
		// The purchase button hides for this track.
		assertEquals(View.GONE, view(R.id.liveplus_newcl_purchase).getVisibility());
		SeekBar volume = view(R.id.stream_volume_bar);
		assertEquals(4, volume.getProgress());
		// Moving the bar writes straight through to the music stream volume.
		volume.setProgress(7);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		view(R.id.liveplus_newcl_share).performClick();
		assertEquals(SharingManagerActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		// Fetched again 30 s later: without an answer the live title shows and the buttons hide.
		pollWithBackendDown();
		assertEquals("Obvizo Radio+", ((TextView) view(R.id.liveplus_newcl_author)).getText().toString());
		assertEquals(View.INVISIBLE, view(R.id.liveplus_newcl_share).getVisibility());
		assertEquals(1, pager.getAdapter().getCount());

		// Stopped while a fetch runs: its answer shows, and no fetch follows.
		idle(30000);
		// Stopping just after the 30 s tick catches the fetch that tick started while it is still
		// running; runFor then lets its answer arrive.
		mController.pause().stop();
		TestSupport.runFor(1500);
		String shown = ((TextView) view(R.id.liveplus_newcl_author)).getText().toString();
		// The answer replaced the fallback title, so the fetch finished after the stop.
		assertFalse(shown.equals("Obvizo Radio+"));
		pollWithBackendDown();
		// Another 30 s with the backend down leaves the text unchanged, which shows no poll ran
		// after the stop; a failed poll would have brought back the fallback title.
		assertEquals(shown, ((TextView) view(R.id.liveplus_newcl_author)).getText().toString());
	}

	private String marker() {
		// Name of the live whose player is marked as playing, kept in shared preferences; an empty
		// string means none.
		return mActivity.getSharedPreferences("GB_CURRENT_PLAYER_PLAYING", 0).getString(CommonConstants.CURRENT_PLAYING_SHARED_PREFERENCES, "");
	}

	/** Clicks the current song's play button, the one visible in the pager. */
	private void clickPlay() {
		ViewGroup pager = view(R.id.song_images_pager);
		// The pager also keeps neighbouring pages as children, so only a visible button is
		// clicked; if several were visible, each would be clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View play = ((LivePlusNewClassicCell) pager.getChildAt(i)).getPlayButton();
			if (play.getVisibility() == View.VISIBLE) {
				play.performClick();
			}
		}
		// Lets the start or pause settle before the caller checks it.
		idle(500);
	}

	@Test
	public void livePlusPlaysAndMarksOnlyPluginLive() throws Exception {
		start("6");
		clickPlay();
		assertTrue(SoundManager.instance().isPlaying(RADIO));
		// The section built from the menu plays without writing the marker.
		assertEquals("", marker());
		clickPlay();
		assertFalse(SoundManager.instance().isPlaying());

		// These properties configure a live fragment built outside the menu, and paramsFilename
		// names what goes into the marker while it plays.
		Properties params = new Properties();
		params.setProperty("streamUrl", RADIO);
		params.setProperty("contentUrl", "http://127.0.0.1:8765/apiv3/getLastItems/6");
		params.setProperty("paramsFilename", "radio6.properties");
		mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.swipe_content, new LivePlusRadioNewClassic("6", params)).commit();
		TestSupport.runFor(1500);
		assertEquals("Blue Trio", ((TextView) view(R.id.liveplus_newcl_author)).getText().toString());
		clickPlay();
		assertTrue(SoundManager.instance().isPlaying(RADIO));
		assertEquals("radio6.properties", marker());
		clickPlay();
		// Pausing clears the marker again.
		assertEquals("", marker());
	}
}
