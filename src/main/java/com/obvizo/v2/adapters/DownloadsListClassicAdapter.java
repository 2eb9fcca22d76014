/*
 * Adapter of the downloads list. Its rows are the fragment's medias list, read again on each call,
 * so the fragment only has to change that list and notify. Each row is a DownloadsListClassicCell
 * that is styled once from the section's settings when it is made. Each bind then refreshes it
 * with the item, the section's default thumb, and whether the item is still queued in
 * GBDownloadManager.
 */
package com.obvizo.v2.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.fragments.downloads.DownloadsListClassic;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.cells.DownloadsListClassicCell;

/**
 * Rows of the downloads list: one {@link DownloadsListClassicCell} per item downloaded or queued,
 * in the order of the fragment's medias list.
 */
public class DownloadsListClassicAdapter extends BaseAdapter {

	private DownloadsListClassic mFragment;
	private Activity mActivity;
	private String mSectionId;
	private Bitmap mDefaultThumb;

	public DownloadsListClassicAdapter(DownloadsListClassic fragment, Activity activity, String sectionId) {
		mFragment = fragment;
		mActivity = activity;
		mSectionId = sectionId;
		// The default thumb is loaded once here and shared by all rows.
		mDefaultThumb = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
	}

	@Override
	public int getCount() {
		return mFragment.getMediasList().size();
	}

	@Override
	public GBItem getItem(int position) {
		// Reads the fragment's current list, so a position is valid only against the count given
		// by that same list.
		return mFragment.getMediasList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadsListClassicCell cell;
		// A recycled cell keeps the styling it got when made, so only new cells go through initUI.
		if (convertView instanceof DownloadsListClassicCell) {
			cell = (DownloadsListClassicCell) convertView;
		} else {
			cell = new DownloadsListClassicCell(mActivity);
			cell.initUI(mActivity,
					Settings.getGbsettingsSectionsShowinfos(mSectionId),
					Settings.getGbsettingsSectionsShowthumb(mSectionId),
					DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)),
					Settings.getGbsettingsSectionsTitlefontSize(mSectionId),
					Settings.getGbsettingsSectionsTitlefontColor(mSectionId),
					DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId)),
					Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId),
					Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId),
					// Opaque, so that the rows cover the empty text behind the list.
					Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId),
					Settings.getGbsettingsSectionsThumbformat(mSectionId),
					Settings.getGbsettingsSectionsThumbposition(mSectionId),
					0,
					Settings.getGbsettingsSectionsBordercolor(mSectionId),
					Settings.getGbsettingsSectionsSeparatortype(mSectionId),
					Settings.getGbsettingsSectionsSeparatorcolor(mSectionId));
		}
		GBItem item = getItem(position);
		// The item counts as queued when the manager holds a reference for it, meaning any value
		// other than -1.
		cell.refresh(item, mDefaultThumb, GBDownloadManager.instance().getReferenceOfItemIfInQueue(item) != -1);
		return cell;
	}
}
