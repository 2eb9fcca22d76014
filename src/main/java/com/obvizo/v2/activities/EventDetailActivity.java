/*
 * Shows the events passed in the "items" extra as swipeable pages, one EventDetailFragment per
 * event, starting at the "selectedItem" index. A navbar above the pages is styled with the
 * section's title and colors from Settings. The section id comes from the "sectionIndex" extra and
 * is handed to each fragment.
 */
package com.obvizo.v2.activities;

import java.util.ArrayList;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.events.EventDetailFragment;
import com.obvizo.v2.models.GBEvent;

/**
 * Pages over the events of a list, one EventDetailFragment each, starting at the selected one.
 */
public class EventDetailActivity extends FragmentActivity {

	private ArrayList<GBEvent> mEvents;
	private String mSectionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);
		mEvents = getIntent().getParcelableArrayListExtra("items");
		mSectionId = getIntent().getStringExtra("sectionIndex");

		TextView navbar = (TextView) findViewById(R.id.event_detail_navbar);
		// The navbar's height is set from a dimension before the first layout pass, so it
		// overrides the height given in the layout file.
		navbar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
		navbar.setText(Settings.getGbsettingsSectionsTitle(mSectionId));
		navbar.setBackgroundColor(Settings.getGbsettingsSectionsNavbarcolor(mSectionId));
		navbar.setTextColor(Settings.getGbsettingsSectionsNavbartitlecolor(mSectionId));

		ViewPager pager = (ViewPager) findViewById(R.id.event_detail_pager);
		// A state pager adapter keeps fragments only for the pages near the shown one and saves
		// the state of the others, so a long list is not all held in memory.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return new EventDetailFragment(mSectionId, mEvents.get(position), false);
			}

			@Override
			public int getCount() {
				return mEvents.size();
			}
		});
		// This is set after the adapter so that the pager can open on the chosen event. Without
		// the extra it starts at 0.
		pager.setCurrentItem(getIntent().getIntExtra("selectedItem", 0));
	}

	/**
	 * Scroll of the shown page's content; the navbar stays fixed above it.
	 */
	public void onScroll(int l, int t) {
	}
}
