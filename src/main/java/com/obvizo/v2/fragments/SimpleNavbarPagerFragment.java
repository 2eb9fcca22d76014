/*
 * Adds a ViewPager under the base navbar layout and gives it one EventListClassic per category of
 * the section, with the count and titles read from Settings. The pages are child fragments, so
 * SimpleNavbarFragment hides their own navbars and shadows.
 */
package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.events.EventListClassic;

/**
 * Navbar section whose pages are the section's categories, one EventListClassic each.
 */
public class SimpleNavbarPagerFragment extends SimpleNavbarFragment {

	public SimpleNavbarPagerFragment() {
	}

	public SimpleNavbarPagerFragment(String pSectionId) {
		super(pSectionId, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Must run after super.onCreateView, which inflates the base layout and sets the content
		// view that the pager is inflated into.
		inflater.inflate(R.layout.fragment_navbar_pager, getContentView(), true);
		((ViewPager) v.findViewById(R.id.navbar_pager)).setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// position is the category index, so page 2 shows subsection 2 of this same
				// section.
				return new EventListClassic(mSectionId, position);
			}

			@Override
			public int getCount() {
				return Settings.getGbsettingsSectionsCategoriesCount(mSectionId);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return Settings.getGbsettingsSectionsCategoryTitle(mSectionId, position);
			}
		});
		return v;
	}
}
