/*
 * Tests for the downloads section and the detail screens that feed it. Each test opens the home
 * activity on section "3" and reaches media detail screens through the link handler of the page's
 * WebView. It starts downloads there, then opens the downloads list from the side menu to check
 * its rows and the screens they open. The download manager and SoundManager singletons, and the
 * BackendServer media-part delay, persist between tests. setUp empties the downloads and tearDown
 * restores the delay. runFor and idleMainLooper let transfers and UI updates land before each
 * check.
 */
package com.obvizo.v2.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.media.SoundManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import backend.BackendServer;
import java.util.concurrent.TimeUnit;

/** The downloads section, the download from the detail screens, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsListClassicTest {

	/**
	 * Home screen shared by the helpers: its WebView gives links to detail screens, and its menu
	 * and list host the downloads section.
	 */
	private HomeRootActivity mHome;

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		// The manager is a singleton that outlives a test's app data.
		for (GBItem item : GBDownloadManager.instance().getMediasDownloaded().keySet())
			GBDownloadManager.instance().deleteItemFromDownloadsDirectory(item);
		mHome = Robolectric.buildActivity(HomeRootActivity.class, new Intent().putExtra("sectionId", "3")).setup().get();
		TestSupport.runFor(800);
	}

	/** Follows the scratch page's link to a media item and opens the detail screen it starts. */
	private Activity openDetail(String itemId) throws Exception {
		WebView web = (WebView) mHome.findViewById(R.id.main_view);
		// Calls the WebView client directly with an item link, as a tapped link would. The app
		// resolves item itemId of section 2 and starts its detail screen; runFor waits for that.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "obvizo://item?sectionId=2&itemId=" + itemId);
		TestSupport.runFor(600);
		// Robolectric only records started activities: getNextStartedActivity takes the intent,
		// and open builds it.
		return open(shadowOf(mHome).getNextStartedActivity());
	}

	private static Activity open(Intent intent) throws Exception {
		// Builds whatever activity class the intent names, with that same intent, so the test runs
		// the screen the app chose.
		return (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private static String text(Object in, int id) {
		// Accepts either an activity or a view as the root to search.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Taps the menu entry of the downloads section and lays its list out. */
	private ListView openDownloads() {
		ExpandableListView menu = (ExpandableListView) mHome.findViewById(R.id.swipe_panel_units);
		// Clicks the menu's entry at position 1, which these tests use as the downloads section.
		// The 100 ms idle lets the list lay out before it is returned.
		menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return (ListView) mHome.findViewById(R.id.listview);
	}

	@After
	public void tearDown() {
		// Puts back the 50 ms delay, since one test slows the server to 1000 ms.
		BackendServer.setMediaPartDelay(50);
	}

	@Test
	public void downloadedItemsAreListedAndOpenTheirDetail() throws Exception {
		Activity podcast = openDetail("p1");
		assertEquals("Podcast One", text(podcast, R.id.detail_title));
		podcast.findViewById(R.id.detail_download).performClick();
		Activity video = openDetail("v1");
		assertTrue(video instanceof VideoDetailToolbarUpActivity);
		// Both downloads are started before any waiting, then 1200 ms of run time and 600 ms of
		// main-loop time let both labels reach "Downloaded".
		video.findViewById(R.id.detail_download).performClick();
		TestSupport.runFor(1200);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals("Downloaded", text(podcast, R.id.detail_progress));
		assertEquals("Downloaded", text(video, R.id.detail_progress));

		ListView list = openDownloads();
		assertEquals(View.GONE, mHome.findViewById(R.id.simple_navbar_ad).getVisibility());
		// getChildCount counts the rows laid out, here one for each of the two downloads.
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Podcast One", text(row, R.id.article_title_description));
		assertEquals("Jun 1, 2001", text(row, R.id.article_subtitle_description));
		// the first row covers the empty-state text
		int[] rowAt = new int[2], emptyAt = new int[2];
		row.getLocationInWindow(rowAt);
		View empty = mHome.findViewById(R.id.sectiontitle);
		empty.getLocationInWindow(emptyAt);
		assertTrue(rowAt[1] <= emptyAt[1] && rowAt[1] + row.getHeight() >= emptyAt[1] + empty.getHeight());
		// getCreatedFromResId tells which resource the overlay drawable came from; the podcast row
		// shows the sound overlay.
		assertEquals(R.drawable.cell_overlay_sound, shadowOf(((ImageView) row.findViewById(R.id.article_icon_overlay_logo_left)).getDrawable()).getCreatedFromResId());
		assertEquals("Video One", text(list.getChildAt(1), R.id.article_title_description));

		// Each row opens its detail with the one-item list; the downloaded media play from the file.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(mHome).getNextStartedActivity();
		assertEquals(VideoDetailToolbarUpActivity.class.getName(), intent.getComponent().getClassName());
		// The intent carries "2", the section of the link the video was opened from.
		assertEquals("2", intent.getStringExtra("sectionIndex"));
		video = open(intent);
		video.findViewById(R.id.detail_play).performClick();
		String videoPath = shadowOf(video).getNextStartedActivity().getStringExtra("player_url");
		// The player gets a path under downloads/ instead of the stream URL. The file there holds
		// 32 × 1024 = 32768 bytes.
		assertTrue(new File(videoPath).length() == 32 * 1024 && videoPath.endsWith("/downloads/v1"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		intent = shadowOf(mHome).getNextStartedActivity();
		assertEquals(SoundPodcastDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The detail gets a list with just the tapped item, not the whole downloads list.
		assertEquals(1, intent.getParcelableArrayListExtra("items").size());
		podcast = open(intent);
		View play = podcast.findViewById(R.id.btn_newSoundPlayer_Play);
		play.performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(SoundManager.instance().isPlaying() && play.isSelected());
		// The sound plays from the downloaded file, not from the stream URL.
		assertTrue(SoundManager.instance().getDataSource().endsWith("/downloads/p1"));
		play.performClick();
		assertFalse(SoundManager.instance().isPlaying() || play.isSelected());
	}

	@Test
	public void queuedDownloadsShowProgressAndOneCanBeCancelled() throws Exception {
		// At 1000 ms per media part, both downloads stay in progress while the list is checked.
		BackendServer.setMediaPartDelay(1000);
		Activity video = openDetail("v1");
		Activity podcast = openDetail("p1");
		// The section is empty at first.
		assertEquals(0, openDownloads().getChildCount());
		assertEquals("No podcast has been downloaded", text(mHome, R.id.sectiontitle));
		video.findViewById(R.id.detail_download).performClick();
		podcast.findViewById(R.id.detail_download).performClick();
		// The section is opened again so that it lists the queued items, video first because it
		// was queued first.
		ListView list = openDownloads();
		View videoRow = list.getChildAt(0), podcastRow = list.getChildAt(1);
		assertEquals(View.VISIBLE, videoRow.findViewById(R.id.progress_container).getVisibility());
		assertEquals(View.VISIBLE, podcastRow.findViewById(R.id.progress_container).getVisibility());
		// Tapping a row that is still downloading asks to cancel instead of opening its detail.
		list.performItemClick(videoRow, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cancel downloading?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Going back to 50 ms lets the podcast finish within the 2500 ms that follow.
		BackendServer.setMediaPartDelay(50);
		TestSupport.runFor(2500);
		// The cancelled row hides, the finished one hides its bar.
		assertEquals(View.GONE, videoRow.getVisibility());
		assertEquals(View.INVISIBLE, podcastRow.findViewById(R.id.progress_container).getVisibility());
		// v1 came first: p1 first means v1 is gone.
		assertEquals("p1", GBDownloadManager.instance().getMediasDownloaded().keySet().iterator().next().getId());
		// Cancelling also removes any partial file of v1 from the app's files directory.
		assertFalse(new File(mHome.getFilesDir(), "downloads/v1").exists());
		// The hidden row, reused for the finished p1, shows without a bar.
		View reused = list.getAdapter().getView(1, videoRow, list);
		assertEquals(View.VISIBLE, reused.getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.progress_container).getVisibility());
	}

	@Test
	public void failedDownloadIsDroppedAndVideoTemplateFollowsTheItemsSection() throws Exception {
		// A video whose stream URL is one the test expects the download to fail on.
		GBItem bad = GBItem.fromJson(new JSONObject("{type:'video',id:'x',title:'X',streamUrl:'http://127.0.0.1:8765/none/x.mp4'}"));
		Intent intent = new Intent().putExtra("sectionIndex", "1").putExtra("items", new java.util.ArrayList<GBItem>(java.util.Arrays.asList(bad)));
		// The classic detail is built straight from extras, with no home page link involved.
		Activity detail = Robolectric.buildActivity(VideoDetailClassicActivity.class, intent).setup().get();
		detail.findViewById(R.id.detail_download).performClick();
		TestSupport.runFor(500);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertTrue(GBDownloadManager.instance().getMediasDownloaded().isEmpty());
		// A failed download is removed from the manager and the download button can be used again.
		assertTrue(detail.findViewById(R.id.detail_download).isEnabled());

		// A video kept from a section whose detail is not the toolbar-up one opens the classic detail.
		GBItem video = GBItem.fromJson(new JSONObject("{type:'video',id:'v2',title:'V',streamUrl:'http://127.0.0.1:8765/media/v2.mp4'}"));
		// Queued straight on the manager with section "1", so the detail chosen for the row
		// depends on that section.
		GBDownloadManager.instance().downloadItem(video, "1");
		TestSupport.runFor(1000);
		ListView list = openDownloads();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(VideoDetailClassicActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
	}
}
