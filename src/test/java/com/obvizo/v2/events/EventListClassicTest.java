package com.obvizo.v2.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.adapters.EventsListClassicAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.fragments.events.EventListClassic;
import com.obvizo.v2.models.GBEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EventListClassicTest {

	static final List<String> SHOWN = Arrays.asList("Year-round Expo", "Winter Market", "Spring Run", "Summer Concert", "Christmas Gala");

	private HomeRootActivity mActivity;
	private EventListClassic mList;

	/** The events section's first category, loaded as the user opens it. */
	static EventListClassic openEvents(HomeRootActivity activity) throws InterruptedException {
		TestSupport.runFor(2000);
		Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.swipe_content);
		return (EventListClassic) pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.navbar_pager + ":0");
	}

	static ListView listView(EventListClassic list) {
		ViewGroup pull = (ViewGroup) list.getView().findViewById(R.id.pull_to_refresh);
		for (int i = 0; i < pull.getChildCount(); i++)
			if (pull.getChildAt(i) instanceof ListView)
				return (ListView) pull.getChildAt(i);
		return null;
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		mActivity = Robolectric.buildActivity(HomeRootActivity.class, new Intent().putExtra("sectionId", "1")).setup().get();
		mList = openEvents(mActivity);
	}

	@After
	public void tearDown() {
		BackendServer.setDeactivated(false);
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (GBEvent e : mList.getmListItems())
			titles.add(e.getTitle());
		return titles;
	}

	@Test
	public void showsRunningAndComingEventsInOrderOverBothPagesAndOpensTheTappedOne() {
		assertEquals(SHOWN, titles());
		ListView list = listView(mList);
		View row = list.getChildAt(2);
		assertEquals("Winter Market", ((TextView) row.findViewById(R.id.adapters_event_title)).getText().toString());
		assertEquals("4 Market Street, Lille", ((TextView) row.findViewById(R.id.adapters_event_address)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.adapters_event_dates)).getText().toString().contains("2099"));
		// no further page: the load-more indicator stays hidden
		assertEquals(View.GONE, loadingVisibility());

		list.performItemClick(row, 2, 2);
		ShadowActivity sa = shadowOf(mActivity);
		Intent i = sa.getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("selectedItem", -1));
		assertEquals(5, i.getParcelableArrayListExtra("items").size());
		assertEquals("1", i.getStringExtra("sectionIndex"));
		assertEquals(R.anim.push_right_in, sa.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.push_left_out, sa.getPendingTransitionExitAnimationResourceId());
	}

	private int loadingVisibility() {
		ViewGroup pull = (ViewGroup) mList.getView().findViewById(R.id.pull_to_refresh);
		String loading = mActivity.getString(R.string.pull_to_refresh_loading);
		for (int i = 0; i < pull.getChildCount(); i++)
			if (pull.getChildAt(i) instanceof TextView && loading.equals(((TextView) pull.getChildAt(i)).getText().toString()))
				return pull.getChildAt(i).getVisibility();
		return -1;
	}

	/** A pull down from the list's top, released past the refresh height. */
	private void pull() throws InterruptedException {
		View layout = mList.getView().findViewById(R.id.pull_to_refresh);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 10, 60, 400, 400 };
		for (int k = 0; k < actions.length; k++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[k], 100, ys[k], 0));
		TestSupport.runFor(1500);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void deactivatedAppGoesFishingUntilARefreshSucceeds() throws Exception {
		BackendServer.setDeactivated(true);
		pull();
		ListView list = listView(mList);
		assertTrue(list.getAdapter() instanceof GoneFishingAdapter);
		assertEquals(0f, list.getTranslationY(), 0f);

		BackendServer.setDeactivated(false);
		pull();
		assertTrue(list.getAdapter() instanceof EventsListClassicAdapter);
		assertEquals(0f, list.getTranslationY(), 0f);
		assertEquals(SHOWN, titles());
	}
}
