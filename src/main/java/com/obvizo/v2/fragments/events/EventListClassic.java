/*
 * Lists a section's events in a pull-to-refresh list and opens EventDetailActivity with the whole
 * list and the chosen index on tap. onCreateView builds the list and asks DataManager for the
 * section's items, which come back through itemsRetrieved or itemsNotRetrieved. A retrieval clears
 * the list on pull-to-refresh or a plain load, appends on load-more, then drops past events, sorts
 * and refreshes the adapter. When the app is deactivated the list is switched to the gone-fishing
 * state, which the next successful retrieval undoes.
 */
package com.obvizo.v2.fragments.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.adapters.EventsListClassicAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class EventListClassic extends SimpleMulticatListFragment {


	private static final String TAG = EventListClassic.class.getSimpleName();
	private PullToRefreshLayout pullLayout;
	private ListView eventsList;
	private EventsListClassicAdapter adapter;

	public EventListClassic() {

	}

	
	public EventListClassic(String pSectionId,int pSubsectionIndex){
		
		super(pSectionId,pSubsectionIndex);
		
	}
	
	
	
	/** List of items. */

	private ArrayList<GBEvent> mListItems = new ArrayList<GBEvent>(0);

	/**
	 * Inflate the list layout, apply the configured margins, bind the
	 * item click handler and request the items of the section.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v=super.onCreateView(inflater, container, savedInstanceState);
		// The event layout is inflated into the content view that the superclass created.
		inflater.inflate(R.layout.event_legacy_list_activity, getContentView(), true);

		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		
		View underNavBarRef=mFirstCell;
		
		pullLayout= (PullToRefreshLayout)v.findViewById(R.id.pull_to_refresh);
		
		// initUI builds the pull-to-refresh list and returns it; the top margin is passed in so
		// the refresh header can account for it.
		eventsList=(ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment)(getParentFragment()), this);
		
		((RelativeLayout.LayoutParams) eventsList.getLayoutParams()).setMargins(marginLeft, 0, marginRight, 0);
		// Side margins go on the list's layout params, while the top and bottom margins become
		// padding so they scroll with the content.
		eventsList.setPadding(0, marginTop, 0, marginBottom);

		adapter = new EventsListClassicAdapter(this, this.getActivity(),mSectionId);
		eventsList.setAdapter(adapter);
		// Bind callback to event onItemClick on the listview.
		eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions are shifted down by one, with 0 kept at 0; for example position 3
				// opens item 2.
				int clickedIndex = (position == 0) ? 0 : position - 1;



				// Launch detailled view for the selected item.
				Intent i = new Intent(EventListClassic.this.getActivity(), EventDetailActivity.class);
				// The detail screen gets the whole list plus the chosen index.
				i.putParcelableArrayListExtra("items", getmListItems());
				i.putExtra("selectedItem", clickedIndex);
				i.putExtra("sectionIndex", mSectionId);
				Activity a = EventListClassic.this.getActivity();
				a.startActivity(i);
				a.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

			}
		});

		GBLog.d(TAG,"mSubsectionIndex = " + mSubsectionIndex);
		// Get data from agenda section.
		DataManager.instance().getItems(this, mSectionId,mSubsectionIndex,true);
		
		return v;
	}

	@Override
	public void itemsNotRetrieved() {
		// Hides whichever indicator started the load; false here, against true after a success.
		if(pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(false);
		} else if(pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}
		if(DataManager.instance().isAppDeactivate()){
			// When deactivated, load-more is disabled and the list is switched to the gone-fishing
			// state.
			pullLayout.setNoMore(true);

			processGoneFishing(eventsList);
		}

	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		

		if(eventsList.getAdapter() instanceof GoneFishingAdapter)
		{
			// Restores the event adapter if the gone-fishing one had replaced it.
			unlockFromGoneFishing(eventsList, adapter);
		}
		// Pull-to-refresh and a plain load replace the list; load-more keeps it and appends.
		if(pullLayout.isPtrRefreshed())
		{
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if(pullLayout.isRtlmRefreshed())
		{
			pullLayout.hideReleaseToLoadMore();
		}else{
			getmListItems().clear();
		}
		
		mNextPage=container.nextPage;
		// With no next page, load-more is turned off.
		pullLayout.setNoMore( (mNextPage!=null) ?false:true );
		
		// The double cast reinterprets the container's items as events without a check.
		getmListItems().addAll((Collection<? extends GBEvent>) (Collection) container.items);

		// Remove expired events.

		removeOldEvents();

		// Sort the list.

		Collections.sort(getmListItems());

		((BaseAdapter) eventsList.getAdapter()).notifyDataSetChanged();
	}

	private void removeOldEvents(){
		// Walks backward so removing an item does not shift entries not yet visited.
		for(int i=getmListItems().size()-1; i>=0; i--){
			GBEvent event = getmListItems().get(i);
			Date now = new Date();

			// Check if the event time has passed.
			if(event.getDateObject(event.getDate()).before(now)
					&& event.getDateObject(event.getEndDate()).before(now)){
				getmListItems().remove(i);
			}
		}
	}

	public ArrayList<GBEvent> getmListItems() {
		// Returns the live list, so callers that clear or add change the list shown.
		return mListItems;
	}

}
