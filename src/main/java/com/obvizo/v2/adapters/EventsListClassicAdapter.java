/*
 * Adapter of the events list. Position 0 is a zero-height spacer view, and each later position p
 * shows event p - 1 of the fragment's list, read again on each call. Event rows are inflated from
 * a layout, and their three text views are styled from the section's fonts once, on inflation.
 * Each bind then sets the title, dates and address. When the section shows thumbs, it also loads
 * the thumbnail, with the default thumb as fallback.
 */
package com.obvizo.v2.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.events.EventListClassic;
import com.obvizo.v2.models.GBEvent;

/**
 * Rows of the events list: the header row (an empty spacer: the list's adapter must stay this
 * class, so it is not a ListView header), then one row per event of the fragment's list with
 * title, dates, address and, when the section shows thumbs, the thumbnail.
 */
public class EventsListClassicAdapter extends BaseAdapter {

	private EventListClassic mFragment;
	private Activity mActivity;
	private String mSectionId;
	private Bitmap mDefaultThumb;

	public EventsListClassicAdapter(EventListClassic fragment, Activity activity, String sectionId) {
		mFragment = fragment;
		mActivity = activity;
		mSectionId = sectionId;
		mDefaultThumb = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
	}

	@Override
	public int getCount() {
		// One more than the number of events, for the spacer, so an empty list still gives a count
		// of 1.
		return mFragment.getmListItems().size() + 1;
	}

	@Override
	public GBEvent getItem(int position) {
		// Position 0 has no event and gives null. Position 3 gives the event at index 2.
		return position == 0 ? null : mFragment.getmListItems().get(position - 1);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the spacer and the event rows in separate recycling pools, so a
		// convertView is always of the row's own kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			// A recycled spacer is already right and is returned as it is.
			if (convertView != null)
				return convertView;
			View header = new View(mActivity);
			// Zero height, so the spacer takes no room in the list.
			header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
			return header;
		}
		View v = convertView;
		// Styling is done only on inflation, and a recycled row keeps the fonts, sizes and colors
		// it got then.
		if (v == null) {
			v = mActivity.getLayoutInflater().inflate(R.layout.adapters_event_row, parent, false);
			style((TextView) v.findViewById(R.id.adapters_event_title), Settings.getGbsettingsSectionsTitlefontUrl(mSectionId),
					Settings.getGbsettingsSectionsTitlefontSize(mSectionId), Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
			style((TextView) v.findViewById(R.id.adapters_event_dates), Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId),
					Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId), Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId));
			style((TextView) v.findViewById(R.id.adapters_event_address), Settings.getGbsettingsSectionsTextfontUrl(mSectionId),
					Settings.getGbsettingsSectionsTextfontSize(mSectionId), Settings.getGbsettingsSectionsTextfontColor(mSectionId));
		}
		GBEvent event = getItem(position);
		((TextView) v.findViewById(R.id.adapters_event_title)).setText(event.getTitle());
		((TextView) v.findViewById(R.id.adapters_event_dates)).setText(event.getDates());
		((TextView) v.findViewById(R.id.adapters_event_address)).setText(event.getAddress());

		ImageView thumb = (ImageView) v.findViewById(R.id.adapters_event_thumb);
		// Each bind sets the visibility, so the thumb's state never depends on which row the view
		// was recycled from.
		if (Settings.getGbsettingsSectionsShowthumb(mSectionId)) {
			thumb.setVisibility(View.VISIBLE);
			DataManager.instance().loadItemImage(event.getThumbnail(), thumb, mDefaultThumb);
		} else {
			thumb.setVisibility(View.GONE);
		}
		return v;
	}

	private void style(TextView tv, String fontUrl, int size, int color) {
		tv.setTypeface(DataManager.instance().getTypeface(fontUrl));
		// With one argument, setTextSize takes the size in scaled pixels (sp).
		tv.setTextSize(size);
		tv.setTextColor(color);
	}
}
