/*
 * Shows the backend's photos of section "8" in a bare activity's ListView through
 * PhotoListInstagramAdapter. The tests check each row, its toolbar of favorite (index 0), share
 * (1) and comment (2) buttons, the buttons' state drawables and the comments screen. setUp clears
 * the DataManager singleton, fetches the items through a fresh instance and builds the list.
 * showList can run again after another clear to act as a restart of the app. Favorites are checked
 * through DataManager, and stat reports through the hits the backend records.
 */
package com.obvizo.v2.photos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.*;
import com.obvizo.v2.adapters.PhotoListInstagramAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.*;

import backend.BackendServer;

/** Rows of the backend's photos: the cell, its toolbar, favorites, share and comments. */
@RunWith(RobolectricTestRunner.class)
public class PhotoListInstagramNewCellTest {

	private Activity mActivity;
	private ListView mList;
	/**
	 * Filled once in setUp and shared by the adapter and the assertions, so a rebuilt list shows
	 * the same photos.
	 */
	private final List<GBPhoto> mPhotos = new ArrayList<GBPhoto>();

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		// under a finger (touch mode) the list selects no row: a selected row would select its buttons
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		restartDataManager();
		// Reads page 0 of section 8 as JSON through DataManager; each item must convert to a
		// GBPhoto, or the cast fails.
		JSONArray items = new JSONObject(DataManager.instance().getData(BackendServer.BASE + "/apiv3/getItems/8/0")).getJSONArray("items");
		for (int i = 0; i < items.length(); i++)
			mPhotos.add((GBPhoto) GBItem.fromJson(items.getJSONObject(i)));
		showList();
	}

	/** A new DataManager, as after a restart of the app. */
	private static void restartDataManager() throws Exception {
		// Clearing the private static field makes the next DataManager.instance() build a new
		// instance, so only what was stored persistently survives.
		java.lang.reflect.Field f = DataManager.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private void showList() throws Exception {
		// Only create() runs here, so the list can be set as content before the activity starts
		// and lays it out.
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create();
		mActivity = c.get();
		mList = new ListView(mActivity);
		mList.setAdapter(new PhotoListInstagramAdapter(mActivity, "8", mPhotos));
		mActivity.setContentView(mList);
		// After visible the window lays out the list, and rows exist as children only from then
		// on.
		c.start().resume().visible();
		TestSupport.runFor(1000);
	}

	private View row(int i, int id) {
		// i counts the visible child rows, which equal adapter positions while the list sits at
		// its top.
		return mList.getChildAt(i).findViewById(id);
	}

	private View button(int row, int index) {
		return ((ViewGroup) row(row, R.id.photolistnewcell_toolbar)).getChildAt(index).findViewById(R.id.myitem);
	}

	@Test
	public void rowsShowPhotosAndOneToolbarOpensOnTap() {
		ImageView icon0 = (ImageView) row(0, R.id.photolistnewcell_icon);
		// The icon is laid out square.
		assertEquals(icon0.getWidth(), icon0.getHeight());
		assertNotNull(((BitmapDrawable) icon0.getDrawable()).getBitmap());
		assertEquals("Sun", ((TextView) row(0, R.id.photolistnewcell_title)).getText().toString());
		// The second photo has no title, and its title view is removed from the layout instead of
		// being left blank.
		assertEquals(View.GONE, row(1, R.id.photolistnewcell_title).getVisibility());
		assertEquals(mPhotos.get(0).getAgoString(), ((TextView) row(0, R.id.photolistnewcell_date)).getText().toString());
		assertEquals(View.INVISIBLE, row(0, R.id.photolistnewcell_toolbar).getVisibility());

		icon0.performClick();
		assertEquals(View.VISIBLE, row(0, R.id.photolistnewcell_toolbar).getVisibility());
		// The open toolbar darkens its photo with a translucent black SRC_ATOP filter.
		ColorFilter dark = new PorterDuffColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
		assertEquals(dark, icon0.getColorFilter());
		// Opening another row's toolbar closes the first one and clears its filter, so at most one
		// toolbar is open.
		row(1, R.id.photolistnewcell_icon).performClick();
		assertEquals(View.INVISIBLE, row(0, R.id.photolistnewcell_toolbar).getVisibility());
		assertNotEquals(dark, icon0.getColorFilter());
		assertEquals(View.VISIBLE, row(1, R.id.photolistnewcell_toolbar).getVisibility());
		// Tapping an open row's photo again closes its toolbar.
		row(1, R.id.photolistnewcell_icon).performClick();
		assertEquals(View.INVISIBLE, row(1, R.id.photolistnewcell_toolbar).getVisibility());
	}

	@Test
	public void favoriteIsKeptOverARestartAndShareOpensTheSharing() throws Exception {
		GBPhoto sun = mPhotos.get(0);
		// Favoriting selects the button at once and reports a stat hit for the item within the
		// following second.
		button(0, 0).performClick();
		assertTrue(button(0, 0).isSelected());
		TestSupport.runFor(1000);
		assertTrue(BackendServer.getStatHits().toString().contains("itemId=ph1"));

		// After a restart the favorite is read back from storage, and only the first row stays
		// selected.
		restartDataManager();
		showList();
		assertTrue(button(0, 0).isSelected());
		assertFalse(button(1, 0).isSelected());
		int hits = BackendServer.getStatHits().size();
		// Removing a favorite clears it both in DataManager and on the button, and sends no stat
		// hit.
		button(0, 0).performClick();
		assertFalse(DataManager.instance().isFavorite(sun) || button(0, 0).isSelected());
		TestSupport.runFor(200);
		assertEquals(hits, BackendServer.getStatHits().size());

		button(0, 1).performClick();
		Intent share = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(SharingManagerActivity.class.getName(), share.getComponent().getClassName());
		// The sharing screen receives the photo's text and its URL as separate extras.
		assertEquals("Sunrise over the bay " + sun.getUrl(), share.getStringExtra("text") + " " + share.getStringExtra("link"));
	}

	@Test
	public void toolbarItemsShowTheirStates() {
		ImageButton fav = (ImageButton) button(0, 0), comment = (ImageButton) button(0, 2);
		// ovals returns each background oval's colour; an unselected favorite and a comment button
		// start with different colours.
		assertEquals("44000000 99000000", ovals(fav, comment));
		Drawable favOff = fav.getDrawable().getCurrent();
		fav.setSelected(true);
		comment.setSelected(true);
		assertEquals("99000000 99000000", ovals(fav, comment));
		Drawable favOn = fav.getDrawable().getCurrent(), commentOn = comment.getDrawable().getCurrent();
		assertNotSame(favOff, favOn);
		// Pressing changes the favorite's image but not the selected comment button's image.
		fav.setPressed(true);
		comment.setPressed(true);
		assertNotSame(favOn, fav.getDrawable().getCurrent());
		assertSame(commentOn, comment.getDrawable().getCurrent());
		fav.setPressed(false);
		// Once disabled, both buttons take the same background as the unselected favorite,
		// whatever their selection.
		fav.setEnabled(false);
		comment.setEnabled(false);
		assertEquals("44000000 44000000", ovals(fav, comment));
		assertNotSame(favOn, fav.getDrawable().getCurrent());
	}

	private static String ovals(View... buttons) {
		// Integer.toHexString drops leading zeros, so the expected strings use its unpadded form;
		// the leading space of the first entry is trimmed.
		String s = "";
		for (View b : buttons)
			s += " " + Integer.toHexString(((ShapeDrawable) b.getBackground().getCurrent()).getPaint().getColor());
		return s.trim();
	}

	@Test
	public void commentOpensThePhotosCommentsWhichTakeANewOne() throws Exception {
		button(0, 2).performClick();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), intent.getComponent().getClassName());
		Activity comments = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		TestSupport.runFor(1000);
		assertEquals("Sun", ((TextView) comments.findViewById(R.id.comments_title)).getText().toString());
		String shown = comments(comments);
		// Each loaded comment shows its author and time, followed by its text.
		assertTrue(shown, shown.contains("Ann - 2001-08-01 10:00:00") && shown.contains("Lovely colours"));

		// a blank input posts nothing
		((EditText) comments.findViewById(R.id.comments_input)).setText("  ");
		comments.findViewById(R.id.comments_send).performClick();
		TestSupport.runFor(1000);
		assertEquals(shown, comments(comments));

		// The text is unique, so a post that the backend kept from an earlier run cannot satisfy
		// the check.
		String mine = "Posted at " + System.nanoTime();
		((EditText) comments.findViewById(R.id.comments_input)).setText(mine);
		comments.findViewById(R.id.comments_send).performClick();
		TestSupport.runFor(1000);
		assertTrue(comments(comments).contains(mine));
		// the next load of the list has it too
		comments = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		TestSupport.runFor(1000);
		assertTrue(comments(comments).contains(mine));
	}

	private static String comments(Activity a) {
		ListAdapter adapter = ((ListView) a.findViewById(R.id.comments_list)).getAdapter();
		StringBuilder b = new StringBuilder();
		// A list with no adapter yet reads as empty.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			b.append(adapter.getItem(i));
		return b.toString();
	}
}
