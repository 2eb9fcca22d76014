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
import com.google.android.gms.maps.model.Marker;
import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.fragments.events.EventDetailFragment;
import com.obvizo.v2.fragments.events.EventListClassic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

	private EventDetailActivity mDetail;

	@Before
	public void setUp() throws Exception {
		TestSupport.startHost();
		HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, new Intent().putExtra("sectionId", "1")).setup().get();
		EventListClassic list = EventListClassicTest.openEvents(home);
		ListView lv = EventListClassicTest.listView(list);
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		mDetail = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
	}

	/** The page view of the event with that title. */
	private View page(String title) {
		for (Fragment f : mDetail.getSupportFragmentManager().getFragments())
			if (f instanceof EventDetailFragment && f.getView() != null
					&& title.equals(((TextView) f.getView().findViewById(R.id.event_title)).getText().toString()))
				return f.getView();
		return null;
	}

	private GoogleMap map(String title) {
		for (Fragment f : mDetail.getSupportFragmentManager().getFragments())
			if (f instanceof SupportMapFragment && title.equals(((SupportMapFragment) f).getMap().getMarkers().get(0).getTitle()))
				return ((SupportMapFragment) f).getMap();
		return null;
	}

	private Intent clicked(View v, int id) {
		v.findViewById(id).performClick();
		return shadowOf(mDetail).getNextStartedActivity();
	}

	@Test
	public void showsTheTappedEventWithItsLinksPhoneTripAndMap() throws Exception {
		assertEquals(1, ((ViewPager) mDetail.findViewById(R.id.event_detail_pager)).getCurrentItem());
		View v = page("Winter Market");
		assertEquals("4 Market Street, Lille", ((TextView) v.findViewById(R.id.event_address)).getText().toString());
		assertTrue(((TextView) v.findViewById(R.id.event_dates)).getText().toString().contains("2099"));
		WebView description = (WebView) v.findViewById(R.id.event_description_text);
		String html = shadowOf(description).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Winter Market: a day out.") && !html.contains("[CONTENT]") && !html.contains("[TEXTFONT]"));

		assertEquals("http://example.com/event4", clicked(v, R.id.event_website).getDataString());
		Intent call = clicked(v, R.id.event_phonenumber);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+33100000004", call.getDataString());

		assertEquals(View.VISIBLE, v.findViewById(R.id.event_map_title).getVisibility());
		GoogleMap map = map("Winter Market");
		Marker marker = map.getMarkers().get(0);
		assertEquals("4 Market Street, Lille", marker.getSnippet());
		assertEquals(50.6292, marker.getPosition().latitude, 1e-4);
		assertEquals(14f, map.getCamera().getZoom(), 0f);
		// the route needs the user's location first
		assertNull(clicked(v, R.id.event_trip));
		Location here = new Location("gps");
		here.setLatitude(45.5);
		here.setLongitude(4.5);
		map.getOnMyLocationChangeListener().onMyLocationChange(here);
		assertEquals("http://maps.google.com/maps?saddr=45.5,4.5&daddr=50.6292,3.0573", clicked(v, R.id.event_trip).getDataString());

		// description links: outside ones to a view intent, links into the app to their screen
		shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "http://example.com/event4");
		assertEquals(Intent.ACTION_VIEW, shadowOf(mDetail).getNextStartedActivity().getAction());
		shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "obvizo://item?sectionId=2&itemId=p1");
		TestSupport.runFor(1000);
		assertEquals(SoundPodcastDetailActivity.class.getName(), shadowOf(mDetail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pagesToEventsWithoutCoordinatesWhichShowNoTripNorMap() {
		ViewPager pager = (ViewPager) mDetail.findViewById(R.id.event_detail_pager);
		String[] titles = { "Spring Run", "Summer Concert" }; // "" and "0" coordinates
		for (int i = 0; i < titles.length; i++) {
			pager.setCurrentItem(2 + i);
			ShadowLooper.idleMainLooper();
			View v = page(titles[i]);
			assertEquals(View.GONE, v.findViewById(R.id.event_trip).getVisibility());
			assertEquals(View.GONE, v.findViewById(R.id.event_map_title).getVisibility());
			assertEquals(View.GONE, v.findViewById(R.id.event_map).getVisibility());
			assertNull(map(titles[i]));
		}
	}
}
