/*
 * Adapter of the Instagram-style photo list, over the list passed to its constructor. Each new
 * cell is styled once from the section's settings and receives this adapter. Each bind records in
 * mCellPositions which position the cell now shows, and tells the cell whether its row is the one
 * with the open toolbar. checkToolbarIsNotAlreadyShown uses that map to find the cell showing the
 * open index and hide its toolbar.
 */
package com.obvizo.v2.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.views.cells.PhotoListInstagramNewCell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of an Instagram-style photo list ({@link PhotoListInstagramNewCell}). At most one row has
 * its toolbar open: the adapter keeps its index.
 */
public class PhotoListInstagramAdapter extends BaseAdapter {

	private Activity mActivity;
	private String mSectionId;
	private List<GBPhoto> mPhotos;
	private Bitmap mDefaultThumb;
	/** Index of the row whose toolbar is open, -1 for none. */
	private int mToolbarShownIndex = -1;
	/** The cells made, with the position each one shows. */
	private Map<PhotoListInstagramNewCell, Integer> mCellPositions = new HashMap<PhotoListInstagramNewCell, Integer>();

	public PhotoListInstagramAdapter(Activity activity, String sectionId, List<GBPhoto> photos) {
		mActivity = activity;
		mSectionId = sectionId;
		mPhotos = photos;
		// The default thumb is loaded once and shared by all rows.
		mDefaultThumb = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
	}

	public void setToolbarShownIndex(int index) {
		mToolbarShownIndex = index;
	}

	/** Hides the toolbar of the row that has it open. */
	public void checkToolbarIsNotAlreadyShown() {
		for (Map.Entry<PhotoListInstagramNewCell, Integer> e : mCellPositions.entrySet()) {
			// The Integer value is unboxed for the comparison. With an index of -1 no cell
			// matches, since positions start at 0.
			if (e.getValue() == mToolbarShownIndex)
				e.getKey().hideToolbar(true);
		}
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public GBPhoto getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoListInstagramNewCell cell;
		if (convertView instanceof PhotoListInstagramNewCell) {
			cell = (PhotoListInstagramNewCell) convertView;
		} else {
			cell = new PhotoListInstagramNewCell(mActivity);
			cell.initUI(mActivity,
					Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId),
					Settings.getGbsettingsSectionsBordercolor(mSectionId),
					Settings.getGbsettingsSectionsTitlefontColor(mSectionId),
					Settings.getGbsettingsSectionsTitlefontSize(mSectionId),
					Settings.getGbsettingsSectionsTitlefontUrl(mSectionId),
					Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId),
					Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId),
					Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId),
					mSectionId,
					Settings.getGbsettingsIsrtl(),
					this,
					mActivity.getResources().getDimensionPixelSize(R.dimen.adapters_photo_cell_space));
		}
		// A recycled cell is the same key, so put replaces its old position, and the map holds one
		// entry per cell made.
		mCellPositions.put(cell, position);
		// The last argument is true only for the row with the open toolbar, so after
		// setToolbarShownIndex(4) it is true only at position 4.
		cell.refresh(getItem(position), mDefaultThumb, mActivity, position, position == mToolbarShownIndex);
		return cell;
	}
}
