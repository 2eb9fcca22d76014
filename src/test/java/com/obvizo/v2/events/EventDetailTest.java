/*
 * Tests the event detail screen reached by tapping the Winter Market row of the events list, using
 * the helpers of EventListClassicTest. The screen is a ViewPager of EventDetailFragment pages,
 * each of which may hold a SupportMapFragment; page and map find these by event title. The tests
 * check the page text and HTML, the website, phone and trip intents, and the map's marker and
 * camera. They also check the screen after recreation and the pages of events without coordinates.
 */
package com.obvizo.v2.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.fragments.events.EventDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

	/**
	 * The controller is kept so a test can recreate the activity; mDetail must then be fetched
	 * again.
	 */
	private ActivityController<EventDetailActivity> mController;
	private EventDetailActivity mDetail;

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, new Intent().putExtra("sectionId", "1")).setup().get();
		ListView list = (ListView) EventListClassicTest.pullLayout(EventListClassicTest.openEvents(home)).getChildAt(1);
		// List position 2 holds Winter Market, the event the detail is expected to open on.
		list.performItemClick(list.getChildAt(2), 2, 2); // Winter Market
		// Builds the detail from the intent that the tap started.
		mController = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		mDetail = mController.get();
		// Idling lets the pager create its pages and their maps.
		ShadowLooper.idleMainLooper();
	}

	/** The page of the event with that title. */
	private View page(String title) {
		// Several pages can exist at once, so the title picks one; fragments without a view are
		// skipped. Returns null when none matches.
		for (Fragment f : mDetail.getSupportFragmentManager().getFragments())
			if (f instanceof EventDetailFragment && f.getView() != null
					&& title.equals(((TextView) f.getView().findViewById(R.id.event_title)).getText().toString()))
				return f.getView();
		return null;
	}

	/** The map of the event with that title, in its page. */
	private GoogleMap map(String title) {
		// Looks in each page's child fragments for a map whose first marker has that title. A page
		// whose child list is null is skipped, and the result is null when no map matches.
		for (Fragment page : mDetail.getSupportFragmentManager().getFragments())
			if (page instanceof EventDetailFragment && page.getChildFragmentManager().getFragments() != null)
				for (Fragment f : page.getChildFragmentManager().getFragments())
					if (f instanceof SupportMapFragment && title.equals(((SupportMapFragment) f).getMap().getMarkers().get(0).getTitle()))
						return ((SupportMapFragment) f).getMap();
		return null;
	}

	/**
	 * Returns the intent the click started, or null if it started nothing.
	 */
	private Intent clicked(View v, int id) {
		v.findViewById(id).performClick();
		return shadowOf(mDetail).getNextStartedActivity();
	}

	@Test
	public void showsTheTappedEventWithItsLinksPhoneTripAndMap() throws Exception {
		// The pager opens on index 1, Winter Market's place among the events.
		assertEquals(1, ((ViewPager) mDetail.findViewById(R.id.event_detail_pager)).getCurrentItem());
		View v = page("Winter Market");
		assertEquals("4 Market Street, Lille", ((TextView) v.findViewById(R.id.event_address)).getText().toString());
		WebView description = (WebView) v.findViewById(R.id.event_description_text);
		String html = shadowOf(description).getLastLoadDataWithBaseURL().data;
		// The description is loaded as HTML with a base URL, and the "[TEXTFONT]" marker must not
		// be left in it.
		assertTrue(html.contains("Winter Market: a day out.") && !html.contains("[TEXTFONT]"));

		assertEquals("http://example.com/event4", clicked(v, R.id.event_website).getDataString());
		Intent call = clicked(v, R.id.event_phonenumber);
		// The phone number is called straight away with ACTION_CALL on a tel: URI, not just
		// dialled.
		assertEquals(Intent.ACTION_CALL + " tel:+33100000004", call.getAction() + " " + call.getDataString());

		assertEquals(View.VISIBLE, v.findViewById(R.id.event_map_title).getVisibility());
		GoogleMap map = map("Winter Market");
		assertEquals("4 Market Street, Lille", map.getMarkers().get(0).getSnippet());
		// The camera centres on the event's latitude, within 1e-4, at zoom 14.
		assertEquals(50.6292, map.getCamera().getTarget().latitude, 1e-4);
		assertEquals(14f, map.getCamera().getZoom(), 0f);
		assertNull(clicked(v, R.id.event_trip)); // no location yet
		Location here = new Location("gps");
		here.setLatitude(45.5);
		here.setLongitude(4.5);
		// A location fed through the map's listener gives the trip link its start point. saddr is
		// the user's position, 45.5,4.5, and daddr is the event's position, 50.6292,3.0573.
		map.getOnMyLocationChangeListener().onMyLocationChange(here);
		assertEquals("http://maps.google.com/maps?saddr=45.5,4.5&daddr=50.6292,3.0573", clicked(v, R.id.event_trip).getDataString());

		// description links: into the app to their screen, else to a view intent
		shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "http://example.com/event4");
		// A plain web link leaves the app as a view intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(mDetail).getNextStartedActivity().getAction());
		shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "obvizo://item?sectionId=2&itemId=p1");
		// An app link needs 1000 ms for its item to load before the podcast detail starts.
		TestSupport.runFor(1000);
		assertEquals(SoundPodcastDetailActivity.class.getName(), shadowOf(mDetail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void comesBackWithItsPageAndMapWhenRecreated() {
		// Recreation replaces the activity, so mDetail is fetched again before the page and map
		// are looked up.
		mController.recreate();
		mDetail = mController.get();
		ShadowLooper.idleMainLooper();
		assertEquals("4 Market Street, Lille", ((TextView) page("Winter Market").findViewById(R.id.event_address)).getText().toString());
		assertEquals("4 Market Street, Lille", map("Winter Market").getMarkers().get(0).getSnippet());
	}

	@Test
	public void pagesToEventsWithoutCoordinatesWhichShowNoTripNorMap() {
		String[] titles = { "Spring Run", "Summer Concert" }; // "" and "0" coordinates
		for (int i = 0; i < titles.length; i++) {
			((ViewPager) mDetail.findViewById(R.id.event_detail_pager)).setCurrentItem(2 + i);
			ShadowLooper.idleMainLooper();
			View v = page(titles[i]);
			assertEquals(View.GONE, v.findViewById(R.id.event_trip).getVisibility());
			assertEquals(View.GONE, v.findViewById(R.id.event_map).getVisibility());
			// With no coordinates, no map fragment is created at all.
			assertNull(map(titles[i]));
		}
	}
}
