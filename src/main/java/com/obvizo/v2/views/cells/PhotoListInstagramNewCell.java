/*
 * Renders one photo row: a square photo with a title and relative date, plus a toolbar overlay
 * that stays hidden until the photo is tapped. The adapter calls initUI once to style and wire the
 * views. It then calls refresh on every bind to attach a photo, its list position and the host
 * activity. Tapping the photo shows or hides the toolbar, darkens the photo while the toolbar is
 * up, and reports the open row's position to the adapter, or -1 on close. Toolbar buttons call
 * back into notifyToolbarButtonClicked, which favorites, shares or opens comments for the photo
 * given to the last refresh.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.adapters.PhotoListInstagramAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.PhotoListInstagramNewToolbar;
import com.obvizo.v2.views.SquareImageView;

public class PhotoListInstagramNewCell extends CommonSpacedCell implements AbstractToolbar.CommonToolbarListener {

	private SquareImageView mIcon;
	private TextView mTitle;
	private TextView mDate;
	private TextView mDescription;

	private PhotoListInstagramNewToolbar mToolbar;
	private PhotoListInstagramAdapter mAdapter;

	private GBPhoto mCurrentPhoto;
	private String mSectionId;
	private Activity mActivity;
	private int myPosition = 0;

	int mDebugCounter = 0;

	/**
	 * Each constructor inflates the same layout into mContent from CommonSpacedCell. The child
	 * views are only looked up in initUI, so initUI must run before refresh or any click handler.
	 */
	public PhotoListInstagramNewCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.photo_list_instagram_new_cell, mContent, true);
	}

	public PhotoListInstagramNewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.photo_list_instagram_new_cell, mContent, true);
	}

	public PhotoListInstagramNewCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.photo_list_instagram_new_cell, mContent, true);
	}

	/** Called by the adapter at the object creation to initialize the views mainly */
	public void initUI(Context c, int backgroundColor, int borderColor, int labelColor, int labelSize,
			String labelTypeface, int agoColor, int agoSize, String agoTypeface, String sectionId,
			boolean rtl, PhotoListInstagramAdapter adapter, int cellSpace) {

		// init the cell view
		super.initUI(c, borderColor, SettingsConstants.SeparatorType.PLAIN, 0, backgroundColor, cellSpace);

		mIcon				= (SquareImageView) findViewById(R.id.photolistnewcell_icon);

		// single big text
		mTitle				= (TextView) findViewById(R.id.photolistnewcell_title);
		mTitle.setTextColor(labelColor);
		mTitle.setTextSize(labelSize);
		mTitle.setTypeface(DataManager.instance().getTypeface(labelTypeface));

		// ago string
		mDate				= (TextView) findViewById(R.id.photolistnewcell_date);
		mDate.setTextColor(agoColor);
		mDate.setTextSize(agoSize);
		mDate.setTypeface(DataManager.instance().getTypeface(agoTypeface));

		mDescription		= (TextView) findViewById(R.id.photolistnewcell_description);

		// One padding dimension is applied to all four sides of the cell.
		int padding = getResources().getDimensionPixelOffset(R.dimen.photolistcell_padding);
		setCustomPadding(padding, padding, padding, padding);

		// toolbar creation
		mToolbar = (PhotoListInstagramNewToolbar) findViewById(R.id.photolistnewcell_toolbar);
		mToolbar.initUI(c, sectionId, this);
		// Starts hidden; refresh then shows or hides it per row from the adapter's flag.
		mToolbar.setVisibility(View.INVISIBLE);

		// adapter object
		mAdapter = adapter;

		// sets the touch interception on the icon
		mIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles on the toolbar's current visibility. On close the adapter's index is
				// cleared to -1. On open the adapter is first asked to check for another shown
				// toolbar, and then this row's position is recorded. myPosition comes from the
				// last refresh, so it is 0 before any refresh.
				if(mToolbar.isShown()) {
					hideToolbar(true);
					mAdapter.setToolbarShownIndex(-1);
				}
				else{
					showToolbar(true);
					mAdapter.checkToolbarIsNotAlreadyShown();
					mAdapter.setToolbarShownIndex(myPosition);
				}
			}
		});

		// handle layout direction for RTL languages
		if(rtl) {
			// Only the title and date are right-aligned; the description keeps its layout gravity.
			mTitle.setGravity(Gravity.RIGHT);
			mDate.setGravity(Gravity.RIGHT);
		}

		mSectionId = sectionId;

	}

	/** Called by the adapter in the getView method to refresh the cell elements */
	public void refresh(GBPhoto photoItem, Bitmap defaultBitmap, Activity activity,
			int position, boolean isToolbarShown) {

		// photoItem and its photo image are used without null checks.
		mCurrentPhoto = photoItem;

		// Counts refreshes per cell instance and logs the running number.
		GBLog.d(null, "!!! " + mDebugCounter++);

		// background photo icon
		DataManager.instance().loadItemImage(mCurrentPhoto.getPhotoImage().getUrl(), mIcon, defaultBitmap, false, true, false);


		// the big title of the cell
		if((mCurrentPhoto.getTitle() == null)||(mCurrentPhoto.getTitle().length() == 0)){
			// A null or empty title collapses the title with GONE. The else branch must set
			// VISIBLE again because a recycled cell may have hidden it for an earlier photo.
			mTitle.setVisibility(View.GONE);
		}else{
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(mCurrentPhoto.getTitle());
		}


		// the ago string of the cell (located on the icon)
		mDate.setText(mCurrentPhoto.getAgoString());

		// Position and activity are kept for the click handlers: the icon listener reports
		// myPosition, and share and comment start their screens from mActivity.
		myPosition = position;

		mActivity = activity;

		// Re-read from DataManager on every bind so a recycled toolbar never keeps the previous
		// photo's favorite state.
		mToolbar.setFavoriteSelected(DataManager.instance().isFavorite(mCurrentPhoto));

		// No animation while binding, so scrolling does not replay the fade on rows coming into
		// view.
		if(isToolbarShown) {
			showToolbar(false);
		} else {
			hideToolbar(false);
		}

	}

	/** Called by the adapter when the toolbar of this cell needs to be hidden directly (in the getview) or with animation */
	public void hideToolbar(boolean animated){
		mToolbar.setVisibility(View.INVISIBLE);
		if(animated){
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setDuration(400);
			mToolbar.setAnimation(fadeOut);
			fadeOut.start();
		}
		// Clearing the filter undoes the darkening applied by showToolbar.
		mIcon.setColorFilter(Color.TRANSPARENT);
	}

	/** Shows the toolbar of this cell directly or with animation and darkens the icon */
	private void showToolbar(boolean animated){
		mToolbar.setVisibility(View.VISIBLE);
		if(animated){
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(400);
			mToolbar.setAnimation(fadeIn);
			fadeIn.start();
		}
		// A translucent black filter with alpha 0x77, about 47 percent, darkens the photo while
		// the toolbar is shown.
		mIcon.setColorFilter(Color.parseColor("#77000000"));
	}

	/** Listener for toolbar selection */
	@Override
	public void notifyToolbarButtonClicked(CommonToolbarItem item) {
		switch (item.getType()) {

		case FAVORITE:
			// The button's selected state decides the action. Selected removes the favorite;
			// otherwise the photo is added under this section and the favorite is tracked in
			// stats.
			if(item.isSelected()) {
				DataManager.instance().deleteFavorite(mCurrentPhoto);
			} else {
				DataManager.instance().addFavorite(mCurrentPhoto, mSectionId);
				StatsManager.getInstance().trackItemFavorite(mCurrentPhoto, mSectionId, mCurrentPhoto.getUrlPhoto());
			}
			// The selection is re-read from DataManager instead of flipped, so the button shows
			// what is actually stored.
			item.setSelected(DataManager.instance().isFavorite(mCurrentPhoto));
			break;

		case SHARE:
			// Uses the activity from the last refresh; before any refresh mActivity is null.
			SharingManagerActivity.startActivity(mActivity, mSectionId, mCurrentPhoto.getContent(),	mCurrentPhoto.getUrl(), mCurrentPhoto.getId());
			break;

		case COMMENT:
			// opening the comment page for this photo
			CommentListActivity.startActivity(mActivity, mSectionId, mCurrentPhoto.getCommentsUrl(), mCurrentPhoto.getCommentsPostUrl(), mCurrentPhoto.getId(), mCurrentPhoto.getTitle());
			break;

		default:
			break;
		}

	}


}
