package com.obvizo.v2.photos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.adapters.PhotoListInstagramAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPhoto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoListInstagramNewCellTest {

	private Activity mActivity;
	private ListView mList;
	private List<GBPhoto> mPhotos;

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		// a finger on the screen: the list then selects no row (its selected state would reach the buttons)
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		restartDataManager();
		// the backend's photo feed, as the app parses it
		JSONArray items = new JSONObject(DataManager.instance().getData(BackendServer.BASE + "/apiv3/getItems/8/0")).getJSONArray("items");
		mPhotos = new ArrayList<GBPhoto>();
		for (int i = 0; i < items.length(); i++)
			mPhotos.add((GBPhoto) GBItem.fromJson(items.getJSONObject(i)));
		showList();
	}

	/** A new DataManager on the current app, as after a restart of the app. */
	static void restartDataManager() throws Exception {
		java.lang.reflect.Field f = DataManager.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private void showList() throws Exception {
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create();
		mActivity = c.get();
		mList = new ListView(mActivity);
		mList.setAdapter(new PhotoListInstagramAdapter(mActivity, "8", mPhotos));
		mActivity.setContentView(mList);
		c.start().resume().visible();
		TestSupport.runFor(400);
	}

	private View row(int i, int id) {
		return mList.getChildAt(i).findViewById(id);
	}

	private View toolbarButton(int row, int index) {
		return ((ViewGroup) row(row, R.id.photolistnewcell_toolbar)).getChildAt(index).findViewById(R.id.myitem);
	}

	@Test
	public void rowsShowPhotosAndOneToolbarOpensOnTap() {
		ImageView icon0 = (ImageView) row(0, R.id.photolistnewcell_icon);
		assertEquals(icon0.getWidth(), icon0.getHeight());
		assertTrue(icon0.getDrawable() instanceof BitmapDrawable);
		assertEquals("Sun", ((TextView) row(0, R.id.photolistnewcell_title)).getText().toString());
		assertEquals(View.GONE, row(1, R.id.photolistnewcell_title).getVisibility());
		assertEquals(mPhotos.get(0).getAgoString(), ((TextView) row(0, R.id.photolistnewcell_date)).getText().toString());
		assertEquals(View.INVISIBLE, row(0, R.id.photolistnewcell_toolbar).getVisibility());

		icon0.performClick();
		assertEquals(View.VISIBLE, row(0, R.id.photolistnewcell_toolbar).getVisibility());
		assertNotNull(icon0.getColorFilter());
		row(1, R.id.photolistnewcell_icon).performClick();
		assertEquals(View.INVISIBLE, row(0, R.id.photolistnewcell_toolbar).getVisibility());
		assertEquals(View.VISIBLE, row(1, R.id.photolistnewcell_toolbar).getVisibility());
		row(1, R.id.photolistnewcell_icon).performClick();
		assertEquals(View.INVISIBLE, row(1, R.id.photolistnewcell_toolbar).getVisibility());
	}

	@Test
	public void toolbarFavoritesSharesAndComments() throws Exception {
		GBPhoto sun = mPhotos.get(0);
		row(0, R.id.photolistnewcell_icon).performClick();
		toolbarButton(0, 0).performClick();
		assertTrue(toolbarButton(0, 0).isSelected());
		TestSupport.runFor(300);
		assertTrue(BackendServer.getStatHits().toString().contains("itemId=ph1"));

		// kept over a restart: a new list shows the stored state
		restartDataManager();
		assertTrue(DataManager.instance().isFavorite(sun));
		showList();
		assertTrue(toolbarButton(0, 0).isSelected());
		assertFalse(toolbarButton(1, 0).isSelected());
		int hits = BackendServer.getStatHits().size();
		toolbarButton(0, 0).performClick();
		assertFalse(DataManager.instance().isFavorite(sun));
		assertFalse(toolbarButton(0, 0).isSelected());
		TestSupport.runFor(200);
		assertEquals(hits, BackendServer.getStatHits().size());

		toolbarButton(0, 1).performClick();
		Intent share = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(SharingManagerActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(sun.getContent(), share.getStringExtra("text"));
		assertEquals(sun.getUrl(), share.getStringExtra("link"));

		toolbarButton(0, 2).performClick();
		Intent comments = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(sun.getCommentsUrl(), comments.getStringExtra("commentsUrl"));
	}

	@Test
	public void toolbarItemsShowTheirStates() {
		ImageButton fav = (ImageButton) toolbarButton(0, 0), share = (ImageButton) toolbarButton(0, 2);
		assertEquals(0x44000000, oval(fav));
		assertEquals(0x99000000, oval(share));
		Drawable favOff = fav.getDrawable().getCurrent();
		fav.setSelected(true);
		share.setSelected(true);
		assertEquals(0x99000000, oval(fav));
		assertEquals(0x99000000, oval(share));
		Drawable favOn = fav.getDrawable().getCurrent(), shareOn = share.getDrawable().getCurrent();
		assertNotSame(favOff, favOn);
		fav.setPressed(true);
		share.setPressed(true);
		assertNotSame(favOn, fav.getDrawable().getCurrent());
		assertNotSame(favOff, fav.getDrawable().getCurrent());
		assertSame(shareOn, share.getDrawable().getCurrent());
		fav.setPressed(false);
		fav.setEnabled(false);
		share.setEnabled(false);
		assertEquals(0x44000000, oval(fav));
		assertEquals(0x44000000, oval(share));
		assertNotSame(favOn, fav.getDrawable().getCurrent());
	}

	private static int oval(View button) {
		return ((ShapeDrawable) button.getBackground().getCurrent()).getPaint().getColor();
	}
}
