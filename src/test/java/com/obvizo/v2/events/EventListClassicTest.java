/*
 * Tests the first events list, opened from home section "1". openEvents, also used by
 * EventDetailTest, polls until both pages of events have arrived. One test checks the order of
 * events, the row content, the hidden load-more indicator at the end, and the intent a tap starts.
 * The other pulls to refresh against a backend set as deactivated and expects GoneFishingAdapter.
 * It expects the events adapter back after a pull made once the backend is active again.
 */
package com.obvizo.v2.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EventListClassicTest {

	private HomeRootActivity mActivity;
	private EventListClassic mList;

	/** The events section's first category, as the user opens it, once both pages are in. */
	static EventListClassic openEvents(HomeRootActivity activity) throws InterruptedException {
		EventListClassic list = null;
		// Polls up to 50 times, 200 ms each (about 10 s), until the fragment exists and holds at
		// least 5 events. It returns what was found last, which may be null or short.
		for (int i = 0; i < 50 && (list == null || list.getmListItems().size() < 5); i++) {
			TestSupport.runFor(200);
			list = (EventListClassic) activity.getSupportFragmentManager().findFragmentById(R.id.swipe_content)
					.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.navbar_pager + ":0");
		}
		return list;
	}

	/** The pull layout holds the refresh header, the list and the load-more indicator. */
	static ViewGroup pullLayout(EventListClassic list) {
		// The helpers read its children by index: 0 is the header, 1 the list, 2 the load-more
		// indicator.
		return (ViewGroup) list.getView().findViewById(R.id.pull_to_refresh);
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		mActivity = Robolectric.buildActivity(HomeRootActivity.class, new Intent().putExtra("sectionId", "1")).setup().get();
		mList = openEvents(mActivity);
	}

	@After
	public void tearDown() {
		// BackendServer is static, so the deactivated flag is cleared in case the test stopped
		// between its two pulls.
		BackendServer.setDeactivated(false);
	}

	private void assertShown() {
		List<String> titles = new ArrayList<String>();
		for (GBEvent e : mList.getmListItems())
			titles.add(e.getTitle());
		// both pages, past events dropped, by date
		assertEquals(Arrays.asList("Year-round Expo", "Winter Market", "Spring Run", "Summer Concert", "Christmas Gala"), titles);
	}

	@Test
	public void showsRunningAndComingEventsInOrderOverBothPagesAndOpensTheTappedOne() {
		assertShown();
		ListView list = (ListView) pullLayout(mList).getChildAt(1);
		// Row 2 shows Winter Market, the second event in the expected order.
		View row = list.getChildAt(2);
		assertEquals("Winter Market", ((TextView) row.findViewById(R.id.adapters_event_title)).getText().toString());
		assertEquals("4 Market Street, Lille", ((TextView) row.findViewById(R.id.adapters_event_address)).getText().toString());
		// at the end, with no further page: no load-more
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The last position is visible, so the list has reached its end.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		assertEquals(View.GONE, pullLayout(mList).getChildAt(2).getVisibility());
		// the load-more indicator hides the rows under it with the list's background
		assertEquals(0xFFFFFFFF, ((ColorDrawable) pullLayout(mList).getChildAt(2).getBackground()).getColor());

		list.performItemClick(row, 2, 2);
		Intent i = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), i.getComponent().getClassName());
		// selectedItem is 1, Winter Market's index among the five events, although its row is at
		// list position 2.
		assertEquals(1, i.getIntExtra("selectedItem", -1));
		// All five events go to the detail, so it can page through them.
		assertEquals(5, i.getParcelableArrayListExtra("items").size());
		// The detail opens with the push_right_in enter animation.
		assertEquals(R.anim.push_right_in, shadowOf(mActivity).getPendingTransitionEnterAnimationResourceId());
	}

	/** A pull down from the list's top, released past the refresh height. */
	private ListView pull() throws InterruptedException {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// A press at y 10, moves to 60 and 400, then a release at 400, all at x 100: a pull of 390
		// px, sent straight into the pull layout.
		float[] ys = { 10, 60, 400, 400 };
		for (int k = 0; k < actions.length; k++)
			pullLayout(mList).dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[k], 100, ys[k], 0));
		// Leaves time for the refresh request, then a second for the header to slide back.
		TestSupport.runFor(1500);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ListView list = (ListView) pullLayout(mList).getChildAt(1);
		assertEquals(0f, list.getTranslationY(), 0f); // refresh header hidden
		return list;
	}

	@Test
	public void deactivatedAppGoesFishingUntilARefreshSucceeds() throws Exception {
		BackendServer.setDeactivated(true);
		// With the backend deactivated, a refresh swaps the list to the "gone fishing" adapter.
		assertTrue(pull().getAdapter() instanceof GoneFishingAdapter);
		BackendServer.setDeactivated(false);
		// Once the backend is active again, a second pull brings back the events adapter with the
		// same five events.
		assertTrue(pull().getAdapter() instanceof EventsListClassicAdapter);
		assertShown();
	}
}
