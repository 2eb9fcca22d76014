/*
 * One test drives the player on the podcast detail screen over two sound items built from JSON,
 * each streaming from the local host. It checks the loading state, playback through the
 * SoundManager singleton, the moving equalizer, seeking and pausing. It then steps between the
 * items to check which buttons are enabled. Finally it checks that destroying the screen freezes
 * its time label while the sound keeps playing.
 */
package com.obvizo.v2.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.SoundPodcastNewPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The podcast detail's player: play, pause, seek, previous and next over the items. */
@RunWith(RobolectricTestRunner.class)
public class SoundPodcastNewPlayerTest {

	/**
	 * Base URL of the local host's media; each item streams id + ".mp3" from it.
	 */
	private static final String MEDIA = "http://127.0.0.1:8765/media/";

	private static GBItem sound(String id) throws Exception {
		// The id is also the title, so the detail title shows "a" or "b".
		return GBItem.fromJson(new JSONObject("{type:'sound',id:'" + id + "',title:'" + id + "',streamUrl:'" + MEDIA + id + ".mp3'}"));
	}

	/** True while the equalizer's bars move (at rest they all have one height). */
	private static boolean moving(ViewGroup eq) {
		// Compares every bar's height with the first one: any difference means the bars are
		// moving. With fewer than two bars the result is false.
		for (int i = 1; i < eq.getChildCount(); i++)
			if (eq.getChildAt(i).getLayoutParams().height != eq.getChildAt(0).getLayoutParams().height)
				return true;
		return false;
	}

	@Test
	public void playsPausesSeeksAndSteps() throws Exception {
		TestSupport.startHost();
		// Stops any sound a test run earlier left in the singleton.
		SoundManager.instance().stop();
		ArrayList<GBItem> items = new ArrayList<GBItem>(Arrays.asList(sound("a"), sound("b")));
		Intent intent = new Intent().putExtra("items", items).putExtra("sectionIndex", "2");
		ActivityController<SoundPodcastDetailActivity> controller = Robolectric.buildActivity(SoundPodcastDetailActivity.class, intent).setup();
		SoundPodcastDetailActivity a = controller.get();
		SoundPodcastNewPlayer player = (SoundPodcastNewPlayer) a.findViewById(R.id.detail_player);
		View play = a.findViewById(R.id.btn_newSoundPlayer_Play), loading = a.findViewById(R.id.progressBarSongStream);
		View back = a.findViewById(R.id.btn_newSoundPlayer_Rewind), next = a.findViewById(R.id.btn_newSoundPlayer_Forward);
		ViewGroup eq = (ViewGroup) a.findViewById(R.id.detail_equalizator);
		// On the first of two items, previous is disabled and next is enabled.
		assertTrue(!back.isEnabled() && next.isEnabled());

		play.performClick();
		// The click only starts loading: the spinner shows and play is disabled until the stream
		// is ready.
		assertTrue(loading.getVisibility() == View.VISIBLE && !play.isEnabled());
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertTrue(SoundManager.instance().isPlaying(MEDIA + "a.mp3") && play.isSelected() && play.isEnabled() && moving(eq));
		assertEquals(View.INVISIBLE, loading.getVisibility());

		SeekBar seek = (SeekBar) a.findViewById(R.id.newSoundPodcast_player_seekbar);
		seek.setProgress(50);
		// setProgress alone does not seek; onStopTrackingTouch does, as when the thumb is
		// released. The test expects progress 50 to give "1:00".
		player.onStopTrackingTouch(seek);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("1:00", ((TextView) a.findViewById(R.id.player_songCurrentDurationLabel)).getText().toString());

		play.performClick();
		assertFalse(SoundManager.instance().isPlaying() || play.isSelected() || moving(eq));

		// Next shows the second item, not loaded yet; previous comes back to the first, not loaded any more.
		next.performClick();
		assertEquals("b", ((TextView) a.findViewById(R.id.detail_title)).getText().toString());
		// On the last item, next is disabled, and so is the seek bar, because b is not loaded yet.
		assertFalse(!back.isEnabled() || next.isEnabled() || seek.isEnabled());
		play.performClick();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertTrue(SoundManager.instance().isPlaying(MEDIA + "b.mp3") && play.isSelected());
		back.performClick();
		assertEquals("a", ((TextView) a.findViewById(R.id.detail_title)).getText().toString());
		// Stepping back leaves a unselected, with the seek bar disabled and the equalizer at rest.
		assertFalse(play.isSelected() || seek.isEnabled() || moving(eq));

		// Closed while b plays, the screen's player stops updating.
		next.performClick();
		// Back on b, a second of main-loop time runs, so the current-time label has been updating
		// before the screen closes.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		TextView current = (TextView) a.findViewById(R.id.player_songCurrentDurationLabel);
		controller.pause().stop().destroy();
		// The label text is taken just after destroy. Two more seconds later it is unchanged,
		// although b still plays.
		String shown = current.getText().toString();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertTrue(SoundManager.instance().isPlaying(MEDIA + "b.mp3"));
		assertEquals(shown, current.getText().toString());
	}
}
