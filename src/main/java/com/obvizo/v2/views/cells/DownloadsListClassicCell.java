/*
 * Shows one downloadable video or sound in a list and, while the item sits in the download queue,
 * polls its progress. The constructor inflates the row into CommonCell's content area; initUI must
 * then run once to look up views and apply styling before any refresh. refresh binds an item, and
 * when GBDownloadManager returns a queue reference other than -1 it starts refreshProgressBar,
 * which reschedules itself on the cell's Timer every 800 ms until the returned progress ends the
 * chain.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBVideo;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadsListClassicCell extends CommonCell {

	private Activity currentActivity;
	private ViewGroup mProgressContainer;

	private ProgressBar mProgressBar;
	/**
	 * -1 means no queued download is tracked; refresh sets it before a poll chain starts.
	 */
	private long mReferenceIfDownload = -1;
	/**
	 * A java.util.Timer starts its own background thread, so each cell instance has one; progress
	 * polls run there.
	 */
	private Timer mTimer = new Timer("progress");
	
	public ImageView mIcon;
	public ImageView mIconLogo;
	public ViewGroup mIconContainer;
	
	protected TextView mTitle;
	protected TextView mSubtitle;
	
	protected boolean 	mShowInfos;
	protected int 		mCesureOffset;
	
	public DownloadsListClassicCell(Activity context) {
		super(context);
		// mContent comes from CommonCell and is filled with the downloads row layout.
		LayoutInflater.from(context).inflate(R.layout.cell_downloads_classic, mContent, true);
		this.currentActivity = context;
	}
	
	public void initUI(	Context context,
			boolean showInfos,
			boolean showThumb,
			Typeface titleTypeface,
			int titleSize,
			int titleColor,
			Typeface subtitleTypeface,
			int subtitleSize,
			int subtitleColor,
			int backgroundColor,
			SettingsConstants.ThumbFormat thumbFormat,
			SettingsConstants.ThumbPosition thumbPosition,
			int cesureOffset,
			int borderColor,
			SettingsConstants.SeparatorType divider,
			int separatorColor) {
		
		super.initUI(context, borderColor, divider, separatorColor);
		addCommonPadding();
		
		mTitle = (TextView) findViewById(R.id.article_title_description);
		mSubtitle = (TextView) findViewById(R.id.article_subtitle_description);

		// Any thumbPosition other than LEFT selects the right-hand icon, container and logo, so
		// all three come from the same side.
		mIcon = thumbPosition == SettingsConstants.ThumbPosition.LEFT ? (ImageView) findViewById(R.id.article_icon_overlay_left) : (ImageView) findViewById(R.id.article_icon_overlay_right);
		mIconContainer = thumbPosition == SettingsConstants.ThumbPosition.LEFT ?  (ViewGroup) findViewById(R.id.article_icon_container_left) : (ViewGroup) findViewById(R.id.article_icon_container_right);
		mIconLogo = thumbPosition == SettingsConstants.ThumbPosition.LEFT ? (ImageView) findViewById(R.id.article_icon_overlay_logo_left) : (ImageView) findViewById(R.id.article_icon_overlay_logo_right);

		mShowInfos = showInfos;
		mCesureOffset = cesureOffset;
		
		//Progress bar
		mProgressContainer = (ViewGroup) findViewById(R.id.progress_container);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		
		//Couleur de background
		this.setBackgroundColor(backgroundColor);

		//thumb

		ViewGroup.LayoutParams params = mIconContainer.getLayoutParams();
		// With showThumb false the container's visibility is not changed here and keeps what the
		// layout declares.
		if (showThumb) {
			mIconContainer.setVisibility(View.VISIBLE);

			switch (thumbFormat) {
			
				case SQUARE:
					params.width = this.getResources().getDimensionPixelSize(R.dimen.cell_classic_icon_square_width);
					params.height = this.getResources().getDimensionPixelSize(R.dimen.cell_classic_icon_square_height);
					break;
					
				case WIDE:
					params.width = this.getResources().getDimensionPixelSize(R.dimen.cell_classic_icon_wide_width);
					params.height = this.getResources().getDimensionPixelSize(R.dimen.cell_classic_icon_wide_height);
					break;
					
				default:
					break;
			}

			mIconContainer.setLayoutParams(params);

		}

		//text style
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		// The one-argument setTextSize treats the value as scaled pixels.
		mTitle.setTextSize(titleSize);

		mSubtitle.setTextColor(subtitleColor);
		mSubtitle.setTypeface(subtitleTypeface);
		mSubtitle.setTextSize(subtitleSize);
	}
	
	public void refresh(GBItem item, Bitmap defaultIcon, boolean isDownloading) {
		
		// A reused cell may have been hidden by a removed download.
		setVisibility(View.VISIBLE);
		//title
		mTitle.setText(item.getTitle());

		//icon
		String thumbUrl = null;
	
		// Only videos and sounds set a thumbnail URL and overlay logo; any other GBItem loads with
		// a null URL and keeps the logo from an earlier bind.
		if(item instanceof GBVideo) {
			thumbUrl = ((GBVideo) item).getThumbnail();
			mIconLogo.setImageResource(R.drawable.cell_overlay_play);
		} else if(item instanceof GBSound) {
			thumbUrl = ((GBSound) item).getSmallThumbnail();
			mIconLogo.setImageResource(R.drawable.cell_overlay_sound);
		}
		
		if (mShowInfos) {
			mSubtitle.setText(item.getPostedOnString());
			mSubtitle.setVisibility(View.VISIBLE);
		} else {
			mSubtitle.setVisibility(View.GONE);
		}
		
		DataManager.instance().loadItemImage(thumbUrl, mIcon, defaultIcon);
		
		long downloadReference = GBDownloadManager.instance().getReferenceOfItemIfInQueue(item);
		// When the item is not queued a reused cell drops the older progress bar and reference.
		if (downloadReference != -1) {
			
			mProgressContainer.setVisibility(View.VISIBLE);
			mReferenceIfDownload = downloadReference;
			
			refreshProgressBar();
			
		} else {
			mProgressContainer.setVisibility(View.GONE);
			mReferenceIfDownload = -1;
		}

		
	}

	private void refreshProgressBar() {
		// By value: 100 hides the progress container, -2 hides the whole cell, -1 ends polling
		// with no view change, and anything else is shown and checked again 800 ms later. Example:
		// 42 sets the bar to 42 and schedules the next check.
		int progress = GBDownloadManager.instance().getDownloadProgress(mReferenceIfDownload);
		
		if (progress == 100) {
			// This method also runs on the Timer thread, so visibility changes are posted to the
			// UI thread.
			currentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mProgressContainer.setVisibility(View.INVISIBLE);
				}
			});
			mTimer.purge();
		} else if (progress == -2) {
			currentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setVisibility(View.GONE);
				}
			});
			
			mTimer.purge();
		} else if (progress != -1) {
			mProgressBar.setProgress(progress);
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					mTimer.purge();
					// The next poll reads mReferenceIfDownload at run time, so a rebind that
					// changes it changes which download this chain follows.
					refreshProgressBar();
				}
			}, 800);
		}
	}
	
	
}
