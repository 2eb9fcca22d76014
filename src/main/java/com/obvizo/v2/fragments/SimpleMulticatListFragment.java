package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;

/**
 * Navbar section showing one category (subsection) of a feed, with pull-to-refresh and load-more.
 */
public abstract class SimpleMulticatListFragment extends SimpleNavbarFragment implements IDataManager.ItemsListener {

	/** The header row under the navbar. */
	protected View mFirstCell;
	/** The template of the section the category belongs to. */
	protected String mCategoryTemplate;
	/** URL of the next feed page, null when there is none. */
	protected String mNextPage;

	public SimpleMulticatListFragment() {
	}

	public SimpleMulticatListFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Read from the settings on each view creation.
		mCategoryTemplate = String.valueOf(Settings.getGbsettingsSectionsTemplate(mSectionId));
		// A bare view that is not attached here; subclasses fill it or add it.
		mFirstCell = new View(getActivity());
		return v;
	}

	/**
	 * Replaces the list's adapter by the single "gone fishing" row.
	 */
	protected void processGoneFishing(AbsListView list) {
		// The list no longer holds its own adapter, so the caller must keep that adapter to pass
		// to unlockFromGoneFishing.
		list.setAdapter(new GoneFishingAdapter(getActivity()));
	}

	/**
	 * Gives the list back its own adapter.
	 */
	protected void unlockFromGoneFishing(AbsListView list, ListAdapter adapter) {
		list.setAdapter(adapter);
	}

	/** Reloads the category from its first page. */
	public void onPullToRefresh() {
		// Starts again at the first page, whatever mNextPage holds.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
	}

	/** Fetches the next page, if any. */
	public void onLoadMore() {
		// Does nothing when mNextPage is null: before the first page arrives or after the last
		// one.
		if (mNextPage != null) {
			DataManager.instance().getItems(this, mNextPage, mSectionId, mSubsectionIndex, false, false, false);
		}
	}
}
